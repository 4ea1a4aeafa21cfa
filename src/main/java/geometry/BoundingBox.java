/*
 * Axis-aligned box kept as min and max corners plus a derived center and extent. The constructor
 * and include both go through setBounds, which recomputes center and extent from the corners.
 */
package geometry;

import math.Vector3;

import java.io.Serializable;

public final class BoundingBox implements Serializable {

    private static final Vector3 zer = new Vector3();
    public final Vector3 min = new Vector3();
    public final Vector3 max = new Vector3();
    public final Vector3 center = new Vector3();
    public final Vector3 extent = new Vector3();

    /**
     * Starts as a degenerate box at the origin, so include grows it from (0,0,0) unless reset is
     * called first.
     */
    public BoundingBox() {
        min.set(0, 0, 0);
        max.set(0, 0, 0);
        setBounds(min, max);
    }

    public static float min(float i, float j) {
        return i > j ? j : i;
    }

    /**
     * Grows the box to cover p; for example, the default box with p = (3,-1,2) becomes min
     * (0,-1,0) and max (3,0,2).
     */
    public void include(Vector3 p) {
        min.set(min(min.x, p.x), min(min.y, p.y), min(min.z, p.z));
        max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
        setBounds(min, max);
    }

    public void reset() {
        // Infinite corners make the next include adopt its point as both corners; center and
        // extent stay zero until then.
        min.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        max.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        center.set(0, 0, 0);
        extent.set(0, 0, 0);
    }

    public void setBounds(Vector3 p1, Vector3 p2) {
        // Sorts each axis separately, so any two opposite corners work: p1 (2,0,5) and p2 (-2,4,1)
        // give min (-2,0,1), max (2,4,5), center (0,2,3) and extent (4,4,4), which is the full
        // size rather than half.
        min.set(p1.x < p2.x ? p1.x : p2.x, p1.y < p2.y ? p1.y : p2.y, p1.z < p2.z ? p1.z : p2.z);
        max.set(p1.x > p2.x ? p1.x : p2.x, p1.y > p2.y ? p1.y : p2.y, p1.z > p2.z ? p1.z : p2.z);
        center.setFrom(min);
        center.set(center.x + max.x, center.y + max.y, center.z + max.z);
        center.scale( 0.5f);
        extent.setFrom(max);
        extent.sub(min);
    }

    @Override
    public String toString() {
        return "[" + min + "|" + max + "]";
    }
}
