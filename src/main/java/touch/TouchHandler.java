/*
 * Turns libGDX touch events from up to two pointers into taps and two-finger swipes for the
 * pan-scan screen. A lone pointer starts a pending tap and a long-press timer; moving past the
 * slop or adding a second pointer cancels both, and two pointers switch the handler into swipe
 * mode with their start positions saved. While a single pointer moves, PointHistory collects its
 * recent movement deltas. A tap released inside the screen's clip rectangle starts the knock-knock
 * scan through the hosting ResultsFragment's presenter, and touchDown reports whether the press
 * landed inside that rectangle.
 */
package touch;

import android.graphics.Rect;

import app.overlay.PanScanScreen;

import com.badlogic.gdx.math.Vector2;

import app.scanner.ResultsFragment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.utils.Timer;

public final class TouchHandler extends InputAdapter {
    /**
     * Always a PanScanScreen.LoadListener, since the constructor takes only that type; touchDown
     * and touchUp cast it back to reach its screen.
     */
    public final Listener listener;
    /**
     * True while a single pointer is down and has stayed within the slop of startX and startY, so
     * its release still counts as a tap.
     */
    public boolean pending;
    public float startX, startY;
    /**
     * Event time of the last first-pointer press from Gdx.input.getCurrentEventTime, cleared to 0
     * after each release.
     */
    public long downTime;

    static final int POINTER_ID_FIRST = 0;
    static final int POINTER_ID_SECOND = 1;
    public int lastFlags;
    public int lastPointerIndex;
    public long lastTime;
    public float lastX;
    public float lastY;
    public final Vector2 firstPoint = new Vector2();
    public final Vector2 secondPoint = new Vector2();

    /**
     * True from the moment a second pointer is down until either pointer lifts.
     */
    public boolean swiping;

    public final Vector2 firstStart = new Vector2();//first pointer when the swipe started
    public final Vector2 secondStart = new Vector2();//second pointer when the swipe started

    /**
     * Holds only single-pointer movement; drags in swipe mode do not feed it.
     */
    public final PointHistory velocityTracker = new PointHistory();
    public final Timer.Task longPressTask = new Timer.Task() {
        @Override
        public final void run() {
            float x = firstPoint.x;
        }
    };
    /**
     * Slop is 20 in each axis and checked separately, so the allowed area is a square rather than
     * a circle.
     */
    public final float slopX;
    public final float slopY;
    public final long timeout;
    /**
     * Timer.schedule takes seconds, so the long-press task fires 1.1 s after a lone press unless a
     * move, second pointer or release cancels it first.
     */
    public final float delay;
    public final long maxDelta;
    public boolean flinging;

    public TouchHandler(PanScanScreen.LoadListener listener) {
        slopX = 20.0F;
        slopY = 20.0F;
        timeout = (long) 4E08F;
        delay = 1.1F;
        maxDelta = (long) 2.1474836E18F;
        this.listener = listener;
    }

    /**
     * Both axis differences must be strictly below the slop; for example start (100,100) and point
     * (119,80) fail because the y difference is exactly 20.
     */
    public final boolean withinSlop(float x1, float y1, float x2, float y2) {
        return (
                Math.abs(x1 - x2) < slopX &&
                        Math.abs(y1 - y2) < slopY);
    }

