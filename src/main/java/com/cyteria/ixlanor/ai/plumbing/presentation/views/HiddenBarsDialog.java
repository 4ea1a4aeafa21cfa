/*
 * Both constructors set the same window flags, no-title feature request and system UI visibility,
 * and one of them also sets the content. show() sets one more window flag only while the
 * superclass shows the window, then clears it.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class HiddenBarsDialog extends Dialog
{
    public HiddenBarsDialog(Context context, View contentView, int themeResId) {
        super(context, themeResId);

        Window window = getWindow();
        window.setFlags(1024, 1024);
        // requestFeature must be called before any content is added, so it comes before
        // setContentView.
        window.requestFeature(1);
        window.getDecorView().setSystemUiVisibility(5380);
        setContentView(contentView);
    }

    /**
     * Same window set-up without content, for a DialogFragment that sets its own view later.
     */
    public HiddenBarsDialog(Context context) {
        super(context);

        Window window = getWindow();
        window.setFlags(1024, 1024);
        window.requestFeature(1);
        window.getDecorView().setSystemUiVisibility(5380);
    }

    @Override
    public final void show() {
        getWindow().setFlags(8, 8);
        super.show();
        getWindow().clearFlags(8);
    }
}
