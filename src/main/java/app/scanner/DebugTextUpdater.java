/*
 * Writes the two debug readouts of a results page when run. Construction captures the T2T average,
 * the sample count and both frame-rate figures. When run, it formats them into the page's t2tText
 * and fpsText views, and it does nothing once the page has no context.
 */
package app.scanner;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class DebugTextUpdater implements Runnable {

    public final ResultsFragment page;
    public final double t2tAverage;
    public final long sampleCount;
    public final double fps;
    public final double fpsAverage;

    public DebugTextUpdater(
            ResultsFragment resultsFragment,
            double t2tAverage, long sampleCount, double fps, double fpsAverage
    ) {
        this.page = resultsFragment;
        this.t2tAverage = t2tAverage;
        this.sampleCount = sampleCount;
        this.fps = fps;
        this.fpsAverage = fpsAverage;
    }

    @Override
    public void run() {
        int i = ResultsFragment.TAG;
        if (this.page.getContext() != null) {
            // Example: an average of 12.345 with a count of 30 gives "MA T2T: 12.35 ms | 30 sec".
            String format =
                    String.format("MA T2T: %.2f ms | %d sec", t2tAverage, sampleCount);
            this.page.t2tText.setText(
                    format
            );

            // The fps_debug format receives fps, a fixed 5 and fpsAverage in that order, so its
            // placeholders must match those types and that order.
            String format2 =
                    String.format(
                            this.page.getString(
                                    R.string.fps_debug
                            ), fps,
                            Integer.valueOf(5),
                            fpsAverage
                    );
            this.page.fpsText.setText(
                    format2
            );
        }
    }
}
