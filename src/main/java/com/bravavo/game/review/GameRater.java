/*
 * Game plugin that starts the rating flow on each activity start. It recreates ReviewManager with
 * its built-in dialog, counts the launch, and when a prompt is due posts UI message "14" to the
 * game instead of showing a dialog itself. The player's answer comes back through doAction as a
 * numeric tag, which is forwarded to ReviewManager.onChoice.
 */
package com.bravavo.game.review;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravavo.game.GameActivity;
import com.bravavo.game.plugin.IGamePlugin;

public class GameRater implements IGamePlugin{
	public static final String TAG = "GameRater";
	@Override
	public boolean doCreate(GameActivity act, Bundle savedInstanceState) {
		return false;
	}

	@Override
	public void doDestroy(GameActivity act) {
		
	}

	@Override
	public void doStart(GameActivity act) {
		Log.i(TAG, "ReviewManager onStart");
		// Fixed to true, so only the due check runs here. The other branch shows RateDialog
		// through showReview and posts "18" on a positive answer.
		boolean isUserView = true;
		// Must come before startCheckReview and canShowReview, because getInstance returns null
		// until a manager has been created.
		ReviewManager.newInstance(act, isUserView);
		ReviewManager.getInstance().startCheckReview();
		if(isUserView){
			boolean isShow = ReviewManager.getInstance().canShowReview();
			Log.e("XXXXXX", isShow+"");
			if(isShow){
				GameActivity.postUIMsgFromJava("14", "");
			}
		}else{
			ReviewManager.getInstance().showReview(0, new ReviewListener() {
				@Override
				public void onPositive() {
					Log.i(TAG, "onPositive");
					GameActivity.postUIMsgFromJava("18", "");
				}
				@Override
				public void onNegative() {
					Log.i(TAG, "onNegative");
				}
			});
		}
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
	public boolean doActivityResult(GameActivity act, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void onResume(GameActivity act) {
	}

	public void onPause(GameActivity act) {
	}

	public void onDestory(GameActivity act) {
	}

	@Override
	public String getPluginClass() {
		return TAG;
	}

	@Override
	public void doAction(GameActivity act, int actTag, String actMsg) {
		// The null check covers an action arriving before doStart has created the manager. In that
		// case the choice is dropped.
		if(ReviewManager.getInstance()!=null) ReviewManager.getInstance().onChoice(act, actTag);
	}

	@Override
	public void setDebugMode(boolean isDebug) {
	}
}
