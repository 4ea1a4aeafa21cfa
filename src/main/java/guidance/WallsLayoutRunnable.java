/*
 * Prepares the walls step of the guidance overlay. It hides the walls radio group and the settings
 * and support buttons, lays the expanded coach overlay over the scan-modes picker, and shows one
 * highlight with two targets. The two targets are the walls switch and the whole overlay root.
 */
package guidance;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class WallsLayoutRunnable implements Runnable {
    public final OverlayController host;
    public final View root;

    public WallsLayoutRunnable(OverlayController host, View root) {
        this.host = host;
        this.root = root;
    }

    @Override
    public final void run() {
        View root = this.root;
        // The radio group is made nearly transparent and the two buttons INVISIBLE, so all three
        // keep their space in the layout.
        root.findViewById(R.id.wallsRadioGroup).setAlpha(0.0001f);
        root.findViewById(R.id.settingsButton).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.supportButton).setVisibility(View.INVISIBLE);
        View coachOverlay = root.findViewById(R.id.scanModesLocatorExp);
        Rect d = new Rect();
        host.overlayRoot.findViewById(R.id.scanModesPicker).getGlobalVisibleRect(d);
        coachOverlay.setX(d.left);
        coachOverlay.setY(d.top);
        ViewGroup.LayoutParams anim2Params = coachOverlay.getLayoutParams();
        // Here the overlay is sized from the picker's laid-out height and width and placed at the
        // picker's on-screen top-left corner.
        anim2Params.height = host.overlayRoot.findViewById(R.id.scanModesPicker).getHeight();
        anim2Params.width = host.overlayRoot.findViewById(R.id.scanModesPicker).getWidth();
        coachOverlay.setLayoutParams(anim2Params);
        // The switch's highlight radius comes from the walls_switch_radius dimension, while the
        // root's radius is half of its larger side.
        var scanModesTarget = new HighlightTarget(1, host.wallsSwitch.getContext().getResources().getDimensionPixelSize(R.dimen.walls_switch_radius), host.wallsSwitch);
        final View root2 = host.overlayRoot;
        var defaultTarget = new HighlightTarget(0, Math.max(((float) root2.getWidth() / 2), ((float) root2.getHeight() / 2)), root2);

        host.highlightState.showHighlight(host.scanModeView.getContext(), root, true, scanModesTarget, defaultTarget);
    }
}
