/*
 * Mutable path data: a start point, a list of cubic curves, and whether the path closes. toString
 * reports the curve count and the closed flag.
 */
package app.shape;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import app.curve.CubicCurveData;

public final class ShapeData {
    public PointF initialPoint;
    public final ArrayList curves;
    public boolean closed;

    public ShapeData(PointF initialPoint, boolean closed, List<CubicCurveData> list) {
        this.initialPoint = initialPoint;
        this.closed = closed;
        // Copies the caller's list, so later changes to that list do not affect this shape.
        this.curves = new ArrayList(list);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ShapeData{numCurves=");
        stringBuilder.append(this.curves.size());
        stringBuilder.append("closed=");
        stringBuilder.append(this.closed);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * Empty shape with no curves, a null start point and closed set to false.
     */
    public ShapeData() {
        this.curves = new ArrayList();
    }
}
