package app.scanner;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ArenaDimensions;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ConnectionState;

import app.scan.ScanMode2;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;

import java.util.HashSet;
import java.util.Set;

/**
 * Mutable scan state holder that keeps the selected wall and mode types beside the current
 * ones. Both sets start empty rather than null.
 */
public final class ScanConfig2 {
    public int intensity;
    public boolean deviceConnected;
    public WallTypes selectedWallType;
    public WallTypes wallType;
    public ConnectionState connectionState;
    public Units units;
    public Set<ScanMode2> supportedModes;
    public Set<WallTypes> supportedWallTypes;
    public ArenaDimensions arena;
    public ScanMode2 selectedMode;
    public ScanMode2 scanMode;

    public ScanConfig2() {
        this.supportedModes = new HashSet<>();
        this.supportedWallTypes = new HashSet<>();
    }
}
