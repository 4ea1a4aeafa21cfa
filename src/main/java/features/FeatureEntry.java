package features;

import com.google.gson.annotations.SerializedName;

/**
 * One allowed feature, known by its name ("level", "lath_and_plaster").
 */
public class FeatureEntry {
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
