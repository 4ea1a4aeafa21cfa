package app.info;

import java.util.List;

/**
 * One scan result as the renderers take it: the raw image and the targets found in it.
 */
public final class CarrierInfo {
    public final Object rawResult;
    public final List targets;

    public CarrierInfo(Object rawResult, List targets) {
        this.rawResult = rawResult;
        this.targets = targets;
    }
}
