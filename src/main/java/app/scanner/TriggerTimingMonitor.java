/*
 * Tracks recent trigger times on top of BenchmarkMonitor, keeping a running total and an average
 * over the last windowSize entries. reset must run before the first onBeforeTrigger, because it
 * creates the deque.
 */
package app.scanner;

import com.ixlanor.ai.sdk.cyteria.scan.BenchmarkMonitor;

import java.util.ArrayDeque;

/**
 * Keeps a rolling window of trigger durations and their average.
 */
public final class TriggerTimingMonitor extends BenchmarkMonitor {

    public ArrayDeque<Long> triggerTimes;
    public double totalTriggerTime;
    public double averageTriggerTime;
    public long scanStartTime;
    public int windowSize;

    @Override
    public final void reset() {
        triggerTimes = new ArrayDeque<>();
        totalTriggerTime = 0.0D;
        averageTriggerTime = 0.0D;
        scanStartTime = 0L;
        super.reset();
    }

    @Override
    public final void onIterationStarted() {
        super.onIterationStarted();
        // Only the first iteration after a reset sets scanStartTime, since reset puts it back to
        // 0.
        if(scanStartTime == 0) {
            scanStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public final void onBeforeTrigger() {
        // Entries are pushed at the front, so removeLast drops the oldest. With windowSize 3, a
        // window of [30, 20, 10] and a total of 60 loses 10 and then gains the new 25. That gives
        // a total of 75 and an average of 25.
        if (triggerTimes.size() > windowSize - 1) {
            totalTriggerTime = totalTriggerTime - (double) triggerTimes.removeLast();
        }
        if (getBeforeTriggerTime() > 0) {
            // The elapsed time is measured from the value getBeforeTriggerTime returns before
            // super.onBeforeTrigger runs; a value of 0 or less adds nothing.
            long triggerTime = System.currentTimeMillis() - getBeforeTriggerTime();
            triggerTimes.push(triggerTime);
            totalTriggerTime += (double) triggerTime;
        }
        super.onBeforeTrigger();
    }

    @Override
    public final void onAfterTrigger() {
        if (triggerTimes.size() > 0) {
            // The average is left unchanged while the window is empty, which avoids a division by
            // zero.
            averageTriggerTime = totalTriggerTime / (double) triggerTimes.size();
        }
        super.onAfterTrigger();
    }

}
