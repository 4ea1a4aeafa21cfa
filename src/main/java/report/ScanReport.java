/*
 * Gson holder for one scan report: each field is filled from the JSON key named in its
 * SerializedName annotation, for example "rename" into renameValue. All values are kept as
 * strings, and only comments, recording and rename have getters.
 */
package report;

import com.google.gson.annotations.SerializedName;

public final class ScanReport {
    @SerializedName("ArenaPhi")
    private String arenaPhi;
    @SerializedName("ArenaTheta")
    private String arenaTheta;
    @SerializedName("ArenaX")
    private String arenaX;
    @SerializedName("ArenaY")
    private String arenaY;
    @SerializedName("ArenaZ")
    private String arenaZ;
    @SerializedName("dielectricConstant")
    private String dielectricConstant;
    @SerializedName("rename")
    private String renameValue;
    @SerializedName("Comments")
    private String comments;
    @SerializedName("Recording")
    private String recording;

    public String getComments() {
        return comments;
    }

    public String getRecording() {
        return recording;
    }

    public String getRename() {
        return renameValue;
    }
}
