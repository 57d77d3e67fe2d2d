/*
 * Drives user sign-up, log-in, log-out, session restore, become, save, fetch, delete, password
 * reset, email verification, and anonymous and automatic users against the server tables. Helpers
 * wrap each callback so that it puts the exception or "ok" into box[0], and for log-in also the
 * user into box[1]; `await` from LASObjectTest turns the box into an exception or null. The
 * current user is static state in LASUser and is also written to the currentUser file in the
 * internal directory. setUp therefore drops the in-memory user, and tearDown switches the
 * automatic user off and logs out, so that no test inherits another test's user.
 */
package com.teltavo;

import static com.teltavo.LASObjectTest.await;
import static com.teltavo.LASObjectTest.fetch;
import static com.teltavo.LASObjectTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.teltavo.callback.DeleteCallback;
import com.teltavo.callback.GetCallback;
import com.teltavo.callback.LogInCallback;
import com.teltavo.callback.RequestEmailVerifyCallback;
import com.teltavo.callback.RequestPasswordResetCallback;
import com.teltavo.callback.SignUpCallback;
import com.teltavo.exception.LASException;
import com.teltavo.utils.FileHandles;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LASUserTest extends StandInTest {

    @Before
    public void setUp() {
        // Clears only the in-memory current user; a later read rebuilds it from the currentUser
        // file.
        LASUser.resetCurrentUser();
    }

    @After
    public void tearDown() throws Exception {
        // automaticUserEnabled is a static field, so reflection resets it to false. Without this,
        // a test that enabled the automatic user would hand later tests an anonymous current user.
        java.lang.reflect.Field automatic = LASUser.class.getDeclaredField("automaticUserEnabled");
        automatic.setAccessible(true);
        automatic.set(null, false);
        LASUser.logOut();
    }

    /**
     * Returns null when sign-up succeeds, or else the callback's exception; a repeated user name,
     * for example, returns code 202.
     */
    static LASException signUp(LASUser user) throws InterruptedException {
        final Object[] box = new Object[1];
        LASUserManager.signUpInBackground(user, new SignUpCallback() {
            @Override
            public void done(LASException e) {
                box[0] = e != null ? e : "ok";
            }
        });
        return await(box);
    }

    /**
     * Builds an unsaved user with password "pw" and an email made from the name, so each distinct
     * name also gets a distinct email.
     */
    static LASUser newUser(String name) {
        LASUser user = new LASUser();
        user.setUserName(name);
        user.setPassword("pw");
        user.setEmail(name + "@example.com");
        return user;
    }

    /**
     * The box needs two slots. box[1] is set before box[0], so by the time the wait sees box[0]
     * the user is already in place.
     */
    private static LogInCallback<LASUser> loggedIn(final Object[] box) {
        return new LogInCallback<LASUser>() {
            @Override
            public void done(LASUser user, LASException e) {
                box[1] = user;
                box[0] = e != null ? e : "ok";
            }
        };
    }

    /**
     * Reads the persisted current-user JSON; after logOut it is null.
     */
    private static JSONObject stored() {
        return FileHandles.absoulte(LASConfig.getInternalDirectory(), "currentUser").readJSONObject();
    }

    @Test
    public void signUpLogInLogOutAndRestart() throws Exception {
        LASUser user = newUser("ann");
        assertNull(signUp(user));
        // Sign-up makes this very instance the current user and writes its session token to the
        // currentUser file.
        assertSame(user, LASUser.getCurrentUser());
        String token = user.getSessionToken();
        assertNotNull(token);
        assertEquals(token, stored().getString("sessionToken"));
        assertEquals(202, signUp(newUser("ann")).getCode());

        LASUser.logOut();
        assertNull(LASUser.getCurrentUserOrNull(false));
        assertNull(stored());

        Object[] box = new Object[2];
        // A wrong password fails with 101. A fresh two-slot box is used for the next attempt
        // because this one already holds the error.
        LASUserManager.logInInBackground("ann", "bad", loggedIn(box));
        assertEquals(101, await(box).getCode());
        box = new Object[2];
        LASUserManager.logInInBackground("ann", "pw", loggedIn(box));
        assertNull(await(box));
        assertEquals(user.getObjectId(), LASUser.getCurrentUserOrNull(false).getObjectId());
        assertEquals(token, LASUser.getCurrentSessionToken());

        // With memory cleared, `getCurrentUserOrNull(false)` rebuilds the user from the file,
        // restoring its id, name and session token.
        LASUser.resetCurrentUser();
        LASUser back = LASUser.getCurrentUserOrNull(false);
        assertEquals(user.getObjectId(), back.getObjectId());
        assertEquals("ann", back.getUserName());
        assertEquals(token, back.getSessionToken());
    }

    @Test
    public void becomeSaveFetchDelete() throws Exception {
        LASUser user = newUser("bob");
        assertNull(signUp(user));
        String token = user.getSessionToken();
        LASUser.logOut();

        Object[] box = new Object[2];
        // becomeInBackground logs in from nothing but a session token and loads the user's id and
        // name from the server.
        LASUserManager.becomeInBackground(token, loggedIn(box));
        assertNull(await(box));
        LASUser me = LASUser.getCurrentUser();
        assertEquals(user.getObjectId(), me.getObjectId());
        assertEquals("bob", me.getUserName());

        me.put("level", 7);
        box = new Object[1];
        LASUserManager.saveInBackground(me, saved(box));
        assertNull(await(box));
        assertEquals(7, server.table("_User").get(me.getObjectId()).getInt("level"));

        // The level is changed on the server only, so the fetch must overwrite the local 7 with 8.
        // The value is read through Number so the check holds for any numeric type.
        server.table("_User").get(me.getObjectId()).put("level", 8);
        final Object[] got = new Object[1];
        LASUserManager.fetchInBackground(me, new GetCallback<LASUser>() {
            @Override
            public void done(LASUser u, LASException e) {
                got[0] = e != null ? e : "ok";
            }
        });
        assertNull(await(got));
        assertEquals(8, ((Number) me.get("level")).intValue());

        final Object[] gone = new Object[1];
        LASUserManager.deleteInBackground(me, new DeleteCallback() {
            @Override
            public void done(LASException e) {
                gone[0] = e != null ? e : "ok";
            }
        });
        assertNull(await(gone));
        assertFalse(server.table("_User").containsKey(user.getObjectId()));
    }

    @Test
    public void passwordResetAndEmailVerify() throws Exception {
        assertNull(signUp(newUser("cat")));
        for (String email : new String[]{"cat@example.com", "nobody@example.com"}) {
            final Object[] reset = new Object[1];
            // Both requests are started before either wait. The known email succeeds for both; the
            // unknown email fails both, and the reset request reports code 205.
            LASUserManager.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
                @Override
                public void done(LASException e) {
                    reset[0] = e != null ? e : "ok";
                }
            });
            final Object[] verify = new Object[1];
            LASUserManager.requestEmailVerifyInBackground(email, new RequestEmailVerifyCallback() {
                @Override
                public void done(LASException e) {
                    verify[0] = e != null ? e : "ok";
                }
            });
            boolean known = email.startsWith("cat");
            assertEquals(known, await(reset) == null);
            assertEquals(known, await(verify) == null);
            if (!known) {
                assertEquals(205, await(reset).getCode());
            }
        }
    }

    @Test
    public void anonymousUser() throws Exception {
        Object[] box = new Object[2];
        // Anonymous log-in creates a server user whose authData holds an anonymous entry.
        LASAnonymousUtils.logIn(loggedIn(box));
        assertNull(await(box));
        LASUser anon = (LASUser) box[1];
        assertTrue(LASAnonymousUtils.isLinked(anon));
        assertTrue(server.table("_User").get(anon.getObjectId()).getJSONObject("authData").has("anonymous"));
        LASUser.logOut();

        // After log-out, with the automatic user enabled, `getCurrentUser` returns an unsaved
        // user. Saving an unrelated object also saves that user, which gives it an id and a
        // session token.
        LASUser.enableAutomaticUser();
        LASUser auto = LASUser.getCurrentUser();
        assertNull(auto.getObjectId());
        LASObject score = new LASObject("Score");
        score.put("points", 3);
        box = new Object[1];
        LASDataManager.saveInBackground(score, saved(box));
        assertNull(await(box));
        assertNotNull(auto.getObjectId());
        assertNotNull(auto.getSessionToken());

        // Giving the automatic user a name and password and saving it turns it into a regular
        // account: the server row drops the anonymous authData entry.
        auto.setUserName("dan");
        auto.setPassword("pw");
        box = new Object[1];
        LASUserManager.saveInBackground(auto, saved(box));
        assertNull(await(box));
        assertFalse(LASAnonymousUtils.isLinked(auto));
        JSONObject row = server.table("_User").get(auto.getObjectId());
        assertEquals("dan", row.getString("username"));
        assertFalse(row.getJSONObject("authData").has("anonymous"));

        // The automatic flag is still on after log-out, so the new current user is anonymous.
        // Signing it up with a name and password makes it a regular user.
        LASUser.logOut();
        LASUser named = LASUser.getCurrentUser();
        assertTrue(named.isAnonymous());
        named.setUserName("eve");
        named.setPassword("pw");
        assertNull(signUp(named));
        assertFalse(named.isAnonymous());
        assertFalse(LASAnonymousUtils.isLinked(named));
        assertEquals("eve", server.table("_User").get(named.getObjectId()).getString("username"));
    }

    @Test
    public void automaticUserIsMadeOnlyWhereAnonymousIsAllowed() throws Exception {
        LASUser.enableAutomaticUser();
        assertNull(LASUser.getCurrentUserOrNull(false)); // the disk is read: no user
        // A second call again returns null, so `getCurrentUserOrNull(false)` never creates the
        // automatic user; only `getCurrentUser()` does.
        assertNull(LASUser.getCurrentUserOrNull(false));
        assertTrue(LASUser.getCurrentUser().isAnonymous());
    }

    @Test
    public void emailVerifiedIsReadFromTheServer() throws Exception {
        LASUser user = newUser("mira.k");
        assertNull(signUp(user));
        // emailVerified is set only on the server; after a fetch, `isEmailVerified()` returns
        // Boolean.TRUE.
        server.table("_User").get(user.getObjectId()).put("emailVerified", true);
        assertNull(fetch(user));
        assertEquals(Boolean.TRUE, user.isEmailVerified());
    }

    @Test
    public void fetchingAnotherUserKeepsTheCurrentUser() throws Exception {
        LASUser noor = newUser("noor_b");
        assertNull(signUp(noor));
        LASUser mira = newUser("mira.k");
        assertNull(signUp(mira));
        // other carries only the first user's objectId. Fetching it fills in that user, but the
        // second user, who signed up last, stays current, and that user's token stays in the file.
        LASUser other = new LASUser();
        other.mergeFromServer(new JSONObject().put("objectId", noor.getObjectId()), false);
        assertNull(fetch(other));
        assertEquals("noor_b", other.getUserName());
        assertSame(mira, LASUser.getCurrentUser());
        assertEquals(mira.getSessionToken(), stored().getString("sessionToken"));
    }

    @Test
    public void signedUpAutomaticUserSavesAfterRestart() throws Exception {
        LASUser.enableAutomaticUser();
        LASUser heron = LASUser.getCurrentUser();
        heron.setUserName("heron");
        heron.setPassword("Marsh_31");
        // The automatic user is signed up; the reset then forces the next `getCurrentUser()` to
        // load it from disk, and saving a new field on the reloaded user must update the same
        // server row.
        assertNull(signUp(heron));

        LASUser.resetCurrentUser();
        LASUser back = LASUser.getCurrentUser();
        back.put("wings", 2);
        Object[] box = new Object[1];
        LASUserManager.saveInBackground(back, saved(box));
        assertNull(await(box));
        assertEquals(2, server.table("_User").get(heron.getObjectId()).getInt("wings"));
    }
}
