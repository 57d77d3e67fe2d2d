/*
 * Integer action tags for login, logout and share, plus a log tag string.
 */
package com.bravavo.game.plugin.pay;

public interface IActionTag_Pay {

	public static final String TAG_LOG = "sns";
	
	public static final int TAG_LOGIN = 0;
	public static final int TAG_LOGOUT = 1;
	public static final int TAG_SHARE = 2;
}
