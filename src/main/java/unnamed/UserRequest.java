/*
 * Describes one user operation (sign-up, login, become, save, fetch, delete, find, password reset
 * or email verify) as an HTTP command. The constructor validates the inputs for the operation and
 * throws before any request exists. getMethod, getPath, buildBody and buildHeaders then give
 * RequestClient what it sends, and execute hands the command to the task that runs it.
 * handleResult turns the JSON reply into either a stored result or an error.
 */
package unnamed;

import android.text.TextUtils;

import com.teltavo.LASLog;
import com.teltavo.LASUser;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Request.Method;
import com.teltavo.utils.Validator;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRequest<T extends LASUser> extends AbstractCommand {
    private static final String className = UserRequest.class.getName();
    private T user;
    /**
     * Set only by the String constructor and read only on the become path.
     */
    private String sessionToken;

    public UserRequest(Operation operation, T user) {
        super(operation);
        this.user = user;
        validate();
    }

    /**
     * user stays null here, which the become path allows for: execute builds its own LASUser and
     * buildHeaders checks user for null.
     */
    public UserRequest(Operation operation, String sessionToken) {
        super(operation);
        this.sessionToken = sessionToken;
        validate();
    }

    /**
     * GET and DELETE send no body. Order matters: a verify request is tested before login, and
     * login with auth types falls through to the full encoded user, as does a save.
     */
    @Override
    JSONObject buildBody() {
        JSONObject object = new JSONObject();
        if (getMethod() == Method.DELETE
                || getMethod() == Method.GET) {
            object = null;
        } else if (isVerifyRequest()) {
            try {
                object.put("email", user.getEmail());
            } catch (JSONException e) {
                throw ExceptionHandler.encodeJsonError("email", e);
            }
        } else if (isLogin() && user.getAuthTypes().isEmpty()) {
            try {
                object.put("username", user.getUserName());
                object.put("password", user.getPassword());
            } catch (JSONException e) {
                throw ExceptionHandler.encodeJsonError("password", e);
            }
        } else if (isSignUp()) {
            // Sign-up adds the password to the encoded user fields.
            object = user.encodeForCreate(StrictPointerEncoder.getStrictInstance());
            try {
                object.put("password", user.getPassword());
            } catch (JSONException e) {
                throw ExceptionHandler.encodeJsonError("password", e);
            }
        } else {
            object = user.encodeForCreate(StrictPointerEncoder.getStrictInstance());
        }
        return object;
    }

    @Override
    String getPath() {
        // Login without auth types goes to login and with auth types to users; a write of a user
        // with an object id goes to users/<id>, and become goes to users/me.
        String baseUrl = getPrimaryUrl();
        String path;
        if (isLogin()) {
            if (user.getAuthTypes().isEmpty()) {
                path = baseUrl + "login";
            } else {
                path = baseUrl + "users";
            }

        } else if (isPasswordReset()) {
            path = baseUrl + "requestPasswordReset";
        } else if (isEmailVerify()) {
            path = baseUrl + "requestEmailVerify";
        } else {
            path = baseUrl + "users";
            if (isWrite() && !TextUtils.isEmpty(user.getObjectId()))
                path += "/" + user.getObjectId();
            else if (isBecome()) path += "/me";
        }
        return path;
    }

    @Override
    void handleResult(JSONObject result) {
        // A reply with number 0 counts as failure for save (updateFailed) or delete (deleteFailed)
        // when Validator found nothing; optInt also gives 0 for a non-numeric number.
        error = Validator.validate(result);
        if (result.has("number"))
            if (result.optInt("number") == 0) {
                if (error == null) {
                    if (isSave())
                        error = ExceptionHandler.updateFailed();
                    else if (isDelete())
                        error = ExceptionHandler.deleteFailed();
                }
            }
        // On error the stored result keeps its earlier value, and logResult still receives it.
        if (error == null) {
            this.result = result;
        }
        logResult(this.result, error);
    }

    @Override
    int getMethod() {
        // Save uses PUT only for a user that already has an object id; any other operation,
        // including save without an object id, falls to POST.
        if (isFetch() || isBecome() || isFind())
            return Method.GET;
        else if (isDelete())
            return Method.DELETE;
        else if (isSave() && !TextUtils.isEmpty(user.getObjectId()))
            return Method.PUT;
        return Method.POST;
    }

    @Override
    Map<String, String> buildHeaders(Map<String, String> headers, String appId, String appKey) {
        // become sends the token given to the constructor; other operations send the user's token
        // only when the user is authenticated and has one, otherwise the request goes without a
        // session header.
        Map<String, String> headerMap = super.buildHeaders(headers, appId, appKey);
        if (isBecome()) {
            addSessionHeader(headerMap, sessionToken);
        } else {
            if (user != null && user.isAuthenticated() && !TextUtils.isEmpty(user.getSessionToken())) {
                addSessionHeader(headerMap, user.getSessionToken());
            } else LASLog.logger.log(className, "[SessionToken] empty sessionToken");
        }
        return headerMap;
    }

    /**
     * Runs from both constructors, so bad input throws before the command can be executed;
     * operations not tested here pass with no checks.
     */
    void validate() {
        if (isSignUp()) {
            validateUser();
            validateCredentials();
            validateNotSignedUp();
        } else if (isLogin()) {
            validateUser();
            // Login through auth types needs no username or password.
            if (user.getAuthTypes().isEmpty()) {
                validateCredentials();
            }
        } else if (isSave() || isDelete()) {
            validateUser();
            validateAuthenticated();
            // Save also runs the user's own checks; delete needs only an authenticated user.
            if (isSave()) {
                user.validateBeforeSave();
            }
        } else if (isFetch()) {
            validateUser();
            validateObjectId();
        } else if (isVerifyRequest()) {
            validateEmail();
        } else if (isBecome()) {
            checkSessionToken();
        }
    }

    private void checkSessionToken() {
        if (TextUtils.isEmpty(sessionToken)) throw ExceptionHandler.notAuthenticated();
    }

    private void validateCredentials() {
        Validator.assertNotNull(user.getUserName(), "Username");
        Validator.assertNotNull(user.getPassword(), "Password");
    }

    private void validateNotSignedUp() {
        if (!TextUtils.isEmpty(user.getObjectId())) {
            throw new IllegalArgumentException("Cannot sign up a user that has already signed up.");
        }
    }

    private void validateEmail() {
        Validator.assertNotNull(user.getEmail(), "Email");
    }

    private void validateUser() {
        Validator.assertNotNull(user, "User");
    }

    private void validateObjectId() {
        if (TextUtils.isEmpty(user.getObjectId())) throw ExceptionHandler.missingObjectId();
    }

    private void validateAuthenticated() {
        if (!user.isAuthenticated()) throw ExceptionHandler.notAuthenticated();
    }

    @Override
    public void execute(LASCallback callback) {
        // The order of the tests decides which task runs; each branch starts one task and returns.
        if (isSignUp()) {
            new SaveUserTask<T>(chooseClient(), user,
                    this, callback).run();
            return;
        } else if (isLogin()) {
            new UserFetchRequest<T>(chooseClient(), user,
                    this, callback).execute();
            return;
        } else if (isBecome()) {
            // A fresh LASUser that carries only the token is fetched, shadowing the user field,
            // which is null on this path.
            LASUser user = new LASUser();
            user.setSessionToken(sessionToken);
            new UserFetchRequest<>(chooseClient(), user,
                    this, callback).execute();
            return;
        } else if (isPasswordReset()) {
            new GenericRequest<>(chooseClient(), this,
                    callback).execute();
            return;
        } else if (isEmailVerify()) {
            new EmailVerifyRequest<>(chooseClient(), this,
                    callback).execute();
            return;
        } else if (isSave() && prepareSave(user, callback)) {
            // Reached only when prepareSave returned true; otherwise the chain moves on and,
            // unless a later test matches, no task starts.
            new SaveObjectTask<T>(chooseClient(), user,
                    this, callback).run();
            return;
        } else if (isFetch()) {
            new GetObjectRequest<T>(chooseClient(), user,
                    this, callback).execute();
            return;
        } else if (isDelete()) {
            new ObjectUpdateRequest(chooseClient(), user,
                    this, callback).execute();
            return;
        } else if (isFind()) {
            // Find lists objects of the _User class.
            new ListQueryRequest<T>(chooseClient(), "_User",
                    this, callback).execute();
        }
    }

}
