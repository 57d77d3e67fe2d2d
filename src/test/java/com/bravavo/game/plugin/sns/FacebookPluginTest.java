/*
 * Tests the sns_facebook plugin through GameActivity.nativePostAction, with Graph supplying the
 * user, friends and dialog failures, and GameEngine capturing what the plugin sends back. post
 * clears the captured messages, posts one action, idles the main looper and returns each message
 * as its id and payload joined by a space.
 */
package com.bravavo.game.plugin.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravavo.game.GameActivity;
import com.bravavo.game.engine.GameEngine;
import com.facebook.Graph;
import com.facebook.Session;
import com.melreren.farmmaniasaga.GameMainActivity_Fish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookPluginTest {

    private static final String PIC = "https://graph.facebook.com/7/picture?type=large";

    @Before
    public void setUp() {
        // Graph, Session and GameEngine are static, so each test resets them; GameEngine is
        // cleared again after setup() so that start-up messages are not counted.
        Graph.clear();
        Session.setActiveSession(null);
        Robolectric.buildActivity(GameMainActivity_Fish.class).setup();
        GameEngine.clear();
    }

    private static List<String> post(int tag, String msg) {
        GameEngine.clear();
        GameActivity.nativePostAction("sns_facebook", tag, msg);
        ShadowLooper.idleMainLooper();
        List<String> got = new ArrayList<String>();
        for (String[] m : GameEngine.received()) {
            got.add(m[0] + " " + m[1]);
        }
        return got;
    }

    /**
     * Logs in as user 7 "Ann" and discards the messages the login produced.
     */
    private static void logIn() {
        Graph.setUser("7", "Ann", null);
        post(IActionTag_SNS.TAG_LOGIN, "");
    }

    @Test
    public void loginFailsWithoutUserThenOpensAndLogsOut() {
        assertEquals(List.of("32 0"), post(IActionTag_SNS.TAG_LOGIN, ""));
        Graph.setUser("7", "Ann", null);
        Graph.addFriend("8", "Bob", "p8");
        // A login answers 32 with 1, then 33 with id, name and picture joined by "@_@", then the
        // friends (35) and an empty invitable list (36); the user has no picture given, yet 33
        // carries PIC for id 7.
        assertEquals(List.of("32 1", "33 7@_@Ann@_@" + PIC, "35 8@_@Bob@_@p8", "36 "),
                post(IActionTag_SNS.TAG_LOGIN, ""));
        assertEquals(List.of("32 0"), post(IActionTag_SNS.TAG_LOGOUT, ""));
    }

    @Test
    public void friendsAreJoinedOnlyWhenLoggedIn() {
        Graph.addFriend("8", "Bob", "p8");
        assertEquals(List.of(), post(IActionTag_SNS.TAG_GETFRIEND, ""));
        logIn();
        Graph.addFriend("9", "Cy", "p9");
        // Friends are joined in the order they were added, into one "@_@"-separated list.
        assertEquals(List.of("35 8@_@Bob@_@p8@_@9@_@Cy@_@p9"), post(IActionTag_SNS.TAG_GETFRIEND, ""));
    }

    @Test
    public void invitableFriendsComeFromTheirOwnList() {
        logIn();
        Graph.addFriend("8", "Bob", "p8");
        Graph.addInvitableFriend("t1", "Di", "p1");
        assertEquals(List.of("36 t1@_@Di@_@p1"), post(IActionTag_SNS.TAG_GETCANINVITEFRIEND, ""));
    }

    @Test
    public void inviteReportsRequestOrError() {
        logIn();
        post(IActionTag_SNS.TAG_INVITEFRIEND, "8");
        String got = GameEngine.last("37");
        assertTrue(got, got.startsWith("1,") && got.contains("request=1") && got.contains("to[0]=8"));
        post(IActionTag_SNS.TAG_INVITEFRIEND, "8,9");
        got = GameEngine.last("37");
        assertTrue(got, got.contains("to[0]=8") && got.contains("to[1]=9"));
        Graph.failNextDialog();
        assertEquals(List.of("37 0"), post(IActionTag_SNS.TAG_INVITEFRIEND, "8"));
    }
}
