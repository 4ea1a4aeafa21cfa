/*
 * Places the scan-modes coach overlay over the scan-modes picker and starts a ripple that grows
 * from the button for the given scan mode. It then shows a highlight covering the host's overlay
 * root.
 */
package guidance;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.RippleTargetViewBackgroundAnimation;
import app.scan.ScanMode2;

public final class ScanModesLocatorRunnable implements Runnable {
    public final OverlayController host;
    public final View anchor;
    public final ScanMode2 mode;

    public ScanModesLocatorRunnable(OverlayController host, View anchor, ScanMode2 mode) {
        this.host = host;
        this.anchor = anchor;
        this.mode = mode;
    }

    @Override
    public final void run() {
        View coachOverlay = anchor.findViewById(R.id.scanModesLocator);
        OverlayController host = this.host;
        View targetView = host.scanView.getModeButton(mode);
        Rect d = new Rect();
        //set size and location for coach overlay
        host.overlayRoot.findViewById(R.id.scanModesPicker).getGlobalVisibleRect(d);
        // The overlay takes the picker's on-screen top-left corner and its measured size, so both
        // cover the same area.
        coachOverlay.setX(d.left);
        coachOverlay.setY(d.top);
        ViewGroup.LayoutParams anim2Params = coachOverlay.getLayoutParams();
        anim2Params.width = host.overlayRoot.findViewById(R.id.scanModesPicker).getMeasuredWidth();
        anim2Params.height = host.overlayRoot.findViewById(R.id.scanModesPicker).getMeasuredHeight();
        coachOverlay.setLayoutParams(anim2Params);

        //highlight anim
        RippleTargetViewBackgroundAnimation animation2 = anchor.findViewById(R.id.scananimation);
        // The ripple is cleared now and restarted from the mode button on the ripple view's next
        // UI pass.
        animation2.clear();
        View finalTargetView = targetView;
        animation2.post(new Runnable() {
            @Override
            public void run() {
                RippleTargetViewBackgroundAnimation.animateFromView(animation2, finalTargetView);
            }
        });

        final View root = host.overlayRoot;
        // The highlight radius is half of the overlay root's larger side; a 1080 by 1920 root
        // gives 960.
        var target = new HighlightTarget(0, Math.max(((float) root.getWidth() / 2), ((float) root.getHeight() / 2)), root);
        host.highlightState.showHighlight(host.overlayRoot.getContext(), anchor, true, target);
    }
}
