/*
 * Implements the game's plugin lifecycle interface for payments with every hook left empty.
 * doCreate and doActivityResult return false, getPluginClass returns null, and doAction has no
 * effect for any tag. The only state change is setDebugMode storing its flag in m_bIsDebugMode.
 */
package com.bravavo.game.plugin.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravavo.game.GameActivity;
import com.bravavo.game.plugin.IGamePlugin;

public class GamePlugin_Pay implements IGamePlugin {

    public static final String TAG = "sns_googleplay";
    private boolean m_bIsDebugMode = false;
    private Activity _activity = null;

    @Override
    public boolean doCreate(GameActivity act, Bundle savedInstanceState) {
        return false;

    }

    @Override
    public void doDestroy(GameActivity act) {

    }

    @Override
    public void doStart(GameActivity act) {

    }

    @Override
    public void doStop(GameActivity act) {

    }

    @Override
    public void doResume(GameActivity act) {

    }

    @Override
    public void doPause(GameActivity act) {

    }

    @Override
    public void doSaveInstanceState(GameActivity act, Bundle outState) {

    }

    @Override
    public boolean doActivityResult(GameActivity act, int requestCode,
            int resultCode, Intent data) {
        // Returns false whatever request or result code arrives.
        return false;
    }

    @Override
    public String getPluginClass() {
        return null;
    }

    @Override
    public void doAction(GameActivity act, int actTag, String actMsg) {
        // Only the default branch exists, so every actTag, including the values in IActionTag_Pay,
        // falls through with no effect.
        switch (actTag) {
        default:
            break;
        }

    }

    @Override
    public void setDebugMode(boolean isDebug) {
        m_bIsDebugMode = isDebug;

    }

}
