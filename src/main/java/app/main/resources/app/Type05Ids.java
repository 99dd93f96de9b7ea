/*
 * Holds seven int constants named by their hexadecimal value under the 0x7F05 prefix; for example
 * 0x7F050096 is 2131034112 plus 150.
 */
package app.main.resources.app;

public final class Type05Ids
{
	public static final int ID_7F050096 = 2131034262;
	public static final int ID_7F0500B2 = 2131034290;
	public static final int ID_7F05011D = 2131034397;
	public static final int ID_7F050136 = 2131034422;
	public static final int ID_7F05014D = 2131034445;
	public static final int ID_7F05014E = 2131034446;
	public static final int ID_7F050151 = 2131034449;
}
