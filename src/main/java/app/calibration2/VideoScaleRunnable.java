/*
 * Letterboxes the tutorial video inside its TextureView by scaling the view's transform to the
 * video's aspect ratio and centring the result.
 */
package app.calibration2;

import android.graphics.Matrix;
import android.view.TextureView;

public final class VideoScaleRunnable implements Runnable {

    public final VideoSurfaceListener listener;

    public VideoScaleRunnable(final VideoSurfaceListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        // Skipped when the player was released before this posted task ran.
        if (listener.fragment.mediaPlayer != null) {
            TextureView textureView = listener.fragment.videoTutorialView;

            int videoWidth = listener.fragment.mediaPlayer.getVideoWidth();
            int videoHeight =  listener.fragment.mediaPlayer.getVideoHeight();

            int viewWidth = textureView.getWidth();
            int viewHeight = textureView.getHeight();
            double aspectRatio = (double) videoHeight / videoWidth;

            int newWidth, newHeight;
            // Example: a 1920x1080 video in a 1080x1920 view gives a ratio of 0.5625 and a fitted
            // height of 607, which is below 1920, so the size becomes 1080x607 with offsets 0 and
            // 656.
            if (viewHeight > (int) (viewWidth * aspectRatio)) {
                // limited by narrow width; restrict height
                newWidth = viewWidth;
                newHeight = (int) (viewWidth * aspectRatio);
            } else {
                // limited by short height; restrict width
                newWidth = (int) (viewHeight / aspectRatio);
                newHeight = viewHeight;
            }
            int xoff = (viewWidth - newWidth) / 2;
            int yoff = (viewHeight - newHeight) / 2;

            Matrix txform = new Matrix();
            textureView.getTransform(txform);
            // Scale factors are relative to the view's own size, because a TextureView transform
            // maps the view's area; for example, 607/1920 shrinks the height to about 0.32.
            txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
            txform.postTranslate(xoff, yoff);
            textureView.setTransform(txform);
        }
    }
}
