/*
 * Click handler for the error dialog's support button; it asks the dialog's presenter to show the
 * purchase request.
 */
package purchase.dialog;

import android.view.View;

public final class SupportClickListener implements View.OnClickListener {

    public final LevelPurchaseDialog dialog;

    public SupportClickListener(LevelPurchaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.presenter.showPurchaseRequest();
    }
}
