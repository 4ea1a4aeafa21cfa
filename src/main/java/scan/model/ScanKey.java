/*
 * Key for a scan sample at a sector, ring, depth and angle, with ordering, equality and hashing.
 * Ordering compares the sample's primary and then secondary value, with a missing sample counting
 * as 0. It then compares sector and ring through PrefsUtil.encodeSector, and depth and angle
 * through PrefsUtil.encodeDepth. A zero field counts as 0 without being encoded.
 */
package scan.model;

import app.heap.PrefsUtil;
import scan.sample.ScanSample;

public final class ScanKey<T extends ScanSample> implements Comparable<ScanKey<T>> {
    public T item = null;
    public int sector;
    public int ring;
    public int depth;
    public int angle;

    public ScanKey() {
    }

    public ScanKey(int unused) {
    }

    @Override
    public final int compareTo(ScanKey<T> o) {
        if (o == this)
            return 0;

        int result = (item == null ? 0 : item.primary) - (o.item == null ? 0 : o.item.primary);
        if (result != 0)
            return result;

        result = (item == null ? 0 : item.secondary) - (o.item == null ? 0 : o.item.secondary);
        if (result != 0)
            return result;

        // Each field is compared only once the earlier ones tie, so two keys with the same sample
        // values and sector are ordered by their encoded rings.
        if (sector != o.sector)
            return (sector == 0 ? 0 : PrefsUtil.encodeSector(sector)) - (o.sector == 0 ? 0 : PrefsUtil.encodeSector(o.sector));

        if (ring != o.ring)
            return (ring == 0 ? 0 : PrefsUtil.encodeSector(ring)) - (o.ring == 0 ? 0 : PrefsUtil.encodeSector(o.ring));

        if (depth != o.depth)
            return (depth == 0 ? 0 : PrefsUtil.encodeDepth(depth)) - (o.depth == 0 ? 0 : PrefsUtil.encodeDepth(o.depth));

        if (angle != o.angle)
            return (angle == 0 ? 0 : PrefsUtil.encodeDepth(angle)) - (o.angle == 0 ? 0 : PrefsUtil.encodeDepth(o.angle));

        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;

        // The sample is matched by reference here, not by its primary and secondary values as in
        // compareTo.
        return (obj instanceof ScanKey)
                && ((ScanKey) obj).item == item
                && ((ScanKey) obj).sector == sector
                && ((ScanKey) obj).ring == ring
                && ((ScanKey) obj).depth == depth
                && ((ScanKey) obj).angle == angle;
    }

    @Override
    public final int hashCode() {
        // Each part is folded into a long using a multiplier of 811, and the result's high and low
        // 32 bits are XORed into the int. Equal keys share the same sample and fields, so they
        // always hash alike.
        long result = 811L * (811L * (item == null ? 0 : item.primary) + (item == null ? 0 : item.secondary));

        result = 811L * (result + (sector == 0 ? 0 : PrefsUtil.encodeSector(sector)));

        result = 811L * (result + (ring == 0 ? 0 : PrefsUtil.encodeSector(ring)));

        result = 811L * (result + (depth == 0 ? 0 : PrefsUtil.encodeDepth(depth)));

        result += angle == 0 ? 0 : PrefsUtil.encodeDepth(angle);

        return (int) (result ^ (result >> 32));
    }
}
