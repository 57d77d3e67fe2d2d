/*
 * Takes one passport through sign-up, log-in, info fetch, save, earning and spending coins,
 * linking to and unlinking from an app user, and log-out, all against the inherited server. setUp
 * clears the current user and passport so the sign-up starts from neither, and tearDown logs out.
 * Each helper box holds the error or "ok" in slot 0 for await, and the returned object or coin
 * count in slot 1. The tests edit server rows directly to check that fetches read server state and
 * that saves write it.
 */
package com.teltavo;

import static com.teltavo.LASObjectTest.await;
import static com.teltavo.LASObjectTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltavo.callback.ConsumeCoinCallback;
import com.teltavo.callback.EarnCoinCallback;
import com.teltavo.callback.GetCallback;
import com.teltavo.callback.LogInCallback;
import com.teltavo.callback.LogOutCallback;
import com.teltavo.callback.SignUpCallback;
import com.teltavo.exception.LASException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LASPassportTest extends StandInTest {

    @Before
    public void setUp() {
        // No current user or passport, so the sign-up below starts from neither.
        LASUser.resetCurrentUser();
        LASPassport.clearCurrentPassport();
    }

    @After
    public void tearDown() {
        LASUser.logOut();
    }

    private static GetCallback<LASObject> got(final Object[] box) {
        return new GetCallback<LASObject>() {
            @Override
            public void done(LASObject o, LASException e) {
                // The object is set before the status, so it is already in place whenever await
                // sees slot 0 filled.
                box[1] = o;
                box[0] = e != null ? e : "ok";
            }
        };
    }

    private static Object[] coins(LASPassport passport, int count, boolean earn) throws InterruptedException {
        final Object[] box = new Object[2];
        if (earn) {
            LASPassportManager.earnCoinInBackground(passport, count, new EarnCoinCallback() {
                @Override
                public void done(Integer coin, LASException e) {
                    box[1] = coin;
                    box[0] = e != null ? e : "ok";
                }
            });
        } else {
            LASPassportManager.consumeCoinInBackground(passport, count, new ConsumeCoinCallback() {
                @Override
                public void done(Integer coin, LASException e) {
                    box[1] = coin;
                    box[0] = e != null ? e : "ok";
                }
            });
        }
        // Slot 0 becomes await's result, the error or null, so callers read slot 0 as the error
        // and slot 1 as the coin count.
        box[0] = await(box);
        return box;
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void passportLifeCycle() throws Exception {
        LASPassport passport = new LASPassport();
        passport.setUserName("pat");
        passport.setPassword("pw");
        passport.setEmail("pat@example.com");
        final Object[] box = new Object[2];
        LASPassportManager.signUpInBackground(passport, new SignUpCallback() {
            @Override
            public void done(LASException e) {
                box[0] = e != null ? e : "ok";
            }
        });
        assertNull(await(box));
        assertTrue(passport.isNew());
        // Sign-up makes the new passport the current one.
        assertEquals(passport.getObjectId(), LASPassport.getCurrentPassport().getObjectId());

        Object[] login = new Object[2];
        // The raw cast fits the typed callback to the call's parameter; the unchecked warning is
        // suppressed on the method.
        LASPassportManager.logInInBackground("pat@example.com", "pw", (LogInCallback) new LogInCallback<LASPassport>() {
            @Override
            public void done(LASPassport p, LASException e) {
                login[1] = p;
                login[0] = e != null ? e : "ok";
            }
        });
        assertNull(await(login));
        LASPassport current = (LASPassport) login[1];
        assertEquals(current, LASPassport.getCurrentPassport());

        // The server row is changed directly, so the nick read below must come from the info
        // fetch.
        server.table("_Passport").get(current.getObjectId()).put("nick", "P");
        Object[] info = new Object[2];
        LASPassportManager.getInfoInBackground(current, (GetCallback) got(info));
        assertNull(await(info));
        assertEquals("P", current.getString("nick"));

        current.put("nick", "Q");
        Object[] save = new Object[1];
        LASPassportManager.saveInBackground(current, saved(save));
        assertNull(await(save));
        assertEquals("Q", server.table("_Passport").get(current.getObjectId()).getString("nick"));

        // Earning 5 gives 5 and spending 2 leaves 3; spending 4 of those 3 then fails with code
        // 600, and the server still holds 3.
        assertEquals(5, coins(current, 5, true)[1]);
        assertEquals(3, coins(current, 2, false)[1]);
        assertEquals(600, ((LASException) coins(current, 4, false)[0]).getCode());
        assertEquals(3, server.table("_Passport").get(current.getObjectId()).getLong("coin"));

        LASUser user = LASUserTest.newUser("ann");
        assertNull(LASUserTest.signUp(user));
        Object[] link = new Object[1];
        // Links by the passport's user name and password to the signed-up app user.
        LASPassportManager.link("pat", "pw", user, saved(link));
        assertNull(await(link));
        assertEquals(current.getObjectId(), server.table("_User").get(user.getObjectId()).getString("passport"));
        Object[] app = new Object[2];
        LASPassportManager.getInfoWithAppInBackground(current, (GetCallback) got(app));
        assertNull(await(app));
        assertEquals(user.getObjectId(), ((LASUser) app[1]).getObjectId());
        // The current app user now carries the passport id.
        assertEquals(current.getObjectId(), LASUser.getCurrentUser().getPassportId());
        Object[] unlink = new Object[1];
        LASPassportManager.unlink((LASUser) app[1], saved(unlink));
        assertNull(await(unlink));
        assertFalse(server.table("_User").get(user.getObjectId()).has("passport"));

        // The token is kept before log-out, to compare with the server's value afterwards.
        String token = current.getSessionToken();
        Object[] out = new Object[1];
        LASPassportManager.logOutInBackground(current, new LogOutCallback() {
            @Override
            public void done(LASException e) {
                out[0] = e != null ? e : "ok";
            }
        });
        assertNull(await(out));
        assertNull(LASPassport.getCurrentPassport());
        assertNotNull(token);
        // Log-out clears the current passport, and the server now stores a different session
        // token.
        assertFalse(token.equals(server.table("_Passport").get(current.getObjectId()).getString("sessionToken")));
    }
}
