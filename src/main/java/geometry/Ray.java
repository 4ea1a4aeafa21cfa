/*
 * Ray with an origin and a normalized direction, compared by value; the no-argument constructor
 * leaves both vectors at their defaults without normalizing.
 */
package geometry;

import androidx.annotation.Nullable;

import math.Vector3;

import java.io.Serializable;

public final class Ray implements Serializable {

    private static final Vector3 zer = new Vector3();
    public final Vector3 origin = new Vector3();
    public final Vector3 direction = new Vector3();

    public Ray() {
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Requires the exact Ray class. Because the constructor normalizes, two rays with equal
        // origins built with directions (0,0,2) and (0,0,5) compare equal.
        if (this == o) {
            return true;
        } else if ((o == null || o.getClass() != Ray.class)) {
            return false;
        }
        Ray ray = (Ray) o;
        return (direction.equals(ray.direction) && origin.equals(ray.origin));
    }

    @Override
    public int hashCode() {
        // Combines the hashes as (73 + direction hash) * 73 + origin hash, using the same two
        // fields that equals compares.
        int result = 73 + direction.hashCode();
        result = 73 * result;
        result += origin.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ray [" + origin + ":" + direction + "]";
    }

    /**
     * Copies the arguments into this ray's own vectors, so later changes to the passed vectors do
     * not affect the ray.
     */
    public Ray(Vector3 origin, Vector3 direction) {
        this.origin.setFrom(origin);
        this.direction.set(direction.x, direction.y, direction.z);
        this.direction.normalize();
    }
}
