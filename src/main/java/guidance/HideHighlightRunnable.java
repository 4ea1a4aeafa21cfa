/*
 * Hides the current highlight's anchor view and has OverlayController show the next guidance. It
 * then sets step 2, which has no stepNames entry, so no event is logged.
 */
package guidance;

import android.view.View;

public final class HideHighlightRunnable implements Runnable {

    public final GuidanceController guidance;

    public HideHighlightRunnable(GuidanceController controller) {
        this.guidance = controller;
    }

    @Override
    public final void run() {
        View view = guidance.overlay.anchorView;
        if (view != null) {
            view.setAlpha(0.0F);
        }

        guidance.overlayHelper.showNextGuidance();
        guidance.setStep(2);
    }
}
