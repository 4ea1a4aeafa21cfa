/*
 * Times the hiding of a tooltip popup that belongs to an anchor view. scheduleHide posts a
 * HideTask after a delay, first cancelling any earlier one, so only the latest request fires. The
 * task starts or ends the popup's arrow animation, or dismisses the popup, then hides the anchor
 * and cancels _anim.
 */
package app.scanner;

import android.animation.AnimatorSet;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

public final class TooltipController {
    public AnimatorSet _anim;
    public final TooltipPopup _popupState;
    public final View _anchorView;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this controller must
     * be built on a thread that has one, normally the UI thread.
     */
    public final Handler _handler = new Handler();
    public HideTask _pendingHide;
    public float _popupOffset;

    public TooltipController(androidx.fragment.app.FragmentActivity fragment, View anchorView) {
        super();
        _popupState = new TooltipPopup(fragment);
        _anchorView = anchorView;
    }

    public void scheduleHide(long delayMillis, boolean hideImmediately) {
        if (this._pendingHide != null) {
            this._handler.removeCallbacks(_pendingHide);
        }

        _pendingHide = new HideTask(hideImmediately);
        _handler.postDelayed(_pendingHide, delayMillis);
    }

    public final class HideTask implements Runnable {

        public final boolean hideImmediately;

        public HideTask(boolean immediately) {
            hideImmediately = immediately;
        }

        @Override
        public void run() {
            TooltipPopup popupState = _popupState;
            PopupWindow popup = popupState.popup;
            if (hideImmediately) {
                // When true, an open popup only starts its arrow animation and is not dismissed
                // here.
                if (popup.isShowing()) {
                    popupState.arrowAnimator.start();
                }
            } else {
                // Otherwise a running animation is ended first, and only a popup with no running
                // animation is dismissed.
                if (popupState.arrowAnimator.isRunning()) {
                    popupState.arrowAnimator.end();
                } else if (popup.isShowing()) {
                    popup.dismiss();
                }
            }

            _anchorView.setVisibility(View.INVISIBLE);

            if (TooltipController.this._anim != null) {
                TooltipController.this._anim.cancel();
            }
        }
    }
}
