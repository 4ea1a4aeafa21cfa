/*
 * Click handler for the purchase error dialog's close button. It dismisses the fragment's dialog,
 * then runs the activity's back navigation.
 */
package app.purchase;

import android.view.View;

public final class DismissAndBackListener implements View.OnClickListener {

    public final MyPurchasesFragment fragment;

    public DismissAndBackListener(MyPurchasesFragment myPurchasesFragment) {
        this.fragment = myPurchasesFragment;
    }


    @Override
    public final void onClick(View view) {
        DismissAndBackListener listener = this;
        // The dialog already exists here, because showPurchaseError creates it before attaching
        // this listener.
        listener.fragment.errorDialog.dismiss();
        listener.fragment.getActivity().onBackPressed();
    }
}
