/*
 * Integer tags that GamePlugin_SNS_Facebook.doAction switches on to pick an operation; here login
 * is 1, unlike IActionTag_Pay where it is 0.
 */
package com.bravavo.game.plugin.sns;

public interface IActionTag_SNS {

	public static final String TAG_LOG = "sns";

	public static final int TAG_ISLOGIN = 0;
	public static final int TAG_LOGIN = 1;
	public static final int TAG_LOGOUT = 2;
	public static final int TAG_SHARE = 3;
	public static final int TAG_GETFRIEND = 4;
	public static final int TAG_GETCANINVITEFRIEND = 5;
	public static final int TAG_INVITEFRIEND = 6;
}
