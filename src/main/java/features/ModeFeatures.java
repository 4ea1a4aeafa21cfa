package features;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The features a device (by serial number) is allowed, as the features endpoint returns them and
 * as they are cached per user (PREFS_ALLOWED_FEATURES_CACHE).
 */
public class ModeFeatures {
    @SerializedName("features")
    private List<FeatureEntry> features;

    public List<FeatureEntry> getFeatures() {
        return features;
    }
}
