/*
 * Click listener that dismisses the dialog given to its constructor on every click; the clicked
 * view is ignored.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener
{
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