    @Override
    public final boolean touchDown(int rawX, int rawY, int pointerIndex, int button) {
        float x = rawX;
        float y = rawY;
        boolean isInside = false;

        // Pointers beyond the second are ignored and never consume the event.
        if (pointerIndex > POINTER_ID_SECOND) return isInside;

        if (pointerIndex == POINTER_ID_FIRST) {
            firstPoint.x = x;
            firstPoint.y = y;

            downTime = Gdx.input.getCurrentEventTime();
            velocityTracker.reset(x, y, downTime);

            // The first pointer landing while pointer 1 is already down goes straight to swipe
            // mode, using secondPoint's last stored position as the other start.
            if (Gdx.input.isTouched(1)) {
                pending = false;
                swiping = true;
                firstStart.x = firstPoint.x;
                firstStart.y = firstPoint.y;
                secondStart.x = secondPoint.x;
                secondStart.y = secondPoint.y;

                longPressTask.cancel();
            } else {
                pending = true;
                swiping = false;
                startX = x;
                startY = y;

                // The isScheduled check keeps a repeated press from restarting a timer that is
                // already running.
                if (!longPressTask.isScheduled()) {
                    Timer.schedule(longPressTask, delay);
                }
            }
        } else {///a second pointer starts a swipe
            secondPoint.x = x;
            secondPoint.y = y;

            pending = false;
            swiping = true;
            firstStart.x = firstPoint.x;
            firstStart.y = firstPoint.y;
            secondStart.x = secondPoint.x;
            secondStart.y = secondPoint.y;

            longPressTask.cancel();
        }

        // Returning true tells libGDX the press was handled, which happens only when the screen
        // has a host and the press lies inside its clipRect; every other case returns false.
        PanScanScreen screen = ((PanScanScreen.LoadListener) listener).screen;
        if (screen.host != null) {
            Rect clip = screen.clipRect;
            if (clip != null) {
                isInside = clip.contains((int) x, (int) y);
            }
        }
        return isInside;
    }

    @Override
    public final boolean touchDragged(int rawX, int rawY, int pointerIndex) {
        float x = rawX;
        float y = rawY;
        // Only pointers 0 and 1 are tracked, matching touchDown.
        if (pointerIndex > POINTER_ID_SECOND) return false;

        if (pointerIndex == POINTER_ID_FIRST) {
            firstPoint.x = x;
            firstPoint.y = y;
        } else {
            secondPoint.x= x;
            secondPoint.y = y;
        }

        if (swiping) {
            Listener listener = this.listener;
            if (listener != null) {
                float startDeltaX = secondStart.x - firstStart.x;
                float startDeltaY = secondStart.y - firstStart.y;
                Math.sqrt(startDeltaY * startDeltaY + startDeltaX * startDeltaX);

                float deltaX = secondPoint.x - firstPoint.x;
                float deltaY = secondPoint.y - firstPoint.y;
                Math.sqrt(deltaY * deltaY + deltaX * deltaX);
            }
        } else {
            long now = Gdx.input.getCurrentEventTime();
            // Every single-pointer drag becomes a delta sample, whether or not the tap is still
            // pending.
            velocityTracker.addSample(x,y,now);

            if (pending) {
                // Leaving the slop square turns the touch into a drag: the long press is cancelled
                // and pending stays false until the next press.
                if (!withinSlop(x, y, startX, startY)) {
                    longPressTask.cancel();
                    pending = false;
                }
            }

            if (!pending) {
                this.flinging = true;
            }
        }
        // Drags are never consumed, so later input processors still receive them.
        return false;
    }

