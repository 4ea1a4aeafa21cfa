package app.analytics;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;

public final class WallConfig {
    public String wallName;
    /**
     * The type of the wall
     */
    public String wallType;
    public String modeName;
    public String extra;
    /**
     * Flag indicating whether it is a lath & plaster wall
     */
    public boolean isLathAndPlaster;
    public Long timestamp;

    public WallConfig(){
    }

    /**
     * wallType must be non-null because equals is called on it.
     */
    public WallConfig(String wallName, String wallType, long timestamp) {
        this.wallName = wallName;
        this.wallType = wallType;
        this.extra = null;
        // Matches only when wallType equals the friendly name exactly.
        this.isLathAndPlaster = wallType.equals(WallTypes.LATH_AND_PLASTER.getFriendlyName());
        this.timestamp = timestamp;
    }
}
