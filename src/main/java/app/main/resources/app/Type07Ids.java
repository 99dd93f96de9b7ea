/*
 * Holds eight int constants named after their hexadecimal values with prefix 0x7F07; 0x7F070087 is
 * 2131165184 plus 135, giving 2131165319.
 */
package app.main.resources.app;

public final class Type07Ids
{
	public static final int ID_7F070087 = 2131165319;
	public static final int ID_7F0700D1 = 2131165393;
	public static final int ID_7F0700D3 = 2131165395;
	public static final int ID_7F0700DB = 2131165403;
	public static final int ID_7F0700DC = 2131165404;
	public static final int ID_7F0700DE = 2131165406;
	public static final int ID_7F0700E0 = 2131165408;
	public static final int ID_7F0700E4 = 2131165412;
}
