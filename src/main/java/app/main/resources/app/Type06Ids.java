/*
 * Lists int constants whose names are their values written in hexadecimal, all under the prefix
 * 0x7F06 and sorted upward with gaps between entries. Being constant expressions, they can serve
 * as case labels in a switch, and readers compile against the literal value rather than this
 * field. Renaming a field breaks callers at compile time, while changing a value leaves stale
 * copies in any class that is not recompiled.
 */
package app.main.resources.app;

public final class Type06Ids
{
	/**
	 * Base 0x7F060000 is 2131099648; adding 0x71, which is 113, yields 2131099761.
	 */
	public static final int ID_7F060071 = 2131099761;
	public static final int ID_7F060072 = 2131099762;
	public static final int ID_7F060073 = 2131099763;
	public static final int ID_7F060076 = 2131099766;
	public static final int ID_7F060078 = 2131099768;
	public static final int ID_7F060079 = 2131099769;
	public static final int ID_7F06007B = 2131099771;
	public static final int ID_7F06007C = 2131099772;
	public static final int ID_7F060080 = 2131099776;
	public static final int ID_7F060084 = 2131099780;
	public static final int ID_7F060085 = 2131099781;
	public static final int ID_7F06008A = 2131099786;
	public static final int ID_7F060098 = 2131099800;
	public static final int ID_7F060099 = 2131099801;
	public static final int ID_7F06009F = 2131099807;
	public static final int ID_7F0600C2 = 2131099842;
	public static final int ID_7F0600C3 = 2131099843;
	public static final int ID_7F0600C4 = 2131099844;
	public static final int ID_7F0600C9 = 2131099849;
	/**
	 * From 0x7F0600D0 through 0x7F0600D9 the low byte rises by one at each step, so the decimals
	 * run consecutively from 2131099856 to 2131099865.
	 */
	public static final int ID_7F0600D0 = 2131099856;
	public static final int ID_7F0600D1 = 2131099857;
	public static final int ID_7F0600D2 = 2131099858;
	public static final int ID_7F0600D3 = 2131099859;
	public static final int ID_7F0600D4 = 2131099860;
	public static final int ID_7F0600D5 = 2131099861;
	public static final int ID_7F0600D6 = 2131099862;
	public static final int ID_7F0600D7 = 2131099863;
	public static final int ID_7F0600D8 = 2131099864;
	public static final int ID_7F0600D9 = 2131099865;
	public static final int ID_7F0600DC = 2131099868;
	public static final int ID_7F0600DD = 2131099869;
	public static final int ID_7F0600E1 = 2131099873;
	public static final int ID_7F0600E2 = 2131099874;
	public static final int ID_7F0600E3 = 2131099875;
	public static final int ID_7F0600E4 = 2131099876;
	public static final int ID_7F0600E6 = 2131099878;
	public static final int ID_7F0600E7 = 2131099879;
	public static final int ID_7F0600E8 = 2131099880;
	public static final int ID_7F0600E9 = 2131099881;
	public static final int ID_7F0600ED = 2131099885;
	public static final int ID_7F0600EF = 2131099887;
	/**
	 * 0x10E is 270, so this entry is 2131099648 plus 270, or 2131099918; from here on the low part
	 * needs more than one byte.
	 */
	public static final int ID_7F06010E = 2131099918;
	public static final int ID_7F06010F = 2131099919;
	public static final int ID_7F060111 = 2131099921;
	public static final int ID_7F060115 = 2131099925;
	public static final int ID_7F060116 = 2131099926;
	public static final int ID_7F060117 = 2131099927;
	public static final int ID_7F060123 = 2131099939;
	public static final int ID_7F060124 = 2131099940;
	public static final int ID_7F060125 = 2131099941;
	public static final int ID_7F060126 = 2131099942;
	public static final int ID_7F060127 = 2131099943;
	public static final int ID_7F06013D = 2131099965;
	public static final int ID_7F06013E = 2131099966;
	public static final int ID_7F060140 = 2131099968;
	public static final int ID_7F06015F = 2131099999;
	/**
	 * 0x160 is 352, and 2131099648 plus 352 gives exactly 2131100000, so the decimal form steps
	 * from 2131099999 on the line above to a round number here.
	 */
	public static final int ID_7F060160 = 2131100000;
	public static final int ID_7F060161 = 2131100001;
	public static final int ID_7F06017E = 2131100030;
	public static final int ID_7F060181 = 2131100033;
	public static final int ID_7F06018D = 2131100045;
	public static final int ID_7F060192 = 2131100050;
	public static final int ID_7F060195 = 2131100053;
	public static final int ID_7F060196 = 2131100054;
	public static final int ID_7F060197 = 2131100055;
	/**
	 * The last entry, 0x198 or 408 above the base, equals 2131100056.
	 */
	public static final int ID_7F060198 = 2131100056;
}
