/*
 * Defines int constants under the prefix 0x7F08 whose names give each value in hexadecimal,
 * ordered upward so any value can be checked by converting its name. The fields are compile-time
 * constants, so javac copies them into callers. A value changed here reaches other classes only
 * when they are recompiled.
 */
package app.main.resources.app;

public final class Type08Ids
{
	/**
	 * The base 0x7F080000 is 2131230720, and 0x89, which is 137, brings this entry to 2131230857.
	 */
	public static final int ID_7F080089 = 2131230857;
	public static final int ID_7F08009C = 2131230876;
	public static final int ID_7F0800A3 = 2131230883;
	public static final int ID_7F0800BB = 2131230907;
	public static final int ID_7F0800BC = 2131230908;
	/**
	 * 0x13F is 319 above the base, giving 2131231039; the next entry, at 0x140, is one higher.
	 */
	public static final int ID_7F08013F = 2131231039;
	public static final int ID_7F080140 = 2131231040;
	public static final int ID_7F080141 = 2131231041;
	public static final int ID_7F080143 = 2131231043;
	public static final int ID_7F080144 = 2131231044;
	public static final int ID_7F080146 = 2131231046;
	public static final int ID_7F080147 = 2131231047;
	public static final int ID_7F080149 = 2131231049;
	public static final int ID_7F080151 = 2131231057;
	public static final int ID_7F080155 = 2131231061;
	public static final int ID_7F080157 = 2131231063;
	public static final int ID_7F080158 = 2131231064;
	public static final int ID_7F080159 = 2131231065;
	public static final int ID_7F08015A = 2131231066;
	public static final int ID_7F08015C = 2131231068;
	public static final int ID_7F08015D = 2131231069;
	public static final int ID_7F08015E = 2131231070;
	public static final int ID_7F08015F = 2131231071;
	public static final int ID_7F080160 = 2131231072;
	public static final int ID_7F080161 = 2131231073;
	public static final int ID_7F080164 = 2131231076;
	public static final int ID_7F080165 = 2131231077;
	public static final int ID_7F080166 = 2131231078;
	public static final int ID_7F080167 = 2131231079;
	public static final int ID_7F08016B = 2131231083;
	public static final int ID_7F08016D = 2131231085;
	public static final int ID_7F080171 = 2131231089;
	public static final int ID_7F080172 = 2131231090;
	public static final int ID_7F080175 = 2131231093;
	public static final int ID_7F080176 = 2131231094;
	public static final int ID_7F080177 = 2131231095;
	public static final int ID_7F080178 = 2131231096;
	/**
	 * A wider gap starts here: 0x1AE is 430, so the value is 2131231150, fifty-four above the
	 * preceding 0x178 entry.
	 */
	public static final int ID_7F0801AE = 2131231150;
	public static final int ID_7F0801C9 = 2131231177;
	public static final int ID_7F0801D5 = 2131231189;
	public static final int ID_7F0801D6 = 2131231190;
	public static final int ID_7F080211 = 2131231249;
	public static final int ID_7F080213 = 2131231251;
	public static final int ID_7F080214 = 2131231252;
	public static final int ID_7F080215 = 2131231253;
	public static final int ID_7F080216 = 2131231254;
	public static final int ID_7F080217 = 2131231255;
	/**
	 * The last entry, 0x218 or 536 above the base, equals 2131231256 and remains a positive int.
	 */
	public static final int ID_7F080218 = 2131231256;
}
