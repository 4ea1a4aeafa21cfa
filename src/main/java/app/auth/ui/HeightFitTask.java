/*
 * Sets a layout's height to the visible height of the given view, run after posting so the view
 * has been laid out. Mode 1 sizes registrationMainLayout; mode 0 and any other mode size
 * mainLayout.
 */
package app.auth.ui;

import android.graphics.Rect;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class HeightFitTask implements Runnable {
    public final int mode;
    public final View view;

    public HeightFitTask(int mode, View view) {
        this.mode = mode;
        this.view = view;
    }

    @Override
   public void run() {
        switch (this.mode) {
            case 0:
                Rect rect = new Rect();
                this.view.getLocalVisibleRect(rect);
                this.view.findViewById(R.id.mainLayout).getLayoutParams().height = rect.height();
                // Changing LayoutParams alone does not re-measure the view, so requestLayout
                // applies the new height.
                this.view.findViewById(R.id.mainLayout).requestLayout();
                break;
            case 1:
                rect = new Rect();
                this.view.getLocalVisibleRect(rect);
                this.view.findViewById(R.id.registrationMainLayout).getLayoutParams().height = rect.height();
                this.view.findViewById(R.id.registrationMainLayout).requestLayout();
                break;
            default:
                rect = new Rect();
                this.view.getLocalVisibleRect(rect);
                this.view.findViewById(R.id.mainLayout).getLayoutParams().height = rect.height();
                this.view.findViewById(R.id.mainLayout).requestLayout();
        }
   }
}
