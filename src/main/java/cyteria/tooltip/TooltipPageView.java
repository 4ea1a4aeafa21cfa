/*
 * Read-only settings and button actions the page fragment needs from its presenter;
 * TooltipPagePresenter implements it.
 */
package cyteria.tooltip;

import androidx.annotation.Nullable;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;

import app.base.MvpView;
import app.base.Presenter;
import app.scan.ScanMode2;

public interface TooltipPageView extends Presenter<MvpView> {
    ScanMode2 getScanType();

    @Nullable
    WallTypes getWallType();

    boolean isFirstPage();

    void openTutorials();

    void startScan();

    boolean isWallTypeSelected();

    int getVideoResId();
}
