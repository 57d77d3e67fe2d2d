/*
 * Robolectric tests of the game's start-up and of the GameActivity helpers, each starting from a
 * cleared GameEngine and a freshly set-up GameMainActivity_Fish. They cover the logo view,
 * reminder alarms and the notification they post, GamePluginMgr dispatch through proxy plugins
 * that log each call, the rating prompt counted over activity restarts and reset by a stored older
 * version, and device helpers such as the unique id. A start is counted by taking the activity
 * through pause, stop, restart and resume.
 */
package com.melreren.farmmaniasaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.bravavo.game.GameActivity;
import com.bravavo.game.engine.GameEngine;
import com.bravavo.game.plugin.GamePluginMgr;
import com.bravavo.game.plugin.IGamePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    private ActivityController<GameMainActivity_Fish> c;

    @Before
    public void setUp() {
        GameEngine.clear();
        c = Robolectric.buildActivity(GameMainActivity_Fish.class).setup();
    }

    @Test
    public void startShowsTheLogoBuiltFromRawLogoGame() {
        ViewGroup content = c.get().findViewById(android.R.id.content);
        // The first child of the content view must be an ImageView holding a BitmapDrawable,
        // otherwise these casts throw.
        BitmapDrawable d = (BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable();
        assertEquals(64, d.getBitmap().getWidth());
    }

    @Test
    public void remindersSetReplaceFireAndCancel() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) c.get().getSystemService(Context.ALARM_SERVICE));
        GameActivity.nativeNotifyMsg("applicationFarmHarvest", "Ripe", 60, "open");
        GameActivity.nativeNotifyMsg("applicationFarmHarvest", "Ripe", 90, "open");
        GameActivity.nativeNotifyMsg("somethingElse", "x", 60, "open");
        ShadowLooper.idleMainLooper();
        // Two reminders with the same key leave one alarm, the second replacing the first, and the
        // unrecognized key schedules none.
        assertEquals(1, alarms.getScheduledAlarms().size());

        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) c.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(10000);
        assertEquals("Farm Game", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the notification's content intent must start GameMainActivity_Fish.
        n.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameMainActivity_Fish.class.getName(), tap.getComponent().getClassName());

        GameActivity.nativeNotifyMsg("applicationLifesAreFull", "Full", 30, "open");
        GameActivity.nativeNotifyMsg("applicationSleepTooLong", "Back", 30, "open");
        // Removing all also cancels the alarms for the two different keys set just before.
        GameActivity.nativeNotifyMsgRemoveAll();
        ShadowLooper.idleMainLooper();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void postActionReachesOnlyTheMatchingPluginAndLifecycleFansOut() {
        List<String> calls = new ArrayList<String>();
        GamePluginMgr mgr = new GamePluginMgr();
        mgr.register(plugin("a", calls));
        mgr.register(plugin("b", calls));
        mgr.postAction(c.get(), "b", 3, "hi");
        mgr.doPause(c.get());
        // Only plugin b receives the action, while pause reaches both plugins in registration
        // order.
        assertEquals(List.of("b doAction", "a doPause", "b doPause"), calls);
    }

    private static IGamePlugin plugin(final String name, final List<String> calls) {
        return (IGamePlugin) Proxy.newProxyInstance(IGamePlugin.class.getClassLoader(),
                new Class<?>[] {IGamePlugin.class}, (p, m, args) -> {
                    // getPluginClass answers the name used for routing and is not logged; every
                    // other call is recorded and returns false for boolean methods, null
                    // otherwise.
                    if (m.getName().equals("getPluginClass")) return name;
                    calls.add(name + " " + m.getName());
                    return m.getReturnType() == boolean.class ? false : null;
                });
    }

    @Test
    public void raterPromptsOnFourthStartAndRateRecordsIt() {
        // setUp made the first start of the day
        for (int i = 0; i < 2; i++) {
            c.pause().stop().restart().resume();
        }
        // setUp plus two restarts make three starts, with no message 14 yet; the third restart,
        // the fourth start, sends it.
        assertNull(GameEngine.last("14"));
        c.pause().stop().restart().resume();
        assertNotNull(GameEngine.last("14"));

        // Posting to GameRater with tag 1 opens the store page for the app's package; after that,
        // four more starts bring no prompt.
        GameActivity.nativePostAction("GameRater", 1, "");
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getData().toString().endsWith("id=com.melreren.farmmaniasaga"));
        GameEngine.clear();
        for (int i = 0; i < 4; i++) {
            c.pause().stop().restart().resume();
        }
        assertNull(GameEngine.last("14"));
    }

    @Test
    public void newVersionForgetsTheRating() {
        GameActivity.nativePostAction("GameRater", 1, "");
        ShadowLooper.idleMainLooper();
        // Writing an older version into the ilsreview preferences makes the earlier rating no
        // longer count, so the prompt returns within four starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("ilsreview", 0)
                .edit().putString("version", "0.9").commit();
        for (int i = 0; i < 4; i++) {
            c.pause().stop().restart().resume();
        }
        assertNotNull(GameEngine.last("14"));
    }

    @Test
    public void raterWithoutWritableStorageDoesNotCrash() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is reported mounted, but its directory does not exist; the test passes as long
        // as neither the rating nor the next restart throws.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/nonexistent/sdcard"));
        GameActivity.nativePostAction("GameRater", 1, "");
        ShadowLooper.idleMainLooper();
        RuntimeEnvironment.getApplication().getSharedPreferences("ilsreview", 0)
                .edit().putString("version", "0.9").commit();
        c.pause().stop().restart().resume();
    }

    @Test
    public void deviceHelpersAnswerTheEngine() {
        assertEquals("000000000000000", GameActivity.nativeGetMetaData("com.facebook.sdk.ApplicationId"));
        // A metadata key that the activity lacks is answered with an empty string.
        assertEquals("", GameActivity.nativeGetMetaDataActivity("none"));
        // the wifi MAC is the placeholder every device answers, and there is no telephony id
        Settings.Secure.putString(c.get().getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        String id = GameActivity.nativeGetUniqueID();
        // The id is 32 uppercase hex digits and changes when ANDROID_ID changes, so it depends on
        // that setting.
        assertTrue(id.matches("[0-9A-F]{32}"));
        Settings.Secure.putString(c.get().getContentResolver(), Settings.Secure.ANDROID_ID, "b2");
        assertNotEquals(id, GameActivity.nativeGetUniqueID());
    }
}
