/*
 * Immutable holder for point rendering settings, with value-based equality, hashing and a readable
 * string form.
 */
package render.task;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RendererParams {
    public final float   pointDist;
    public final float   pointSize;
    public final int     pointDropPercentage;
    public final boolean enableRawDataRand;
    public final boolean enableInterpolation;
    public final boolean isDebugRawData;

    public RendererParams(float pointDist, float pointSize, int pointDropPercentage, boolean enableRawDataRand, boolean enableInterpolation, boolean isDebugRawData) {
        this.pointDist           = pointDist;
        this.pointSize           = pointSize;
        this.pointDropPercentage = pointDropPercentage;
        this.enableRawDataRand   = enableRawDataRand;
        this.enableInterpolation = enableInterpolation;
        this.isDebugRawData      = isDebugRawData;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (this == other) return true;
        // Null and any object that is not a RendererParams are unequal.
        if ((other instanceof RendererParams) == false) return false;

        RendererParams params = (RendererParams) other;

        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f. This matches
        // the floatToIntBits hashing below, so equal objects always hash alike.
        if (Float.compare(pointDist, params.pointDist) != 0) return false;
        if (Float.compare(pointSize, params.pointSize) != 0) return false;
        if (pointDropPercentage != params.pointDropPercentage) return false;
        if (enableRawDataRand != params.enableRawDataRand) return false;
        if (enableInterpolation != params.enableInterpolation) return false;
        if (isDebugRawData != params.isDebugRawData) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier fold: each field's hash is added to 31 times the running total. Example:
        // with pointDist and pointSize both 0.0f, both bit patterns are 0, so the result stays 0
        // for two steps and then equals pointDropPercentage.
        int result = Float.floatToIntBits(pointDist);
        result = 31 * result + Float.floatToIntBits(pointSize);
        result = 31 * result + Integer.hashCode(pointDropPercentage);
        result = 31 * result + Boolean.hashCode(enableRawDataRand);
        result = 31 * result + Boolean.hashCode(enableInterpolation);
        result = 31 * result + Boolean.hashCode(isDebugRawData);

        return result;
    }

    @Override
    @NotNull
    public final String toString() {
        // Produces, for example, RendererParams(pointDist=1.0, pointSize=2.0,
        // pointDropPercentage=10, enableRawDataRand=false, enableInterpolation=true,
        // isDebugRawData=false).
        StringBuilder result = new StringBuilder();
        result.append("RendererParams").append('(');
        result.append("pointDist=").append(pointDist).append(", ");
        result.append("pointSize=").append(pointSize).append(", ");
        result.append("pointDropPercentage=").append(pointDropPercentage).append(", ");
        result.append("enableRawDataRand=").append(enableRawDataRand).append(", ");
        result.append("enableInterpolation=").append(enableInterpolation).append(", ");
        result.append("isDebugRawData=").append(isDebugRawData).append(')');

        return result.toString();
    }

}
