package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose native decoder (libpl_droidsonroids_gif)
 * cannot load under Robolectric. It shows the GIF's first frame and plays the GIF's timing: one
 * loop lasts the sum of the frame delays in its graphic control extensions, divided by the speed;
 * after each loop the listeners are told, as the library does.
 */
public class GifDrawable extends BitmapDrawable {
    private final long loopMillis;
    private final List<AnimationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loopEnd = this::onLoopEnd;
    private float speed = 1f;
    private int loops;
    private boolean running;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        this(res, read(res, id));
    }

    private GifDrawable(Resources res, byte[] gif) throws IOException {
        super(res, BitmapFactory.decodeByteArray(gif, 0, gif.length));
        if (gif.length < 6 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
            throw new IOException("not a GIF");
        }
        long total = 0;
        for (int i = 0; i + 5 < gif.length; i++) {
            // Graphic control extension: 0x21 0xF9 0x04, packed byte, delay in 1/100 s (little endian).
            if ((gif[i] & 0xff) == 0x21 && (gif[i + 1] & 0xff) == 0xF9 && gif[i + 2] == 4) {
                total += ((gif[i + 4] & 0xff) | (gif[i + 5] & 0xff) << 8) * 10L;
            }
        }
        loopMillis = Math.max(total, 10);
        start();
    }

    private static byte[] read(Resources res, int id) throws IOException {
        try (InputStream in = res.openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    public void setSpeed(float factor) {
        speed = factor;
        if (running) {
            handler.removeCallbacks(loopEnd);
            handler.postDelayed(loopEnd, (long) (loopMillis / speed));
        }
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(loopEnd, (long) (loopMillis / speed));
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(loopEnd);
    }

    public boolean isRunning() {
        return running;
    }

    private void onLoopEnd() {
        if (!running) {
            return;
        }
        loops++;
        for (AnimationListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationCompleted(loops);
        }
        handler.postDelayed(loopEnd, (long) (loopMillis / speed));
    }
}
