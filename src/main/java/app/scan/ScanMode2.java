package app.scan;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanMode;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;

import app.overlay.BaseScreen;
import app.overlay.LevelView;
import app.overlay.PanScanScreen;
import app.overlay.ScanView;
import app.overlay.ScannerScreen;
import app.overlay.TargetView;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The scan modes of the scanner screen. The order is relied on: callers switch on the ordinal
 * (PIPES 0, JET 1, MIXED 2, KNOCK_KNOCK 3, RECORDING 4, LEVEL 5) and ScanSettings stores it.
 * Each mode has a label, a menu icon, the wall types it supports and the device scan mode its
 * configuration is read from. LEVEL uses the phone's tilt sensor, not a device scan.
 */
public enum ScanMode2 {
    PIPES(R.string.scanner_pipes, R.drawable.menu_item_images, ScanMode.INWALL_TARGETS,
            EnumSet.of(WallTypes.DRY_WALL, WallTypes.CONCRETE), ScannerScreen.class),
    JET(R.string.scanner_jet, R.drawable.menu_item_expert, ScanMode.RAW2D,
            EnumSet.of(WallTypes.DRY_WALL, WallTypes.CONCRETE, WallTypes.LATH_AND_PLASTER), ScanView.class),
    MIXED(R.string.scanner_mixed, R.drawable.menu_item_expert, ScanMode.INWALL_TARGETS,
            EnumSet.of(WallTypes.DRY_WALL, WallTypes.CONCRETE), TargetView.class),
    /**
     * Pan sweeps do not allow concrete walls.
     */
    KNOCK_KNOCK(R.string.scanner_pan, R.drawable.menu_item_pan, ScanMode.KNOCK_KNOCK,
            EnumSet.of(WallTypes.DRY_WALL, WallTypes.LATH_AND_PLASTER), PanScanScreen.class),
    RECORDING(R.string.scanner_recording, R.drawable.menu_item_recording, ScanMode.RECORDING,
            EnumSet.of(WallTypes.DRY_WALL, WallTypes.CONCRETE, WallTypes.LATH_AND_PLASTER), ScanView.class),
    LEVEL(R.string.scanner_level, R.drawable.menu_item_level, ScanMode.INWALL_TARGETS,
            EnumSet.of(WallTypes.DRY_WALL, WallTypes.CONCRETE, WallTypes.LATH_AND_PLASTER), LevelView.class);

    public final int nameResId;
    public final int iconRes;
    public final ScanMode mode;
    public final Set<WallTypes> wallTypes;
    /** The screen that draws this mode's results. */
    public final Class<? extends BaseScreen> rendererClass;

    ScanMode2(int nameResId, int iconRes, ScanMode mode, Set<WallTypes> wallTypes, Class<? extends BaseScreen> rendererClass) {
        this.nameResId = nameResId;
        this.iconRes = iconRes;
        this.mode = mode;
        this.wallTypes = Collections.unmodifiableSet(wallTypes);
        this.rendererClass = rendererClass;
    }

    /**
     * The device configuration for this mode on the given wall. Intensity (0-100) becomes the
     * starting threshold 100 - intensity; pan sweeps keep the table's threshold. Null when the
     * device table has no entry for the wall and mode.
     */
    public final ScanConfig createConfig(WallTypes walls, int intensity, int productId, int vendorId) {
        ScanConfig config = ScanConfig.getDefaultScanConfig(walls, mode, productId, vendorId);
        if (config != null && this != KNOCK_KNOCK) {
            config.setInitalThreshold(100.0 - intensity);
        }
        return config;
    }
}