    @Override
    public final boolean touchUp(int rawX, int rawY, int pointerIndex, int flags) {
        float x = rawX;
        float y = rawY;
        if (pointerIndex > POINTER_ID_SECOND) return false;

        // The release point is checked as well, since a pointer can pass the slop between the last
        // drag event and the up event.
        if (pending) {
            if (!withinSlop(x, y, startX, startY)) {
                pending = false;
            }
        }

        this.flinging = false;

        // Any release, including that of the second pointer, cancels the long-press timer.
        longPressTask.cancel();

        boolean wasDoubleTapped = false;
        if (pending) {
            if (lastFlags == flags && lastPointerIndex == pointerIndex) {
                long elapsed = System.nanoTime() - lastTime;
                if (elapsed <= timeout) {
                    wasDoubleTapped = withinSlop(x, y, lastX, lastY);
                }
            }
            lastTime = System.nanoTime();
            lastX = x;
            lastY = y;
            lastFlags = flags;
            lastPointerIndex = pointerIndex;

            downTime = 0;

            // A tap (pending still true) released inside clipRect starts the scan; screen.host
            // must be a ResultsFragment here or the cast throws ClassCastException.
            PanScanScreen screen = ((PanScanScreen.LoadListener) listener).screen;
            if (screen.host != null) {
                Rect clip = screen.clipRect;
                if (clip != null) {
                    if (clip.contains((int) x, (int) y)) {
                        ((ResultsFragment) screen.host).presenter.startKnockKnockScan();
                    }
                }
            }

        } else {
            if (swiping) {
                swiping = false;

                this.flinging = true;

                Vector2 start;
                // When one of two pointers lifts, the tracker restarts from the pointer that
                // remains: lifting pointer 0 resets it at secondPoint, lifting pointer 1 at
                // firstPoint.
                if (pointerIndex == POINTER_ID_FIRST) {
                    start = secondPoint;
                } else {
                    start = firstPoint;
                }
                velocityTracker.reset(start.x, start.y, Gdx.input.getCurrentEventTime());

            } else {
                long time = Gdx.input.getCurrentEventTime();
                long deltaTime = time - this.downTime;

                // Presses held longer than maxDelta, measured on the same event clock as downTime,
                // skip the final sample.
                if (deltaTime > maxDelta) {
                    ;//the time is longer than allowed
                } else {
                    velocityTracker.addSample(x, y, time);

                    float sumX = 0f;
                    for (int i = 0, limit = Math.min(PointHistory.MAX_HISTORY_SIZE, velocityTracker.sampleCount); i < limit; i++) {
                        sumX += velocityTracker.deltaXs[i];
                    }

                    int countX = Math.min(PointHistory.MAX_HISTORY_SIZE, velocityTracker.sampleCount);
                    long periodX = 0;
                    for (int i = 0; i < countX; i++) {
                        periodX += velocityTracker.deltaTimes[i];
                    }
                    if (countX != 0) {
                        long avrTimeX = periodX / countX;
                    }

                    float sumY = 0f;
                    for (int i = 0, limit = Math.min(PointHistory.MAX_HISTORY_SIZE, velocityTracker.sampleCount); i < limit; i++) {
                        sumY += velocityTracker.deltaYs[i];
                    }

                    int countY = Math.min(PointHistory.MAX_HISTORY_SIZE, velocityTracker.sampleCount);
                    long periodY = 0;
                    for (int i = 0; i < countY; i++) {
                        periodY += velocityTracker.deltaTimes[i];
                    }
                    if (countY != 0) {
                        long avrTimeY = periodY / countY;
                    }
                }

                // Clearing downTime leaves no press time behind for the next release to measure
                // against.
                downTime = 0;

            }
        }
        return false;
    }
    /**
     * Fixed ring buffer of the last ten movement deltas between consecutive positions, with the
     * time gap of each.
     */
    public static final class PointHistory {
        static final int MAX_HISTORY_SIZE = 10;
        public float[] deltaXs = new float[MAX_HISTORY_SIZE];
        public float[] deltaYs = new float[MAX_HISTORY_SIZE];
        public long[] deltaTimes = new long[MAX_HISTORY_SIZE];
        public long lastTime;
        public float lastX;
        public float lastY;
        /**
         * Counts every sample since the last reset and keeps growing past ten, so readers cap it
         * with Math.min(MAX_HISTORY_SIZE, sampleCount).
         */
        public int sampleCount;

        /**
         * Zeroes all slots and sets the baseline position and time, so the first addSample after
         * it measures from this point.
         */
        public final void reset(float x, float y, long time) {
            this.lastX = x;
            this.lastY = y;

            this.sampleCount = 0;

            for (int i = 0; i < MAX_HISTORY_SIZE; i++) {
                deltaXs[i] = 0;
                deltaYs[i] = 0;
                deltaTimes[i] = 0;
            }

            this.lastTime = time;
        }
        public final void addSample(float x, float y, long time) {
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            lastX = x;
            lastY = y;

            long deltaTime = time - lastTime;
            lastTime = time;

            // The slot is chosen modulo ten, overwriting the oldest entry: the 11th sample lands
            // in slot 0 and the 12th in slot 1.
            int i = sampleCount % MAX_HISTORY_SIZE;
            deltaXs[i] = deltaX;
            deltaYs[i] = deltaY;
            deltaTimes[i] = deltaTime;
            sampleCount++;
        }
    }

    /**
     * Marker interface with no methods; the handler receives it only as a
     * PanScanScreen.LoadListener.
     */
    public interface Listener {
    }


}
