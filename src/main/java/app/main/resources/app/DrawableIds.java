/*
 * Holds fixed int identifiers whose names spell each value in hexadecimal; all share the top bytes
 * 0x7F02, so 0x7F020001 equals 2130837505.
 */
package app.main.resources.app;

public final class DrawableIds
{
	public static final int ID_7F020001 = 2130837505;
	public static final int ID_7F020002 = 2130837506;
	public static final int ID_7F020003 = 2130837507;
	public static final int ID_7F020004 = 2130837508;
	public static final int ID_7F020005 = 2130837509;
	public static final int ID_7F020006 = 2130837510;
	public static final int ID_7F020012 = 2130837522;
	public static final int ID_7F020013 = 2130837523;
}
