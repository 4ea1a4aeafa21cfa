/*
 * Click handler for the error dialog's support button. It dismisses the fragment's dialog, then
 * calls the presenter's goBack.
 */
package app.purchase;

import android.view.View;

public final class DismissAndContactListener implements View.OnClickListener {

    public final MyPurchasesFragment fragment;

    public DismissAndContactListener(MyPurchasesFragment myPurchasesFragment) {
        this.fragment = myPurchasesFragment;
    }


    @Override
    public final void onClick(View view) {
        DismissAndContactListener listener = this;
        listener.fragment.errorDialog.dismiss();
        // Dismissing comes first, so the dialog is closed before navigation starts.
        listener.fragment.presenter.goBack();
    }
}
