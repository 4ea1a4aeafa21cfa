/*
 * Makes the circular progress bar of an inflated popup square by setting its width to its laid-out
 * height, once, after layout.
 */
package app.support;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class ProgressBarSizer implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;

    public ProgressBarSizer(View view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        View progressBar = view.findViewById(R.id.circularProgressbar);
        if (progressBar != null) {
            int width = progressBar.getHeight();
            // A height of zero means it isn't measured yet, so the listener stays attached for the
            // next layout pass.
            if (width > 0) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams progLayoutParams = progressBar.getLayoutParams();
                progLayoutParams.width = width;
                progressBar.requestLayout();
            }
        }
    }
}
