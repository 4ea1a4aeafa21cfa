/*
 * Handles clicks from several dialogs and screens with one listener class: mode picks the action
 * and fixes the types that element and text are cast to, so a mismatched mode fails with a
 * ClassCastException. Mode 0 confirms the email-exists dialog, 1 refocuses an email field, 2
 * starts a purchase, 3 sends a password reset, and any other mode continues a pairing flow.
 */
package app.auth.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.android.billingclient.api.ProductDetails;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionContinuationCallback;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.SignInFragment;

import app.callback.FirmwareUpdateCallback;
import app.purchase.MyPurchasesFragment;
import app.raltedex.RalteDexFragment;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object element;
    public final Object text;

    public ActionClickListener(int mode, Object element, Object text) {
        this.mode = mode;
        this.element = element;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        switch(this.mode) {
        case 1:
            // Mode 1: element is the EditText and text the Dialog; focus moves to the field before
            // the dialog closes.
            EditText email = (EditText)this.element;
            Dialog rest = (Dialog)this.text;
            email.requestFocus();
            rest.dismiss();
            break;
        case 0:
            // Mode 0 is set on the right button of the email-exists dialog in LoginObserver; text
            // is the conflicting email, passed on after the shared dialog is dismissed.
            CreateAccountFragment fragment = (CreateAccountFragment)this.element;
            String address = (String)this.text;
            fragment.dialog.dismiss();
            fragment.presenter.onPasswordEntered(address);
            break;
        case 2:
            MyPurchasesFragment purchases = (MyPurchasesFragment)this.element;
            ProductDetails details = (ProductDetails)this.text;
            // Null product details do nothing. Otherwise both purchase options are disabled before
            // the billing flow starts, and enabled again 500 ms later.
            if (details != null) {
                purchases.goldPurchaseLayout.setEnabled(false);
                purchases.silverPurchaseLayout.setEnabled(false);
                purchases.presenter.purchase(purchases.getActivity(), details);
                purchases.goldWarrantyItem.postDelayed(() -> {
                    purchases.goldPurchaseLayout.setEnabled(true);
                    purchases.silverPurchaseLayout.setEnabled(true);
                }, 500L);
            }
            break;
        case 3:
            SignInFragment signIn = (SignInFragment)this.element;
            String resetEmail = (String)this.text;
            signIn.alertDialog.dismiss();
            // Shows progress first, then asks the presenter to send the reset email to the address
            // held in text.
            signIn.showProgress(R.string.sending_reset_email);
            signIn.presenter.sendPasswordReset(resetEmail);
            break;
        default:
            // A null host only skips the continue callback; the dialog is dismissed either way.
            RalteDexFragment.PairingFragmentHost host = (RalteDexFragment.PairingFragmentHost)this.element;
            Dialog dialog = (Dialog)this.text;
            if (host != null) {
                ((WirelessConnectionContinuationCallback)((FirmwareUpdateCallback)host).owner).onContinue();
            }

            dialog.dismiss();
        }

    }
}
