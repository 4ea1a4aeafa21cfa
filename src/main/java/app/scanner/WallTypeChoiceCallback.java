/*
 * Carries a ScanPresenter and a wall type for use as a tooltip page's scan-flow callback; it adds
 * no behaviour of its own.
 */
package app.scanner;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;

import cyteria.tooltip.TooltipPagePresenter;

public final class WallTypeChoiceCallback implements TooltipPagePresenter.ScanFlowCallback {

    public final ScanPresenter presenter;
    public final WallTypes wallType;

    public WallTypeChoiceCallback(ScanPresenter presenter, WallTypes wallType) {
        this.presenter = presenter;
        this.wallType = wallType;
    }

}
