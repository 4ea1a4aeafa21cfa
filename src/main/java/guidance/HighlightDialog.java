/*
 * Full-screen dialog that hosts the highlight overlay. It decides which touches reach the fragment
 * view beneath it and sends back presses to the main activity.
 */
package guidance;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

public final class HighlightDialog extends FullScreenDialog {

    public final HighlightState state;

    public HighlightDialog(HighlightState overlay, Context context) {
        super(context);
        this.state = overlay;
    }

    /**
     * Outside an interactive gesture, a touch is forwarded only if it lands inside some target's
     * bounds and the fragment view exists; during one, the first target forwards it unchecked.
     * Example: point (50,60) inside bounds (0,0,100,100) goes to the fragment view.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;

        for (int i = 0; i < state.targets.length; i++) {
            if (!state.interactive || !state.touchActive) {
                Rect bounds = state.targets[i].bounds;
                if (bounds == null || !bounds.contains((int) event.getX(), (int) event.getY())
                        || state.fragment.getView() == null) {
                    continue;
                }
            }

            handled = state.fragment.getView().dispatchTouchEvent(event);
            break;
        }

        // A forwarded ACTION_DOWN starts a gesture, and UP or CANCEL ends it, so interactive moves
        // keep reaching the fragment after they leave a target.
        if (handled && event.getAction() == MotionEvent.ACTION_DOWN) {
            state.touchActive = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            state.touchActive = false;
        }

        return handled ? true : super.dispatchTouchEvent(event);
    }

    @Override
    public final void onBackPressed() {
        ((MainActivity) this.state.navigator.activity).handleBackPressed();
    }
}
