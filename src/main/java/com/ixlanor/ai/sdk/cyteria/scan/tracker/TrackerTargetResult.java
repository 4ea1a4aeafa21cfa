package com.ixlanor.ai.sdk.cyteria.scan.tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds tracker targets
 *
 */
public class TrackerTargetResult {
    /**
     * This count is independent of _targets, so callers must keep it in step with the list
     * themselves.
     */
    private int _numOfTargets;
    /**
     * The list is created eagerly and never replaced, so getTargets never returns null and
     * addTarget needs no null check.
     */
    private List<TrackerTarget> _targets = new ArrayList<TrackerTarget>();
    private boolean _isFalling;

    /**
     * @param target add target point of tracker scan
     */
    public void addTarget(TrackerTarget target) {
        _targets.add(target);
    }

    /**
     * @param targets set the targets' list of tracker scan
     */
    public void setTargets(List<TrackerTarget> targets) {
        // The elements are copied into the owned list rather than keeping the caller's list. A
        // null argument throws from addAll.
        _targets.clear();
        _targets.addAll(targets);
    }

    public int getNumOfTargets() {
        return _numOfTargets;
    }

    public List<TrackerTarget> getTargets() {
        return _targets;
    }

    public boolean isFalling() {
        return _isFalling;
    }

    public void setFalling(boolean isFalling) {
        _isFalling = isFalling;
    }

    public void setNumOfTargets(int numOfTargets) {
        _numOfTargets = numOfTargets;
    }
}
