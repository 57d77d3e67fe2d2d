/*
 * Contract each plugin implements so GamePluginMgr can forward lifecycle events, activity results
 * and targeted actions to it. getPluginClass supplies the name that postAction matches against,
 * and returning true from doActivityResult claims the result.
 */
package com.bravavo.game.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.bravavo.game.GameActivity;

public interface IGamePlugin
{
	String getPluginClass();
	void   setDebugMode(boolean isDebug);
	boolean doCreate(GameActivity act, Bundle savedInstanceState);
	void doDestroy(GameActivity act);
	void doStart(GameActivity act);
	void doStop(GameActivity act);
	void doResume(GameActivity act);
	void doPause(GameActivity act);
	void doAction(GameActivity act, int actTag, String actMsg);
	void doSaveInstanceState(GameActivity act, Bundle savedInstanceState);
	boolean doActivityResult(GameActivity act, int requestCode,  int resultCode, Intent data);
}
