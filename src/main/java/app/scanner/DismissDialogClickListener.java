/*
 * Click handler that dismisses the one dialog given at construction, whatever view it is attached
 * to.
 */
package app.scanner;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {
    
    public final Dialog dialog;
    
    public DismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
