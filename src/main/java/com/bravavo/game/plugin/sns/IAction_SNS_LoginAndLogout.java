/*
 * Logs in, logs out and reports the login state for a social network, each action given the
 * activity to work from.
 */
package com.bravavo.game.plugin.sns;

import android.app.Activity;

public interface IAction_SNS_LoginAndLogout {
    /**
     * Implemented by GamePlugin_SNS_Facebook alongside share.
     */
    public void login(Activity act);

    public void logout(Activity act);

    public boolean isLogin();
}
