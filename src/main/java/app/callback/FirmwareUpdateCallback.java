package app.callback;

import android.util.Log;

import com.ixlanor.ai.sdk.cyteria.CompletionCallback;

import app.raltedex.RalteDexFragment;

import com.cyteria.ixlanor.ai.plumbing.presentation.signin.ForgotPasswordDialog;

/**
 * Callbacks of several places under one class; kind tells what owner is and what the call does.
 * 17: the end of CyteriaWirelessWorker's wireless disconnect (owner: the worker).
 * 18: passes the end of a disconnect on to the FirmwareUpdateCallback it wraps.
 * 21: the Wi-Fi pairing flow's firmware-update continuation (owner), shown by RalteDexFragment's
 *     update dialog, whose button resumes it.
 * 20: the sign-in ForgotPasswordDialog's listener (owner: the EnterPasswordFragment that opened it;
 *     the dialog reads the owner to reach the SignInFragment).
 */
public final class FirmwareUpdateCallback implements CompletionCallback, RalteDexFragment.PairingFragmentHost,
        ForgotPasswordDialog.ForgotPasswordListener {
    public final Object owner;
    public final int kind;

    public FirmwareUpdateCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onComplete() {
        switch (kind) {
            case 18:
                ((FirmwareUpdateCallback) owner).onComplete();
                break;
            default:
                Log.d("CyteriaWirelessWorker", "wireless Cyteria disconnected");
                break;
        }
    }
}
