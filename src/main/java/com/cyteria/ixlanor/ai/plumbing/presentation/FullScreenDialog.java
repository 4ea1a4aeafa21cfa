package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * A dialog without a title whose window fills the whole screen.
 */
public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context, R.style.NoTitleFullScreenDialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
