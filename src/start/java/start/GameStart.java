/*
 * Runs a Robolectric test that starts a local BackendServer, launches GameMainActivity_Fish, and
 * then drives the game from standard input. Each line is a command word plus arguments, dispatched
 * to the GameActivity native entry points, the Graph fixture, the back end's tables or the
 * activity lifecycle, with results printed to standard output. After a call that posts work, the
 * main looper is idled so its effects are in place before printing. A RuntimeException from one
 * command is printed and the loop goes on; end of input or "quit" ends the loop and destroys the
 * activity.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.bravavo.game.GameActivity;
import com.melreren.farmmaniasaga.GameMainActivity_Fish;
import com.teltavo.LASInstallation;
import com.teltavo.LASParam;
import com.teltavo.LASParamManager;
import com.teltavo.callback.ObserveCallback;
import com.teltavo.exception.LASException;

import backend.AnalyticsEndpoints;
import backend.BackendServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

/**
 * The host's part of the game: starts the application and GameMainActivity_Fish under Robolectric,
 * then reads one engine call per line from standard input, as the native engine would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(GameStart.class);
        for (org.junit.runner.notification.Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The manifest's las_id and las_key (res/values/strings.xml): the app the stand-in serves. */
    static final String LAS_ID = "100000001";
    static final String LAS_KEY = "7d5a0c1e9b3f4a6d8c2e1f0a9b8c7d6e";

    private static BackendServer backend;

    /** Starts the back-end stand-in and points the SDK at it, before the application loads LASConfig. */
    @BeforeClass
    public static void startBackend() {
        backend = BackendServer.start(LAS_ID, LAS_KEY);
        System.setProperty("las.apiUrl", backend.apiUrl());
        System.setProperty("las.analyticsUrl", backend.analyticsUrl());
        // The game asks for WRITE_EXTERNAL_STORAGE: a device with an SD card, where a first start counts as a first boot.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Keeps a value given on the command line and defaults gms.available to "0" only when none
        // is set.
        if (System.getProperty("gms.available") == null) {
            System.setProperty("gms.available", "0");
        }
        System.out.println("backend " + backend.apiUrl());
    }

    @Test
    public void run() throws Exception {
        // A device has an ANDROID_ID; the wifi MAC it answers is the same placeholder on every
        // device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        // ANDROID_ID is written before setup(), so code that runs during start-up already reads
        // it; a fresh random value per run keeps runs from sharing one id.
        ActivityController<GameMainActivity_Fish> c =
                Robolectric.buildActivity(GameMainActivity_Fish.class).setup();
        ShadowLooper.idleMainLooper();
        System.out.println("started " + c.get().getClass().getSimpleName());
        NotificationManager nm =
                (NotificationManager) c.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Total milliseconds of all wait commands so far; alarm trigger times are compared against
        // the current time plus this sum.
        long waited = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // Splits off the first word only: "notify a b c d" gives cmd "notify" and rest "a b c
            // d"; an empty line gives cmd "", which is skipped.
            String[] w = line.trim().split(" ", 2);
            String cmd = w[0];
            String rest = w.length > 1 ? w[1] : "";
            try {
                if (cmd.isEmpty()) {
                    continue;
                } else if (cmd.equals("quit")) {
                    break;
                } else if (cmd.equals("notify")) {
                    // Input order is key, delay, title, message, but the call takes key, title,
                    // delay, message, hence indices 0, 2, 1, 3; the limit of 4 keeps spaces in the
                    // message. E.g. "notify k 60 T hello there" calls nativeNotifyMsg("k", "T",
                    // 60, "hello there"); fewer words throw an index exception, which is caught
                    // and printed.
                    String[] a = rest.split(" ", 4);
                    GameActivity.nativeNotifyMsg(a[0], a[2], Long.parseLong(a[1]), a[3]);
                    ShadowLooper.idleMainLooper();
                    System.out.println("alarms " + shadowOf(alarms(c)).getScheduledAlarms().size());
                } else if (cmd.equals("removeAll")) {
                    GameActivity.nativeNotifyMsgRemoveAll();
                    ShadowLooper.idleMainLooper();
                    System.out.println("alarms " + shadowOf(alarms(c)).getScheduledAlarms().size());
                } else if (cmd.equals("action")) {
                    String[] a = rest.split(" ", 3);
                    // action <plugin> <tag> [message]: a tag that is not an int throws
                    // NumberFormatException, which the catch below prints.
                    GameActivity.nativePostAction(a[0], Integer.parseInt(a[1]), a.length > 2 ? a[2] : "");
                    ShadowLooper.idleMainLooper();
                } else if (cmd.equals("pay")) {
                    String[] a = rest.split(" ", 3);
                    // pay <sku> <number> [extra], parsed the same way as action.
                    GameActivity.nativePayToBuyCoin(a[0], Integer.parseInt(a[1]), a.length > 2 ? a[2] : "");
                    ShadowLooper.idleMainLooper();
                } else if (cmd.equals("uniqueId")) {
                    System.out.println("uniqueId " + GameActivity.nativeGetUniqueID());
                } else if (cmd.equals("meta")) {
                    System.out.println("meta " + GameActivity.nativeGetMetaData(rest));
                } else if (cmd.equals("metaActivity")) {
                    System.out.println("metaActivity " + GameActivity.nativeGetMetaDataActivity(rest));
                } else if (cmd.equals("wait")) {
                    // Snapshot of the notifications already posted, so only those added during
                    // this wait are printed with title and text.
                    List<Notification> before = shadowOf(nm).getAllNotifications();
                    // The alarms were set against the wall clock: those due within the wait fire.
                    waited += Long.parseLong(rest) * 1000;
                    // Advances the main looper's clock by the given seconds, running delayed tasks
                    // that fall due within it.
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(Long.parseLong(rest)));
                    ShadowAlarmManager sam = shadowOf(alarms(c));
                    for (ShadowAlarmManager.ScheduledAlarm a : sam.getScheduledAlarms()) {
                        // An alarm fires once its trigger time is at most now plus all waited
                        // milliseconds; e.g. after "wait 30" and then "wait 40", waited is 70000,
                        // so an alarm set 60 s ahead fires on the second wait.
                        if (a.getTriggerAtMs() <= System.currentTimeMillis() + waited) {
                            sam.fireAlarm(a);
                        }
                    }
                    ShadowLooper.idleMainLooper();
                    List<Notification> all = shadowOf(nm).getAllNotifications();
                    for (Notification n : all) {
                        if (before.contains(n)) {
                            continue;
                        }
                        System.out.println("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                                + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                    }
                    // The count includes notifications posted before this wait.
                    System.out.println("notifications " + all.size());
                } else if (cmd.equals("fbuser") || cmd.equals("fbfriend") || cmd.equals("fbinvitable")) {
                    // Fills the sign-in stand-in's graph: <id> <name> [pictureUrl]
                    String[] a = rest.split(" ", 3);
                    // The picture URL is optional; with only an id and a name, null is passed.
                    String pic = a.length > 2 ? a[2] : null;
                    if (cmd.equals("fbuser")) {
                        com.facebook.Graph.setUser(a[0], a[1], pic);
                    } else if (cmd.equals("fbfriend")) {
                        com.facebook.Graph.addFriend(a[0], a[1], pic);
                    } else {
                        com.facebook.Graph.addInvitableFriend(a[0], a[1], pic);
                    }
                } else if (cmd.equals("fbfaildialog")) {
                    com.facebook.Graph.failNextDialog();
                } else if (cmd.equals("installations")) {
                    // Lets the SDK's start-up save reach the stand-in (real time), then prints what it holds.
                    for (int i = 0; i < 250 && LASInstallation.getCurrentInstallation().isTransient(); i++) {
                        ShadowLooper.idleMainLooper();
                        Thread.sleep(20);
                    }
                    for (JSONObject o : backend.table("_Installation").values()) {
                        System.out.println("installation " + o);
                    }
                    System.out.println("installations " + backend.table("_Installation").size());
                } else if (cmd.equals("analytics")) {
                    // Lets the start's upload reach the stand-in (real time), then prints each record it holds.
                    for (int i = 0; i < 250 && backend.table(AnalyticsEndpoints.GROUPS[0]).isEmpty(); i++) {
                        ShadowLooper.idleMainLooper();
                        Thread.sleep(20);
                    }
                    for (String group : AnalyticsEndpoints.GROUPS) {
                        for (JSONObject o : backend.table(group).values()) {
                            System.out.println("analytics " + group + " " + o);
                        }
                    }
                } else if (cmd.equals("params")) {
                    // params <first> [second]: the second argument defaults to an empty string.
                    String[] a = rest.split(" ", 2);
                    final Object[] box = new Object[1];
                    LASParamManager.observeLASParamInBackground(a[0], a.length > 1 ? a[1] : "", new ObserveCallback() {
                        @Override
                        public void done(List<LASParam> params, LASException e) {
                            box[0] = e != null ? e : params;
                        }
                    });
                    // Up to 500 rounds of 20 ms, about 10 s; if the callback never fires, box
                    // stays null and nothing is printed.
                    for (int i = 0; i < 500 && box[0] == null; i++) {
                        ShadowLooper.idleMainLooper();
                        Thread.sleep(20);
                    }
                    if (box[0] instanceof LASException) {
                        System.out.println("params error " + ((LASException) box[0]).getCode() + " " + ((LASException) box[0]).getMessage());
                    } else if (box[0] != null) {
                        for (Object p : (List<?>) box[0]) {
                            System.out.println("param " + ((LASParam) p).getKey() + " " + ((LASParam) p).getValue());
                        }
                    }
                } else if (cmd.equals("restart")) {
                    // Takes the activity back to the foreground, so its onRestart, onStart and
                    // onResume code runs again.
                    c.pause().stop().restart().resume();
                    ShadowLooper.idleMainLooper();
                    System.out.println("restarted");
                } else {
                    System.out.println("unknown command " + cmd);
                }
            } catch (RuntimeException e) {
                System.out.println("error " + e);
            }
        }
        // Reached after end of input or quit, so the activity's pause, stop and destroy callbacks
        // run.
        c.pause().stop().destroy();
    }

    /**
     * Looks up AlarmManager through the current activity on each call.
     */
    private static android.app.AlarmManager alarms(ActivityController<?> c) {
        return (android.app.AlarmManager) c.get().getSystemService(Context.ALARM_SERVICE);
    }
}
