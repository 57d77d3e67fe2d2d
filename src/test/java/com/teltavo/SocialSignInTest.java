package com.teltavo;

import static com.teltavo.LASObjectTest.await;
import static com.teltavo.LASObjectTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltavo.callback.LogInCallback;
import com.teltavo.exception.LASException;
import com.teltavo.external.social.SignInStandIn;
import com.teltavo.external.social.common.AuthType;

import backend.UserEndpoints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest extends StandInTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Before
    public void setUp() {
        // The four providers are initialized only while no Facebook provider is set, so they are
        // set up once rather than again before every test.
        if (LASFacebookUtils.getProvider() == null) {
            LASFacebookUtils.initialize("fb-app", "fb-secret");
            LASTwitterUtils.initialize("tw-key", "tw-secret");
            LASGoogleUtils.initialize("g-app", "g-secret");
            LASInstagramUtils.initialize("ig-key", "ig-secret");
        }
    }

    @After
    public void tearDown() {
        // Logging out keeps a current user from carrying into the next test.
        LASUser.logOut();
    }

    /**
     * One slot holds either outcome: the exception when there is one, else the signed-in user.
     */
    private static LogInCallback<LASUser> loggedIn(final Object[] box) {
        return new LogInCallback<LASUser>() {
            @Override
            public void done(LASUser user, LASException e) {
                box[0] = e != null ? e : user;
            }
        };
    }

    /**
     * A provider account as SignInStandIn hands it back, for example account("fb-bob") gives
     * {"id":"fb-bob","access_token":"t-fb-bob"}.
     */
    private static JSONObject account(String id) throws Exception {
        return new JSONObject().put("id", id).put("access_token", "t-" + id);
    }

    /**
     * Reads authData from the row the server stored, not from the SDK's copy of the user.
     */
    private JSONObject serverAuthData(LASUser user) throws Exception {
        return server.table(UserEndpoints.USERS).get(user.getObjectId()).getJSONObject("authData");
    }

    @Test
    public void logInWithKnownTokensCreatesThenFindsTheUser() throws Exception {
        String[] ids = new String[2];
        // Two rounds with the same Facebook id "fb1": the first must create the user, the second
        // must find it, so both object ids match.
        for (int i = 0; i < 2; i++) {
            Object[] fb = new Object[1];
            LASFacebookUtils.logInInBackground("fb1", "token", 99L, loggedIn(fb));
            assertNull(await(fb));
            ids[i] = ((LASUser) fb[0]).getObjectId();
            assertTrue(LASFacebookUtils.getPlatform().isAuthorized());
            LASUser.logOut();
            assertFalse(LASFacebookUtils.getPlatform().isAuthorized());
        }
        assertNotNull(ids[0]);
        assertEquals(ids[0], ids[1]);
        assertEquals("token", server.table(UserEndpoints.USERS).get(ids[0])
                .getJSONObject("authData").getJSONObject("facebook").getString("access_token"));

        // A single row shows the second log-in reused the user instead of creating one.
        assertEquals(1, server.table(UserEndpoints.USERS).size());
    }

    @Test
    public void logInThroughEachProvider() throws Exception {
        for (AuthType type : new AuthType[]{AuthType.FACEBOOK, AuthType.TWITTER, AuthType.GOOGLE, AuthType.INSTAGRAM}) {
            // The account id is the provider key from type.get() plus "-7", and the server is
            // expected to store it under that same key in authData.
            SignInStandIn.setAccount(type, account(type.get() + "-7"));
            Object[] box = new Object[1];
            if (type == AuthType.FACEBOOK) {
                LASFacebookUtils.logInInBackground(activity, loggedIn(box));
            } else if (type == AuthType.TWITTER) {
                LASTwitterUtils.logInInBackground(activity, loggedIn(box));
            } else if (type == AuthType.GOOGLE) {
                LASGoogleUtils.logInInBackground(activity, loggedIn(box));
            } else {
                LASInstagramUtils.logInInBackground(activity, loggedIn(box));
            }
            assertNull(await(box));
            LASUser user = (LASUser) box[0];
            assertEquals(user.getObjectId(), LASUser.getCurrentObjectId());
            assertEquals(type.get() + "-7", serverAuthData(user).getJSONObject(type.get()).getString("id"));
            LASUser.logOut();
        }
    }

    @Test
    public void failedSignInReportsAuthFailedAndCancelLogsNobodyIn() throws Exception {
        // Google sign-in is made to fail, and the callback must carry error code 207.
        SignInStandIn.setError(AuthType.GOOGLE, "denied");
        Object[] box = new Object[1];
        LASGoogleUtils.logInInBackground(activity, loggedIn(box));
        assertEquals(207, await(box).getCode());

        SignInStandIn.setCancel(AuthType.INSTAGRAM);
        Object[] none = new Object[1];
        LASInstagramUtils.logInInBackground(activity, loggedIn(none));
        // A cancelled sign-in gives no callback, so there is nothing to await. Instead the main
        // looper is run 20 times with a 5 ms sleep after each, about 100 ms in all. This gives any
        // callback a chance to arrive before the test checks that none did.
        for (int i = 0; i < 20; i++, Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
        }
        assertNull(none[0]);
        assertNull(LASUser.getCurrentObjectId());
        assertEquals(0, server.table(UserEndpoints.USERS).size());
    }

    @Test
    public void linkAndUnlink() throws Exception {
        Object[] box = new Object[1];
        // The base user is signed in with a Twitter id, token and secret, with no activity flow.
        LASTwitterUtils.logInBackground("bob", "t", "s", loggedIn(box));
        assertNull(await(box));
        LASUser user = (LASUser) box[0];

        SignInStandIn.setAccount(AuthType.FACEBOOK, account("fb-bob"));
        Object[] link = new Object[1];
        // The activity flow links the Facebook account set just above.
        LASFacebookUtils.linkInBackground(user, activity, saved(link));
        assertNull(await(link));
        assertTrue(LASFacebookUtils.isLinked(user));
        assertEquals("fb-bob", serverAuthData(user).getJSONObject("facebook").getString("id"));

        Object[] unlink = new Object[1];
        LASFacebookUtils.unlinkInBackground(user, saved(unlink));
        assertNull(await(unlink));
        assertFalse(LASFacebookUtils.isLinked(user));
        assertFalse(serverAuthData(user).has("facebook"));
        // Unlinking Facebook must remove only that key and leave the Twitter entry in place.
        assertTrue(serverAuthData(user).has("twitter"));

        Object[] atOnce = new Object[1];
        // Unlinking a provider that is no longer linked is expected to call back before
        // unlinkInBackground returns, so "ok" is checked without awaiting.
        LASFacebookUtils.unlinkInBackground(user, saved(atOnce));
        assertEquals("ok", atOnce[0]);

        Object[] withTokens = new Object[1];
        // Linking with an explicit id, token and expiry must store the given token, not one from
        // SignInStandIn.
        LASFacebookUtils.linkInBackground(user, "fb-2", "tok", 5L, saved(withTokens));
        assertNull(await(withTokens));
        assertEquals("tok", serverAuthData(user).getJSONObject("facebook").getString("access_token"));
    }

    @Test
    public void failedLinkIsDropped() throws Exception {
        Object[] box = new Object[1];
        // Another user first takes Facebook id "fb-4471", so linking that id to wren later must be
        // refused.
        LASFacebookUtils.logInInBackground("fb-4471", "token", 99L, loggedIn(box));
        assertNull(await(box));
        LASUser.logOut();
        box = new Object[1];
        LASTwitterUtils.logInBackground("wren_tw", "t", "s", loggedIn(box));
        assertNull(await(box));
        LASUser wren = (LASUser) box[0];

        Object[] link = new Object[1];
        LASFacebookUtils.linkInBackground(wren, "fb-4471", "tok", 5L, saved(link));
        // The refused link must report code 208 and leave wren unlinked.
        assertEquals(208, await(link).getCode());
        assertFalse(LASFacebookUtils.isLinked(wren));
        // A save after the failed link must still succeed and store the new field, so the refused
        // link must not block later saves.
        wren.put("mood", "calm");
        Object[] save = new Object[1];
        LASUserManager.saveInBackground(wren, saved(save));
        assertNull(await(save));
        assertEquals("calm", server.table(UserEndpoints.USERS).get(wren.getObjectId()).getString("mood"));
    }
}
