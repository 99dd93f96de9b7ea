/*
 * Defines twenty int constants in a final class with no other members, ascending from 2131427328
 * to 2131427460.
 */
package app.ids;

public final class ResourceIdsSetC {
  public static final int resourceId01 = 2131427328;
  public static final int resourceId02 = 2131427330;
  public static final int resourceId03 = 2131427331;
  public static final int resourceId04 = 2131427333;
  public static final int resourceId05 = 2131427339;
  public static final int resourceId06 = 2131427340;
  public static final int resourceId07 = 2131427341;
  public static final int resourceId08 = 2131427342;
  public static final int resourceId09 = 2131427343;
  public static final int resourceId10 = 2131427344;
  public static final int resourceId11 = 2131427345;
  public static final int resourceId12 = 2131427346;
  public static final int resourceId13 = 2131427347;
  public static final int resourceId14 = 2131427349;
  public static final int resourceId15 = 2131427350;
  public static final int resourceId16 = 2131427351;
  public static final int resourceId17 = 2131427352;
  public static final int resourceId18 = 2131427353;
  public static final int resourceId19 = 2131427355;
  /**
   * resourceId20 breaks the near-consecutive run: it sits 105 above resourceId19 (2131427355),
   * while every earlier step is between one and six.
   */
  public static final int resourceId20 = 2131427460;
}
