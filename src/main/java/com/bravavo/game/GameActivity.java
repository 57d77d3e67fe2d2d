/*
 * Runs the game's single screen. onCreate shows the subclass's logo image, registers two plugins
 * with a GamePluginMgr, sets up the GamePay instance and starts the native engine. Later lifecycle
 * callbacks and activity results are passed on to the pay object and the plugin manager. The
 * static field s_current links the static entries, which native code calls, to the live activity.
 * Entries that act on the UI are posted to its UI thread, while the string queries run on the
 * caller's thread. onCreate must run before the other callbacks, because they use pluginMgr and
 * pay without null checks.
 */
package com.bravavo.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bravavo.game.engine.GameEngine;
import com.bravavo.game.helper.Helper;
import com.bravavo.game.plugin.GamePluginMgr;
import com.bravavo.game.plugin.sns.GamePlugin_SNS_Facebook;
import com.bravavo.game.review.GameRater;

/**
 * The game's activity: shows the logo while the native engine loads, hands the lifecycle to the
 * plugins, and holds the static entries that the engine calls over JNI.
 */
public abstract class GameActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at the activity being
     * destroyed. A newer activity created before the old one is destroyed therefore keeps its
     * place.
     */
    private static GameActivity s_current = null;
    private GamePluginMgr pluginMgr = null;
    private GamePay pay = null;

    public abstract void notify_msg(Activity act, String Id, String body, long seconds, String actionType);

    public abstract void notify_msg_removeAll(Activity act);

    protected abstract ImageView getLoadLogoImg();

    /** Hands a message to the native engine. */
    public static void postUIMsgFromJava(String msgId, String msg) {
        GameEngine.postUIMsgFromJava(msgId, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else in onCreate, so entries reached during the rest of setup, such
        // as from GameEngine.start, already find this activity.
        s_current = this;
        setContentView(getLoadLogoImg());
        pluginMgr = new GamePluginMgr();
        pluginMgr.register(new GamePlugin_SNS_Facebook());
        pluginMgr.register(new GameRater());
        // Both plugins are registered first, so each of them receives the create call.
        pluginMgr.doCreate(this, savedInstanceState);
        pay = GamePay.getInstance(this);
        pay.onInit(this);
        // The engine starts last, after pay and pluginMgr exist, because entries it triggers may
        // use both.
        GameEngine.start(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        pay.onStart(this);
        pluginMgr.doStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pay.onResume(this);
        pluginMgr.doResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pay.onPause(this);
        pluginMgr.doPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        pluginMgr.doStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pay.onDestory(this);
        pluginMgr.doDestroy(this);
        GameEngine.stop();
        // The guard keeps a newer activity registered when an older one is destroyed later.
        if (s_current == this) {
            s_current = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pluginMgr.doSaveInstanceState(this, outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pay.onActivityResult(requestCode, resultCode, data);
        pluginMgr.doActivityResult(this, requestCode, resultCode, data);
    }

    // Entries of the native engine. Each runs on the UI thread against the current activity.

    private static void runOnCurrent(final Action action) {
        // The activity is read once, so the Runnable acts on the activity seen at call time even
        // if s_current changes before it runs. When no activity is set, the action is dropped
        // without notice.
        final GameActivity act = s_current;
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                action.run(act);
            }
        });
    }

    private interface Action {
        void run(GameActivity act);
    }

    /**
     * Returns before the purchase starts, because the work is posted to the UI thread. It asks
     * GamePay.getInstance for the pay object instead of reading the activity's pay field.
     */
    public static void nativePayToBuyCoin(final String sku, final int coins, final String ex) {
        runOnCurrent(new Action() {
            public void run(GameActivity act) {
                GamePay.getInstance(act).payToBuyCoin(act, sku, coins, ex);
            }
        });
    }

    public static void nativePostAction(final String target, final int tag, final String msg) {
        runOnCurrent(new Action() {
            public void run(GameActivity act) {
                act.pluginMgr.postAction(act, target, tag, msg);
            }
        });
    }

    public static void nativeNotifyMsg(final String id, final String body, final long seconds, final String actionType) {
        runOnCurrent(new Action() {
            public void run(GameActivity act) {
                act.notify_msg(act, id, body, seconds, actionType);
            }
        });
    }

    public static void nativeNotifyMsgRemoveAll() {
        runOnCurrent(new Action() {
            public void run(GameActivity act) {
                act.notify_msg_removeAll(act);
            }
        });
    }

    /**
     * Unlike the posted entries, this and the next two query methods run on the caller's thread
     * and return an empty string when no activity is set.
     */
    public static String nativeGetUniqueID() {
        return s_current == null ? "" : Helper.getUniqueID(s_current);
    }

    public static String nativeGetMetaData(String key) {
        return s_current == null ? "" : Helper.getMetaData(s_current, key);
    }

    public static String nativeGetMetaDataActivity(String key) {
        return s_current == null ? "" : Helper.getMetaData_Activity(s_current, key);
    }
}
