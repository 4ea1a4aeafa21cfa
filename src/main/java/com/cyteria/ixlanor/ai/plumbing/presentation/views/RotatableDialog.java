package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog showing the given layout in the given theme.
 */
public class RotatableDialog extends Dialog {
    public RotatableDialog(Context context, View contentView, int themeResId) {
        super(context, themeResId);
        setContentView(contentView);
    }
}
