/*
 * Collects targets from one in-wall imaging scan. The list stays null until addTarget or
 * setTargets is called, and the stored target count is kept apart from it.
 */
package com.ixlanor.ai.sdk.cyteria.scan.targets;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds Inwall Imaging scan targets
 *
 */
public class InwallImagingTargetResult {
    private int _numOfTargets;
    private List<InwallImagingTarget> _targets;

    /**
     * @param target add target point
     */
    public void addTarget(InwallImagingTarget target) {
        // Creates the list on first use, so getTargets returns null for a result that never had a
        // target.
        if (_targets == null) {
            _targets = new ArrayList<InwallImagingTarget>();
        }
        _targets.add(target);
    }

    public int getNumOfTargets() {
        return _numOfTargets;
    }

    public List<InwallImagingTarget> getTargets() {
        return _targets;
    }

    /**
     * Only stores the count; it is not checked against or kept in step with the size of the list.
     */
    public void setNumOfTargets(int numOfTargets) {
        _numOfTargets = numOfTargets;
    }

    public void setTargets(List<InwallImagingTarget> targets) {
        _targets = targets;
    }
}
