/*
 * Timing probe for an iteration loop: onBeforeTrigger stamps the start of each trigger. From the
 * second trigger after a reset on, it also feeds the trigger-to-trigger gap into a running mean
 * and into a sliding window average over the last five gaps. onAfterGetResult and onAfterCallback
 * measure elapsed time from that same stamp, so they must follow onBeforeTrigger within the
 * iteration. onIterationStarted keeps its own start-to-start interval, and reset clears all state
 * for a new run.
 */
package com.ixlanor.ai.sdk.cyteria.scan;

import java.util.ArrayList;

public class BenchmarkMonitor implements IBenchmarkMonitor {

    /**
     * The window holds six cumulative sums, which span five trigger-to-trigger gaps.
     */
    public final static int SLIDING_WINDOW_ARRAY_SIZE = 6;

    private long _iterationInterval;
    private long _lastIterationTime;
    private long _beforeTriggerTime;
    private long _afterTriggerTime;
    private long _sdkIterationTime;
    private long _fullIterationTime;
    private long _triggerToTriggerTime;
    private double _triggerToTriggerAvg;
    private double _slidingWindowAvg;
    private int _frameCount;
    /**
     * Each entry is the running total of gaps so far, e.g. gaps of 30, 32, 34, 36, 38 and 38 ms
     * are stored as 30, 62, 96, 132, 170, 208.
     */
    private ArrayList<Double> _framesSlidingWindowArray = new ArrayList<>();

    private void setNewSlidingWindowAvg() {
        // Last total minus first total spans the five newest gaps; with the example sums (208 -
        // 30) / 5 = 35.6 ms, and dividing by 1000 gives 0.0356 seconds.
        _slidingWindowAvg = ((_framesSlidingWindowArray.get(SLIDING_WINDOW_ARRAY_SIZE - 1) - _framesSlidingWindowArray.get(0)) / (SLIDING_WINDOW_ARRAY_SIZE - 1)) / 1000.0;
    }

    private void shiftArrayLeft(long newValue) {
        for (int i = 0; i < SLIDING_WINDOW_ARRAY_SIZE - 1; i++) {
            _framesSlidingWindowArray.set(i, _framesSlidingWindowArray.get(i + 1));
        }

        // After the shift, index size - 2 holds the previous last total, so adding the new gap
        // keeps the entries cumulative while the oldest one drops out.
        _framesSlidingWindowArray.set(SLIDING_WINDOW_ARRAY_SIZE - 1, (_framesSlidingWindowArray.get(_framesSlidingWindowArray.size() - 2)) + newValue);
        setNewSlidingWindowAvg();
    }

    public void onAfterCallback() {
        _fullIterationTime = System.currentTimeMillis() - _beforeTriggerTime;
    }

    @Override
    public void onAfterGetResult() {
        _sdkIterationTime = System.currentTimeMillis() - _beforeTriggerTime;
    }

    public void onAfterTrigger() {
        _afterTriggerTime = System.currentTimeMillis();
    }

    public void onBeforeCallback() {
    }

    @Override
    public void onBeforeGetResult() {

    }

    public void onBeforeTrigger() {
        long currTime = System.currentTimeMillis();

        // Zero means no trigger since construction or reset, so the first call only records the
        // stamp.
        if (_beforeTriggerTime > 0) {
            _triggerToTriggerTime = (currTime - _beforeTriggerTime);
            if (_framesSlidingWindowArray.size() == SLIDING_WINDOW_ARRAY_SIZE) {
                shiftArrayLeft(_triggerToTriggerTime);
            } else if (_framesSlidingWindowArray.size() == 0) {
                _framesSlidingWindowArray.add(Double.valueOf(_triggerToTriggerTime));
            } else {
                double newValue = _triggerToTriggerTime + _framesSlidingWindowArray.get(_framesSlidingWindowArray.size() - 1);
                _framesSlidingWindowArray.add(newValue);
                if (_framesSlidingWindowArray.size() == SLIDING_WINDOW_ARRAY_SIZE) {
                    setNewSlidingWindowAvg();
                }
            }
            // Incremental mean, avg += (x - avg) / n, e.g. avg 30 with a new gap of 40 at n = 2
            // gives 35, without storing every gap.
            _triggerToTriggerAvg = ((_triggerToTriggerTime - _triggerToTriggerAvg) / ++_frameCount) + _triggerToTriggerAvg;
        }

        _beforeTriggerTime = System.currentTimeMillis();
    }

    public void onIterationStarted() {
        long currTime = System.currentTimeMillis();
        // Right after a reset _lastIterationTime is 0, so the first interval equals the current
        // epoch time in milliseconds.
        _iterationInterval = currTime - _lastIterationTime;
        _lastIterationTime = currTime;
    }

    public void reset() {
        _lastIterationTime = 0;
        _beforeTriggerTime = 0;
        _afterTriggerTime = 0;
        _iterationInterval = 0;
        _sdkIterationTime = 0;
        _fullIterationTime = 0;
        _triggerToTriggerTime = 0;
        _triggerToTriggerAvg = 0;
        _slidingWindowAvg = 0;
        _framesSlidingWindowArray = new ArrayList<>();
        _frameCount = 0;
    }

    /**
     * @return time in milliseconds at which the last trigger ended
     */
    public long getAfterTriggerTime() {
        return _afterTriggerTime;
    }

    /**
     * @return time in milliseconds at which the last trigger started
     */
    public long getBeforeTriggerTime() {
        return _beforeTriggerTime;
    }

    public int getFrameCount() {
        return _frameCount;
    }

    public long getFullIterationTime() {
        return _fullIterationTime;
    }

    /**
     * @return time in milliseconds between the last two iteration starts
     */
    public long getIterationInterval() {
        return _iterationInterval;
    }

    /**
     * @return elapsed time in milliseconds for trigger and GetXXX calls
     */
    public long getSdkIterationTime() {
        return _sdkIterationTime;
    }

    public double getSlidingWindowAvg() {
        return _slidingWindowAvg;
    }

    public double getTriggerToTriggerAvg() {
        return _triggerToTriggerAvg;
    }

    public long getTriggerToTriggerTime() {
        return _triggerToTriggerTime;
    }
}
