/*
 * Routes a raw image result to the current renderer according to the renderer's runtime class. A
 * ScanView gets processRawImage, a PanScanScreen gets onImage, and any other renderer ignores the
 * result.
 */
package render.task;

import app.overlay.PanScanScreen;
import app.overlay.ScanView;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;

public final class RawResultTask implements Runnable {

    public final RenderController controller;
    public final RawImageResult   result;

    public RawResultTask(RenderController controller, ExtendedRawImageResult result) {
        this.controller = controller;
        this.result = result;
    }

    @Override
    public void run() {
        if (ScanView.class.isAssignableFrom(controller.renderer.getClass())) {
            controller.renderer.processRawImage(result);
        } else if (PanScanScreen.class.isAssignableFrom(controller.renderer.getClass()) &&
                   ExtendedRawImageResult.class.isAssignableFrom(result.getClass())) {

            // The constructor accepts only ExtendedRawImageResult, so the class test above holds
            // for every non-null result and this cast cannot fail.
            controller.renderer.onImage((ExtendedRawImageResult) result);
        }
    }

}
