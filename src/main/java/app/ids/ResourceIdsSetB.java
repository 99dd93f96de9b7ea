/*
 * Declares forty-two int constants in the same shape as the other classes here: a final class with
 * only static final fields, read directly by callers. Values climb strictly from 2131230787 to
 * 2131231266. Every one lies above all of ResourceIdsSetA's values and below all of
 * ResourceIdsSetC's, so no number is shared with either neighbouring class.
 */
package app.ids;

public final class ResourceIdsSetB {
  public static final int resourceId01 = 2131230787;
  public static final int resourceId02 = 2131230788;
  public static final int resourceId03 = 2131230789;
  public static final int resourceId04 = 2131230792;
  public static final int resourceId05 = 2131230793;
  public static final int resourceId06 = 2131230795;
  public static final int resourceId07 = 2131230799;
  public static final int resourceId08 = 2131230801;
  public static final int resourceId09 = 2131230802;
  public static final int resourceId10 = 2131230813;
  /**
   * Gaps widen in this stretch: resourceId10 is 2131230813 but resourceId11 is 2131230854,
   * forty-one higher. The ascending order is kept by the listing alone, and nothing in the code
   * checks it or guards against a repeated value.
   */
  public static final int resourceId11 = 2131230854;
  public static final int resourceId12 = 2131230886;
  public static final int resourceId13 = 2131230887;
  public static final int resourceId14 = 2131230894;
  public static final int resourceId15 = 2131230895;
  public static final int resourceId16 = 2131230901;
  public static final int resourceId17 = 2131230931;
  public static final int resourceId18 = 2131230963;
  public static final int resourceId19 = 2131231058;
  public static final int resourceId20 = 2131231122;
  public static final int resourceId21 = 2131231159;
  public static final int resourceId22 = 2131231160;
  public static final int resourceId23 = 2131231161;
  public static final int resourceId24 = 2131231165;
  public static final int resourceId25 = 2131231166;
  public static final int resourceId26 = 2131231167;
  public static final int resourceId27 = 2131231168;
  public static final int resourceId28 = 2131231169;
  public static final int resourceId29 = 2131231170;
  public static final int resourceId30 = 2131231171;
  public static final int resourceId31 = 2131231172;
  public static final int resourceId32 = 2131231181;
  public static final int resourceId33 = 2131231194;
  public static final int resourceId34 = 2131231198;
  public static final int resourceId35 = 2131231215;
  public static final int resourceId36 = 2131231216;
  public static final int resourceId37 = 2131231244;
  public static final int resourceId38 = 2131231245;
  public static final int resourceId39 = 2131231258;
  public static final int resourceId40 = 2131231259;
  public static final int resourceId41 = 2131231260;
  public static final int resourceId42 = 2131231266;
}
