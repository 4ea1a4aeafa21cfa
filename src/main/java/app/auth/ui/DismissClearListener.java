/*
 * Nulls CreateAccountFragment.dialog when a dialog closes, in both modes, so later null checks see
 * no open dialog; mode 0 is set by showErrorDialog, mode 1 by the email-exists dialog.
 */
package app.auth.ui;

import android.content.DialogInterface;

public final class DismissClearListener implements DialogInterface.OnDismissListener {
   public final int mode;
   public final CreateAccountFragment fragment;

   public DismissClearListener(CreateAccountFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

   @Override
   public void onDismiss(DialogInterface dialog) {
       switch(this.mode) {
       case 0:
           this.fragment.dialog = null;
           return;
       default:
           this.fragment.dialog = null;
       }
   }
}
