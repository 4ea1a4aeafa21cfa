/*
 * Clickable text span that closes its dialog and then, if the dialog has a listener set, tells
 * that listener the user chose to continue.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup;

import android.text.style.ClickableSpan;
import android.view.View;

public final class ContinueSpan extends ClickableSpan {

    public final NoLightDialog dialog;

    public ContinueSpan(NoLightDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View widget) {
        dialog.dismiss();
        NoLightDialog.NoLightDialogListener listener = dialog.listener;
        if (listener != null) {
            listener.onContinue();
        }
    }
}
