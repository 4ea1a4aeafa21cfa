/*
 * Pairs gradient colours with their stop positions. Both arrays are kept as given, without
 * copying.
 */
package app.shape;

public final class GradientColor {
    public final float[] positions;
    public final int[] colors;

    public GradientColor(int[] colors, float[] positions) {
        this.positions = positions;
        this.colors = colors;
    }
}
