package app.scanner;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;

import app.modes.ArenaBounds;
import app.modes.BatchInfo;
import app.modes.ScanMode2;
import app.settings.prefs.DistanceUnit;

import java.util.HashSet;
import java.util.Set;

/**
 * Mutable scan settings holder that keeps the previous wall and target types beside the current
 * ones. Both sets start empty rather than null.
 */
public final class ScanConfig2 {
    public int scanCount;
    public boolean isRecording;
    public WallTypes previousWallType;
    public WallTypes wallType;
    public BatchInfo batchInfo;
    public DistanceUnit imagingOptions;
    public Set<ScanMode2> targetTypes;
    public Set<WallTypes> wallTypes;
    public ArenaBounds sensorConfig;
    public ScanMode2 previousTargetType;
    public ScanMode2 targetType;

    public ScanConfig2() {
        this.targetTypes = new HashSet<>();
        this.wallTypes = new HashSet<>();
    }
}
