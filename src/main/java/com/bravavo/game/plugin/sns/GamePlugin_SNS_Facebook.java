/*
 * Connects the game to Facebook through the Session-based SDK. The GameActivity forwards its
 * lifecycle calls here, and they are passed on to a UiLifecycleHelper so a saved session is
 * restored and login results arrive. doAction maps IActionTag_SNS integers to login, logout,
 * friend queries and invitations. Once a session opens while the activity is resumed,
 * onSessionStateChange fetches the user, game friends and invitable friends asynchronously. Each
 * result goes back to the game as a string under a numeric code through
 * GameActivity.postUIMsgFromJava.
 */
package com.bravavo.game.plugin.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.bravavo.game.GameActivity;
import com.bravavo.game.helper.Helper;
import com.bravavo.game.plugin.IGamePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GamePlugin_SNS_Facebook implements IGamePlugin , IAction_SNS_Share,
		IAction_SNS_LoginAndLogout {

	public static final String TAG = "sns_facebook";
	private boolean m_bIsDebugMode = false;
	/**
	 * Set by every lifecycle hook except doDestroy, which clears it; login and the invite dialog
	 * use this stored activity, not their own argument.
	 */
	private Activity _activity = null;
	private UiLifecycleHelper uiHelper = null;
	/**
	 * Set by doResume and cleared by doPause; onSessionStateChange ignores every state change that
	 * arrives while this is false.
	 */
	private boolean isResumed = false;

	@Override
	public boolean doCreate(GameActivity act, Bundle savedInstanceState) {
		// Activates app event logging with the application id returned by Helper.getMetaData for
		// the key com.facebook.sdk.ApplicationId.
		AppEventsLogger.activateApp(act,
				Helper.getMetaData(act, "com.facebook.sdk.ApplicationId"));
		this._activity = act;

		// The helper must exist before onCreate receives savedInstanceState so that a saved
		// session can be restored. All status changes go to sessionStatusCallback.
		uiHelper = new UiLifecycleHelper(act, sessionStatusCallback);
		uiHelper.onCreate(savedInstanceState);
		return false;
	}

	@Override
	public void doDestroy(GameActivity act) {
		if (uiHelper != null) {
			uiHelper.onDestroy();
			// Nulling the helper makes the null checks in the later hooks skip it after
			// destruction.
			uiHelper = null;
		}
		this._activity = null;
	}

	@Override
	public void doStart(GameActivity act) {

		this._activity = act;

	}

	@Override
	public void doStop(GameActivity act) {
		this._activity = act;
		if (uiHelper != null) {
			uiHelper.onStop();
		}
	}

	@Override
	public void doResume(GameActivity act) {

		isResumed = true;
		this._activity = act;

		if (uiHelper != null) {
			Log.e(TAG, "doResume");
			uiHelper.onResume();
		}
	}

	@Override
	public void doPause(GameActivity act) {
		isResumed = false;
		this._activity = act;

		if (uiHelper != null) {
			Log.e(TAG, "doPause");
			uiHelper.onPause();
		}
	}

	@Override
	public void doSaveInstanceState(GameActivity act, Bundle outState) {
		this._activity = act;
		if (uiHelper != null) {
			uiHelper.onSaveInstanceState(outState);
		}
	}

	@Override
	public boolean doActivityResult(GameActivity act, int requestCode,
			int resultCode, Intent data) {
		Log.e(TAG, "doActivityResult");
		this._activity = act;
		Log.e(TAG, "doActivityResult: " + requestCode + "," + resultCode);
		Log.e(TAG, "Session.getActiveSession(): " + Session.getActiveSession());
		if (uiHelper != null) {
			FacebookDialog.Callback callback = null;
			uiHelper.onActivityResult(requestCode, resultCode, data, callback);
		}
		// The active session receives the result too, whether or not the helper exists.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(act, requestCode,
					resultCode, data);

		// Returns false even after the helper or session has processed the result.
		return false;
	}

	@Override
	public String getPluginClass() {
		return TAG;
	}

	@Override
	public void doAction(GameActivity act, int actTag, String actMsg) {
		switch (actTag) {
		// TAG_ISLOGIN and TAG_SHARE do nothing here; the share method is empty as well.
		case IActionTag_SNS.TAG_ISLOGIN:
			break;
		case IActionTag_SNS.TAG_LOGIN:
			this.login(act);
			break;
		case IActionTag_SNS.TAG_LOGOUT:
			this.logout(act);
			break;
		case IActionTag_SNS.TAG_SHARE:
			break;
		case IActionTag_SNS.TAG_GETFRIEND:
			// Friend queries run only when the active session is open; otherwise the tag is
			// dropped and no message is sent back.
			if (isLogin()) {
				getGameFriends(Session.getActiveSession());
			}
			break;
		case IActionTag_SNS.TAG_GETCANINVITEFRIEND:
			if (isLogin()) {
				getCanInviteFriends(Session.getActiveSession());
			}
			break;
		case IActionTag_SNS.TAG_INVITEFRIEND:
			if (isLogin()) {
				// actMsg holds one recipient id or a comma-separated list, e.g. "12,34" gives
				// index 2 and single=false, so the ids go out as suggestions; "12" gives -1 and
				// single=true, a direct recipient. A leading comma, at index 0, also counts as
				// single.
				int i = actMsg.indexOf(",");
				boolean single = i > 0 ? false : true;
				inviteFriendsTogame(Session.getActiveSession(), actMsg, single);
			}
			break;
		}
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		m_bIsDebugMode = isDebug;
	}

	/**
	 * One callback is shared by the UiLifecycleHelper and every open request, so both restored and
	 * newly opened sessions reach onSessionStateChange.
	 */
	private Session.StatusCallback sessionStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception ex) {
			Log.e(TAG, "login call: " + ex);
			onSessionStateChange(session, state, ex);
		}
	};

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		Log.e(TAG, "onSessionStateChange: " + state.toString());
		if (isResumed) {
			if (state.isOpened()) {
				// Code 32 carries login state, "1" on open and "0" on close; an open session then
				// triggers three queries that reply under codes 33, 35 and 36.
				GameActivity.postUIMsgFromJava("32", "1");
				getUserInfo(session);
				getGameFriends(session);
				getCanInviteFriends(session);
			} else if (state.isClosed()) {
				GameActivity.postUIMsgFromJava("32", "0");
			}
		}
	}

	@Override
	public void login(Activity act) {
		// A new session is opened only when none is open, and it is opened on the stored
		// _activity.
		if (false == isLogin()) {
			Log.e(TAG, " session.login");
			ArrayList<String> permissions = new ArrayList<String>(Arrays.asList(
					"email", "user_birthday", "public_profile", "user_friends"));
			openActiveSession(_activity, true, permissions, sessionStatusCallback);
		}
	}

	/**
	 * Builds a fresh session and, if it loaded a cached token or login UI is allowed, makes it the
	 * active session and opens it for read with the given permissions and callback. Otherwise it
	 * returns null and leaves the active session unchanged. login passes true, so that path always
	 * opens.
	 */
	private static Session openActiveSession(Activity activity,
			boolean allowLoginUI, ArrayList<String> permissions,
			Session.StatusCallback callback) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity)
				.setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;
	}

	@Override
	public void logout(Activity act) {
		if (isLogin()) {
			Session session = Session.getActiveSession();
			if (session != null) {
				// Closing and clearing the cached token means the next login cannot restore this
				// session from that token; the status callback then sees a closed state.
				session.closeAndClearTokenInformation();
			}
		}
	}

	@Override
	public boolean isLogin() {
		boolean isLogin = false;
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			isLogin = true;
		}
		if (session != null) {
			Log.e(TAG, " session.isOpened() " + session.isOpened());
		}
		Log.e(TAG, " isLogin() " + isLogin);
		return isLogin;
	}

	@Override
	public void share(Activity act, Item_SNS_Share item) {
	}

	/* User Info */
	private GraphUser user;

	public void getUserInfo(final Session session) {

		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser guser, Response response) {
						// A reply for a session that is no longer active, or one without a user,
						// is reported as "0".
						if (session == Session.getActiveSession() && guser != null) {

							FriendModel userTemp = new FriendModel(guser);

							String strMsg = new String();
							String strMsgPer = "@_@";
							strMsg += userTemp.getId();
							strMsg += strMsgPer + userTemp.getName();
							strMsg += strMsgPer + userTemp.getPicture();
							GameActivity.postUIMsgFromJava("33", strMsg);
						} else {
							if (response.getError() != null) {
							}
							GameActivity.postUIMsgFromJava("33", "0");
						}
					}
				});
		request.executeAsync();
	}

	/* Game Friends */
	List<FriendModel> m_vFriendModel = new ArrayList<FriendModel>();

	public void getGameFriends(Session session) {
		Log.e(TAG, " getFriends " + session.isOpened());
		Request request = Request.newMyFriendsRequest(session,
				new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> gfriends,
							Response response) {
						if (gfriends != null) {
							m_vFriendModel.clear();
							for (GraphUser user : gfriends) {
								FriendModel newFriend = new FriendModel(user);
								m_vFriendModel.add(newFriend);
							}

							String strMsg = new String();
							String strMsgPer = "";
							for (FriendModel friend : m_vFriendModel) {
								strMsg += strMsgPer + friend.getId();
								strMsgPer = "@_@";
								strMsg += strMsgPer + friend.getName();
								strMsg += strMsgPer + friend.getPicture();

							}
							Log.e(TAG, " getFriends:" + gfriends.size());
							Log.e(TAG, " getFriends onCompleted:" + strMsg);
							GameActivity.postUIMsgFromJava("35", strMsg);
						} else {
							// A null list sends "0", which differs from the empty string sent for
							// a list with no friends.
							GameActivity.postUIMsgFromJava("35", "0");
						}
					}
				});
		request.executeAsync();
	}

	/* Invite Friends */
	List<FriendModel> m_vCanInviteFriendModel = new ArrayList<FriendModel>();

	/**
	 * Follows the same flow as getGameFriends, but the results fill m_vCanInviteFriendModel and
	 * are reported under code 36.
	 */
	public void getCanInviteFriends(Session session) {
		Log.e(TAG, " getFriends " + session.isOpened());
		Request request = Request.newMyFriendsRequest(session,
				new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> gfriends,
							Response response) {
						if (gfriends != null) {
							m_vCanInviteFriendModel.clear();
							for (GraphUser user : gfriends) {
								FriendModel newFriend = new FriendModel(user);
								m_vCanInviteFriendModel.add(newFriend);
							}

							String strMsg = new String();
							String strMsgPer = "";
							for (FriendModel friend : m_vCanInviteFriendModel) {
								strMsg += strMsgPer + friend.getId();
								strMsgPer = "@_@";
								strMsg += strMsgPer + friend.getName();
								strMsg += strMsgPer + friend.getPicture();
							}
							Log.e(TAG, " getFriends:" + gfriends.size());
							Log.e(TAG, " getFriends onCompleted:" + strMsg);
							GameActivity.postUIMsgFromJava("36", strMsg);
						} else {
							GameActivity.postUIMsgFromJava("36", "0");
						}
					}
				});
		// Replaces the graph path set by newMyFriendsRequest; this must happen before executeAsync
		// for the request to target invitable friends.
		request.setGraphPath("me/invitable_friends");
		request.executeAsync();
	}

	/**
	 * Several ids are joined with commas and sent as suggestions, and a single id is sent as the
	 * direct recipient; an empty array does nothing.
	 */
	public void inviteFriendsTogame(Session session,
			String vFriendTokens[]) {
		if (vFriendTokens.length > 1) {
			inviteFriendsTogame(session, TextUtils.join(",", vFriendTokens),false);
		} else if (vFriendTokens.length == 1) {
			inviteFriendsTogame(session, vFriendTokens[0], true);
		}
	}

	public void inviteFriendsTogame(Session session, String FriendLists,
			boolean isAlone) {
		Bundle params = new Bundle();
		params.putString(
				"message",
				"Hey! I’m playing the Funny Farm Mania. It’s so much fun! Join me in the zombie war.");
		// A single recipient goes in "to", and a list goes in "suggestions" of the apprequests
		// dialog.
		if (isAlone)
			params.putString("to", FriendLists);
		else
			params.putString("suggestions", FriendLists);

		showInviteDialogWithoutNotificationBar("apprequests", params);
	}

	/**
	 * Builds a web dialog on _activity with the active session. An error sends code 37 "0", and a
	 * completion with values sends "1," followed by the Bundle's toString. A completion with
	 * neither an error nor values sends nothing.
	 */
	public void showInviteDialogWithoutNotificationBar(String action, Bundle params) {

		WebDialog dialog = new WebDialog.Builder(_activity, Session.getActiveSession(),
				action, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error != null) {
					Log.d(TAG, "invite friend false: " + error);
					GameActivity.postUIMsgFromJava("37","0");
				} else {
					if(values != null){
						Log.d(TAG, "invite friend true");
						Log.d(TAG, values.toString());
						
						GameActivity.postUIMsgFromJava("37","1,"+values.toString());
					}
				}
			}
		}).build();

		Window dialog_window = dialog.getWindow();
		// FLAG_FULLSCREEN hides the status bar while the dialog is shown.
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.show();
	}


};
