/*
 * Holds four fixed int arrays of Android attribute ids; code reading styled attributes by position
 * depends on the order of entries in each array.
 */
package app.res;

/**
 * Styleable attribute id arrays.
 */
public final class ResAttr {
  public static final int[] sliderAttrs = new int[] { 2130968644, 2130969293, 2130969294 };

  public static final int[] buttonAttrs = new int[] { 2130969441, 2130969442, 2130969443 };

  public static final int[] levelAttrs = new int[] { 16843039, 2130968608, 2130968621, 2130968643, 2130968647, 2130968648, 2130968878, 2130969181 };

  public static final int[] gaugeAttrs = new int[] { 2130968638, 2130969473 };
}
