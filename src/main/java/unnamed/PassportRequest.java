/*
 * Drives account operations on the "passport/" endpoints: sign-up, login, info reads, profile
 * save, coin earning and spending, logout, and app-user link and unlink. Each constructor fills
 * only the fields its operation needs and then runs checkArguments, which rejects missing or
 * invalid input before a request exists. getMethod, getPath and buildBody each branch on the
 * operation to choose the verb, endpoint and body. buildHeaders adds a session token taken from
 * the passport or the linked user, and execute hands the command to the task or request class for
 * its operation.
 */
package unnamed;

import android.text.TextUtils;

import com.teltavo.LASPassport;
import com.teltavo.LASUser;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.Validator;
import com.android.volley.Request.Method;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportRequest<T extends LASPassport> extends AbstractCommand {
    /**
     * Set only by the constructors that take a passport; the login, link and unlink constructors
     * leave it null.
     */
    private T passport;
    private String loginId;
    private String password;
    private LASUser user;
    /**
     * Set only by the first constructor; the others leave it 0, which checkCoin rejects for coin
     * operations.
     */
    private int coin;

    public PassportRequest(Operation op, T passport, int coin) {
        super(op);
        this.passport = passport;
        this.coin = coin;
        checkArguments();
    }

    public PassportRequest(Operation op, T passport) {
        super(op);
        this.passport = passport;
        checkArguments();
    }

    public PassportRequest(Operation op, LASUser user) {
        super(op);
        this.user = user;
        checkArguments();
    }

    public PassportRequest(Operation op, String loginId, String password) {
        super(op);
        this.loginId = loginId;
        this.password = password;
        checkArguments();
    }

    public PassportRequest(Operation op, String loginId, String password, LASUser user) {
        super(op);
        this.loginId = loginId;
        this.password = password;
        this.user = user;
        checkArguments();
    }

    @Override
    JSONObject buildBody() {
        JSONObject jParams = new JSONObject();
        // The body depends on the verb, so GET operations get a null body before any
        // operation-specific branch is tried.
        int method = getMethod();
        // GET covers info, logout and app-user info, and these send no body.
        if (method == Method.GET) {
            jParams = null;
        } else if (isSignUp()) {
            // The sign-up body is the passport's JSON with the password added under "password".
            jParams = passport.toJson(StrictPointerEncoder.getStrictInstance());
            try {
                jParams.put("password", passport.getPassword());
            } catch (JSONException e) {
                throw ExceptionHandler.encodeJsonError("password", e);
            }
        } else {
            // Login and link send the loginId and password given to the constructor. Unlink
            // matches no branch here and sends an empty JSON object.
            if (isLogin() || isLinkUser()) {
                try {
                    jParams.put("loginid", loginId);
                } catch (JSONException e) {
                    throw ExceptionHandler.encodeJsonError("loginId", e);
                }
                try {
                    jParams.put("password", password);
                } catch (JSONException e) {
                    throw ExceptionHandler.encodeJsonError("password", e);
                }
            } else if (isSave()) {
                jParams = passport.toJson(StrictPointerEncoder.getStrictInstance());
            } else if (isEarnCoin() || isConsumeCoin()) {
                try {
                    // The amount sent is always positive, because checkCoin rejects zero and
                    // negative values at construction.
                    jParams.put("coin", coin);
                } catch (JSONException e) {
                    throw ExceptionHandler.encodeJsonError("coin", e);
                }
            }
        }
        return jParams;
    }

    @Override
    String getPath() {
        String pathUrl = getPrimaryUrl() + "passport/";
        if (isSignUp()) {
            pathUrl += "register";
        } else if (isLogin()) {
            pathUrl += "login";
        } else if (isInfo()) {
            pathUrl += "getUserInfo";
        } else if (isSave()) {
            // The save path is "passport/<objectId>"; checkObjectId has already ensured the id is
            // not empty.
            pathUrl += passport.getObjectId();
        } else if (isEarnCoin()) {
            pathUrl += "earnAppCoin";
        } else if (isConsumeCoin()) {
            pathUrl += "consumeAppCoin";
        } else if (isLogout()) {
            pathUrl += "logout";
        } else if (isAppUserInfo()) {
            pathUrl += "getAppUserInfo";
        } else if (isLinkUser()) {
            pathUrl += "appUser/link";
        } else if (isUnlinkUser()) {
            pathUrl += "appUser/unlink";
        }
        return pathUrl;
    }

    @Override
    void handleResult(JSONObject jResp) {
        error = Validator.validate(jResp);
        // A response with "number" 0 and no other error is turned into an update failure for a
        // save or a delete failure for a delete. A nonzero number, or any other operation, keeps
        // the response.
        if (jResp.has("number")) {
            if (jResp.optInt("number") == 0 && error == null) {
                if (isSave()) {
                    error = ExceptionHandler.updateFailed();
                } else if (isDelete()) {
                    error = ExceptionHandler.deleteFailed();
                }
            }
        }
        if (error == null) {
            result = jResp;
        }
        logResult(result, error);
    }

    @Override
    Map<String, String> buildHeaders(Map<String, String> headers, String date, String signature) {
        Map<String, String> newHeaders = super.buildHeaders(headers, date, signature);
        // The token of an authenticated passport takes precedence. Link and unlink are built
        // without a passport, so they use the user's token, which checkUser has ensured is not
        // empty.
        if (passport != null && passport.isAuthenticated()) {
            String sessionToken = passport.getSessionToken();
            addSessionHeader(newHeaders, sessionToken);
        } else if (isLinkUser() || isUnlinkUser()) {
            String sessionToken = user.getSessionToken();
            addSessionHeader(newHeaders, sessionToken);
        }
        return newHeaders;
    }

    @Override
    int getMethod() {
        int method;
        // Everything besides these reads and save, including sign-up, login, coins, link and
        // unlink, gets POST.
        if (isInfo() || isLogout() || isAppUserInfo()){
            method = Method.GET;
        }else if (isSave()){
            method = Method.PUT;
        }else {
            method = Method.POST;
        }
        return method;
    }

    void checkArguments() {
        // Each operation runs only its own checks, in order, and the first failing check throws.
        if (isSignUp()) {
            checkPassport();
            checkPassword();
            checkEmail();
        } else if (isLogin()) {
            checkCredentials();
        } else if (isInfo() || isAppUserInfo()) {
            checkPassport();
            checkAuthenticated();
        } else if (isSave()) {
            checkPassport();
            checkObjectId();
            checkAuthenticated();
            // validateSave runs last, after the passport, its id and its authentication are
            // confirmed.
            passport.validateSave();
        } else if (isEarnCoin() || isConsumeCoin()) {
            checkPassport();
            checkObjectId();
            checkAuthenticated();
            checkCoin();
        } else if (isLogout()) {
            // Logout checks only that the passport is authenticated.
            checkAuthenticated();
        } else if (isLinkUser()){
            // Link needs both the credentials and a user with a session token; unlink needs only
            // the user.
            checkCredentials();
            checkUser();
        } else if (isUnlinkUser()){
            checkUser();
        }
    }

    private void checkCredentials() {
        Validator.assertNotNull(loginId, "LoginId");
        Validator.assertNotNull(password, "Password");
    }

    private void checkUser(){
        Validator.assertNotNull(user, "User");
        String sessionToken = user.getSessionToken();
        if (TextUtils.isEmpty(sessionToken)){
            throw ExceptionHandler.notAuthenticated();
        }
    }

    private void checkObjectId(){
        if (TextUtils.isEmpty(passport.getObjectId())){
            throw ExceptionHandler.missingObjectId();
        }
    }

    private void checkCoin(){
        // For example, a coin of 5 passes, while 0 and -3 are rejected with different messages.
        if (coin == 0){
            throw new IllegalArgumentException("Coin can not be zero.");
        }
        if (coin < 0){
            throw new IllegalArgumentException("Coin can not be negative number.");
        }
    }

    private void checkAuthenticated() {
        if (!passport.isAuthenticated()) {
            throw ExceptionHandler.notAuthenticated();
        }
    }

    private void checkPassport() {
        Validator.assertNotNull(passport, "Passport");
    }

    private void checkPassword() {
        // The user name is checked before the password, so a sign-up missing both reports the user
        // name.
        checkUsername();
        Validator.assertNotNull(passport.getPassword(), "Password");
    }

    private void checkUsername() {
        Validator.assertNotNull(passport.getUserName(), "Username");
    }

    private void checkEmail() {
        Validator.assertNotNull(passport.getEmail(), "Email");
    }

    @Override
    public void execute(final LASCallback callback) {
        if (isSignUp()) {
            new SaveUserTask<>(chooseClient(), passport, this, callback).run();
        } else if (isLogin()) {
            // Login fetches into a new LASPassport rather than the field; the credentials travel
            // in this command's body.
            LASPassport passport = new LASPassport();
            new UserFetchRequest<>(chooseClient(), passport, this, callback).execute();
        } else if (isInfo()) {
            new GetObjectRequest<>(chooseClient(), passport, this, callback).execute();
        } else if (isAppUserInfo()) {
            // App-user info is read into a new LASUser, not into the passport field.
            LASUser currentUser = new LASUser();
            new GetObjectRequest<>(chooseClient(), currentUser, this, callback).execute();
        } else if (isSave() && prepareSave(passport, callback)) {
            new SaveObjectTask<>(chooseClient(), passport, this, callback).run();
        } else if (isEarnCoin()) {
            new CoinRequest(chooseClient(), this, callback).execute();
        } else if (isConsumeCoin()) {
            new ConsumeCoinRequest(chooseClient(), this, callback).execute();
        } else if (isLogout()) {
            new LogoutRequest<>(chooseClient(), passport, this, callback).execute();
        } else if (isLinkUser()){
            // Link and unlink both run SaveObjectTask without an object; the path set in getPath
            // tells them apart.
            new SaveObjectTask<>(chooseClient(), this, callback).run();
        } else if (isUnlinkUser()){
            new SaveObjectTask<>(chooseClient(), this, callback).run();
        }
    }
}
