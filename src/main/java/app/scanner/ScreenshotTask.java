/*
 * Captures the current GL frame as a PNG in a folder named after the app inside the public
 * Pictures directory. It then registers the file with the media scanner and reports the result by
 * toast. The steps are: render once, pause the GL view, read the back buffer, flip the rows, and
 * write either the frame as is or a copy scaled to landscape A4 size. Afterwards rendering resumes
 * and onScreenshotFinished is posted to the activity through the UI handler.
 */
package app.scanner;

import android.media.MediaScannerConnection;
import android.opengl.GLES20;
import android.os.Environment;
import android.util.TypedValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

public final class ScreenshotTask implements Runnable {
    
    public final ResultsFragment fragment;
    public final boolean isPngFormat;
    public final String customFileName;
    
    public ScreenshotTask(ResultsFragment fragment) {
        this.fragment = fragment;
        // With this constructor the file name falls back to a millisecond timestamp, and the plain
        // PNG branch is chosen.
        this.customFileName = "";
        this.isPngFormat = true;
    }
    
    @Override
    public final void run() {
        String customName;
        if (fragment.getContext() == null) return;

        fragment.glView.render();
        // A frame is rendered first so the back buffer holds current content. Rendering stays paused through readback and file writing, and it resumes even when
        // saving fails.
        fragment.glView.pause();

        int width = Gdx.graphics.getBackBufferWidth();
        int height = Gdx.graphics.getBackBufferHeight();
        // Each RGBA pixel takes four bytes, so a 1080x1920 back buffer needs 8,294,400 bytes.
        int bufferSize = width * height * 4;
        // Pack alignment 1 keeps rows tightly packed, so each row is exactly width*4 bytes, as the
        // flip loop assumes.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
        buffer.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        // GL returns the rows bottom-up, so copy them in reverse order
        byte[] pixelData = new byte[bufferSize];
        int rowSize = width * 4;
        int row = 0;
        while (row < height) {
            // Output row 0 takes the buffer's last row: with a height of 1920 it reads from offset
            // 1919*rowSize.
            buffer.position((height - row - 1) * rowSize);
            buffer.get(pixelData, row * rowSize, rowSize);
            ++row;
        }

        // Create image from the flipped pixels
        Pixmap.Format format = Pixmap.Format.RGBA8888;
        Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), format);
        // The pixmap holds native memory and is disposed in the finally block whether the save
        // succeeds or fails.
        BufferUtils.copy(pixelData, 0, pixmap.getPixels(), bufferSize);

        try {
            StringBuilder pathBuilder = new StringBuilder();
            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            pathBuilder.append(dir).append(File.separator);
            // Spaces are removed from the app name to form the folder name.
            pathBuilder.append(fragment.getActivity().getString(R.string.app_name).replace(" ", ""));
            String folderPath = pathBuilder.toString();
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdir();
            }
            pathBuilder = new StringBuilder();
            pathBuilder.append(folderPath).append(File.separator);
            customName = customFileName;
            // A null or empty custom name falls back to the current time in milliseconds.
            if (customName == null) {
                pathBuilder.append(Calendar.getInstance().getTimeInMillis());
            } else if (customName.isEmpty()) {
                pathBuilder.append(Calendar.getInstance().getTimeInMillis());
            } else {
                pathBuilder.append(customFileName);
            }
            // The non-PNG mode still writes PNG data; it only adds _a4 to the file name.
            pathBuilder.append(isPngFormat ? ".png" : "_a4.png");
            String outputPath = pathBuilder.toString();

            File outputFile = new File(outputPath);
            if (isPngFormat) {
                PixmapIO.writePNG(Gdx.files.absolute(outputFile.getAbsolutePath()), pixmap);
            } else {
                // A4 format
                float width297 = (float) TypedValue.applyDimension(5, 297.0f, fragment.getActivity().getResources().getDisplayMetrics());
                // Unit 5 is TypedValue.COMPLEX_UNIT_MM, so 297 mm and 210 mm become device pixels
                // for a landscape A4 page.
                float height210 = (float) TypedValue.applyDimension(5, 210.0f, fragment.getActivity().getResources().getDisplayMetrics());
                Pixmap a4Pixmap = new Pixmap((int) width297, (int) height210, format);

                int srcX = 0, srcY = 0;
                int srcW = pixmap.getWidth(), srcH = pixmap.getHeight();
                int dstX = 0, dstY = 0;
                int dstW = a4Pixmap.getWidth(), dstH = a4Pixmap.getHeight();
                // The whole frame is stretched into the whole A4 pixmap, so its aspect ratio is
                // not preserved.
                a4Pixmap.drawPixmap(pixmap, srcX, srcY, srcW, srcH, dstX, dstY, dstW, dstH);

                PixmapIO.writePNG(Gdx.files.absolute(outputFile.getAbsolutePath()), a4Pixmap);
                a4Pixmap.dispose();
            }
            // Registers the new file with the media scanner so galleries can list it. No
            // completion callback is passed.
            MediaScannerConnection.scanFile(fragment.getActivity(), new String[]{outputPath}, new String[]{"image/png"}, null);
            ResultsFragment.showToast(fragment, R.string.popup_screenshot_success);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while creating the folder, building the name or writing the file ends
            // in the error toast instead of propagating.
            ResultsFragment.showToast(fragment, R.string.file_save_error);
        } finally {
            pixmap.dispose();
        }

        fragment.glView.resume();

        // The activity callback is posted to the UI handler and checks the context again, because
        // the fragment may detach before it runs.
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.getContext() == null) return;
                ((MainActivity) fragment.getActivity()).onScreenshotFinished();
            }
        });
    }
}
