/*
 * Immutable pairing of an in-wall imaging target with an integer index.
 */
package app.scanner;

import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;

public final class TargetRequest {
    public final InwallImagingTarget target;
    public final int index;

    public TargetRequest(InwallImagingTarget target, int index) {
        this.target = target;
        this.index = index;
    }
}
