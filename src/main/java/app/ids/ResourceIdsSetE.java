/*
 * Holds four ascending int constants, 2131755014 to 2131755507; the widest gap, 480, lies between
 * resourceId01 and resourceId02.
 */
package app.ids;

public final class ResourceIdsSetE {
  public static final int resourceId01 = 2131755014;
  public static final int resourceId02 = 2131755494;
  public static final int resourceId03 = 2131755506;
  public static final int resourceId04 = 2131755507;
}
