/*
 * Holds compile-time int constants whose names are their own values in hexadecimal, each starting
 * with bytes 0x7F03 and listed in ascending order with gaps. Because they are static final
 * primitives set from literals, the compiler copies each value into any class that reads it.
 * Changing a number here therefore takes effect in those classes only after they are rebuilt.
 */
package app.main.resources.app;

public final class LayoutIds
{
	/**
	 * Worked example: 0x7F030000 is 2130903040, and adding 0x2E, which is 46, gives 2130903086.
	 */
	public static final int ID_7F03002E = 2130903086;
	public static final int ID_7F03003A = 2130903098;
	public static final int ID_7F030041 = 2130903105;
	public static final int ID_7F03006B = 2130903147;
	public static final int ID_7F03006D = 2130903149;
	public static final int ID_7F03009C = 2130903196;
	public static final int ID_7F0300A9 = 2130903209;
	public static final int ID_7F0300B8 = 2130903224;
	public static final int ID_7F0300DA = 2130903258;
	public static final int ID_7F0300DB = 2130903259;
	public static final int ID_7F0300E3 = 2130903267;
	public static final int ID_7F0300E4 = 2130903268;
	public static final int ID_7F0300E7 = 2130903271;
	public static final int ID_7F0300EB = 2130903275;
	public static final int ID_7F030155 = 2130903381;
	public static final int ID_7F030157 = 2130903383;
	public static final int ID_7F030158 = 2130903384;
	public static final int ID_7F0301E0 = 2130903520;
	public static final int ID_7F03024F = 2130903631;
	public static final int ID_7F030262 = 2130903650;
	public static final int ID_7F030267 = 2130903655;
	public static final int ID_7F030268 = 2130903656;
	public static final int ID_7F030274 = 2130903668;
	public static final int ID_7F030277 = 2130903671;
	public static final int ID_7F030279 = 2130903673;
	public static final int ID_7F03027A = 2130903674;
	public static final int ID_7F0302BD = 2130903741;
	public static final int ID_7F030303 = 2130903811;
	public static final int ID_7F030355 = 2130903893;
	public static final int ID_7F030356 = 2130903894;
	public static final int ID_7F030357 = 2130903895;
	public static final int ID_7F030358 = 2130903896;
	public static final int ID_7F030359 = 2130903897;
	public static final int ID_7F030370 = 2130903920;
	public static final int ID_7F03039F = 2130903967;
	public static final int ID_7F0303B4 = 2130903988;
	public static final int ID_7F0303BF = 2130903999;
	/**
	 * The largest entry, 0x3E0 or 992 above the same base, gives 2130904032; every value stays
	 * positive because the top byte 0x7F is below 0x80.
	 */
	public static final int ID_7F0303E0 = 2130904032;
}
