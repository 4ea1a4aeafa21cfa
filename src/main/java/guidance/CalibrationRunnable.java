/*
 * Shows the calibration step of the guidance overlay by first highlighting the host's calibration
 * target. On a later pass of the view's message queue, it lays out the placeholder, the faded
 * calibrate button, the ripple and the tutorial text around that target's on-screen rectangle.
 * Touching the target or pressing skip clears the ripple, and skip also runs onDone. Tapping the
 * tutorial text goes to dismissListener instead.
 */
package guidance;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.RippleBackgroundAnimation;

public final class CalibrationRunnable implements Runnable {
    public final OverlayController host;
    public final View view;
    public final View.OnClickListener dismissListener;
    public final Button skipButton;
    public final Runnable onDone;

    public CalibrationRunnable(OverlayController host, View view, View.OnClickListener dismissListener, Button skipButton, Runnable onDone) {
        this.host = host;
        this.view = view;
        this.dismissListener = dismissListener;
        this.skipButton = skipButton;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        // The highlight radius is half of the target's larger side, so a 200 by 80 pixel target
        // gets a radius of 100.
        var target = new HighlightTarget(2, Math.max(((float) host.calibrationTarget.getWidth() / 2), ((float) host.calibrationTarget.getHeight() / 2)), host.calibrationTarget);
        host.highlightState.showHighlight(host.calibrationTarget.getContext(), view, false, target);
        View v = view;
        // The positioning is posted rather than run inline, so the sizes and screen positions it
        // reads are taken on a later UI pass than the showHighlight call.
        v.post(new Runnable() {
            @Override
            public void run() {
                View available = v.findViewById(R.id.calibrationButtonPlaceHolder);
                Rect d = new Rect();
                host.calibrationTarget.getGlobalVisibleRect(d);
                RippleBackgroundAnimation rippleAnimation = v.findViewById(R.id.rippleBackgroundAnimation);
                // Centres the ripple vertically on the target: with a target centre at 500 and a
                // ripple 300 high, the ripple's top goes to 350.
                rippleAnimation.setY(d.centerY() - rippleAnimation.getHeight() / 2f);
                rippleAnimation.requestLayout();
                available.setX(d.left);
                available.setY(d.top);
                available.getLayoutParams().width = host.calibrationTarget.getWidth();
                available.getLayoutParams().height = host.calibrationTarget.getHeight();
                host.calibrationTarget.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves the touch unconsumed, so the target still gets
                        // its normal touch handling after the ripple is cleared.
                        rippleAnimation.clear();
                        return false;
                    }
                });

                View toBeAnimated = v.findViewById(R.id.calibrateBtn);
                // The button is made almost fully transparent rather than hidden, and is placed at
                // the target's top-left corner.
                toBeAnimated.setAlpha(0.0001f);
                toBeAnimated.setX(d.left);
                toBeAnimated.setY(d.top);

                View calibrationTutorial = v.findViewById(R.id.calibrationTutorial);
                // The tutorial text is placed below the ripple's bottom edge, separated by the
                // spacing_large dimension.
                calibrationTutorial.setY(rippleAnimation.getY() + rippleAnimation.getHeight() + host.calibrationTarget.getResources().getDimensionPixelSize(R.dimen.spacing_large));
                calibrationTutorial.setOnClickListener(dismissListener);

                View.OnClickListener actionListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rippleAnimation.clear();
                        onDone.run();
                    }
                };
                skipButton.setOnClickListener(actionListener);

                rippleAnimation.animateBackground();
            }
        });
    }
}
