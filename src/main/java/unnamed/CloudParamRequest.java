/*
 * Builds the request for cloud parameters: an observer read goes as GET to "cparams" with the
 * version and locale in the query string, while fetch, delete and save address the parameter
 * through its objectId. The constructor validates its arguments before any request is built.
 * getMethod and getPath branch on the same operation checks, and handleResult keeps the response
 * only when Validator reports no error.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.teltavo.LASParam;
import com.teltavo.LASUser;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.Validator;

import org.json.JSONObject;

public class CloudParamRequest extends AbstractCommand {
    private LASParam param;
    private String locale;
    private String version;

    public CloudParamRequest(Operation op, String version, String locale) {
        super(op);
        this.version = version;
        this.locale = locale;
        checkArguments();
    }

    @Override
    JSONObject buildBody() {
        // No operation sends a body, including the POST and PUT saves chosen in getMethod.
        return null;
    }

    @Override
    String getPath() {
        String path = getPrimaryUrl() + "cparams";
        // The observer branch comes first, so param is not read for observer requests. Uri.encode
        // escapes each value, so version "1.0" and locale "en US" give
        // "cparams?version=1.0&locale=en%20US".
        if (isObserver()) {
            String encodeVersion = Uri.encode(version);
            String encodeLocale = Uri.encode(locale);
            path += "?version=" + encodeVersion + "&locale=" + encodeLocale;
        } else if (!TextUtils.isEmpty(param.getObjectId())) {
            path += "/" + param.getObjectId();
        }
        return path;
    }

    @Override
    void handleResult(JSONObject jResp) {
        // result is assigned only when validation finds no error, and it is left unchanged
        // otherwise.
        error = Validator.validate(jResp);
        if (error == null) {
            result = jResp;
        }
        logResult(result, error);
    }

    @Override
    int getMethod() {
        int method;
        // A save with no objectId gets POST and any other save gets PUT, so the method depends on
        // whether the parameter already has an id.
        if (isFetch() || isObserver()) {
            method = Method.GET;
        } else if (isDelete()) {
            method = Method.DELETE;
        } else if (isSave() && TextUtils.isEmpty(param.getObjectId())) {
            method = Method.POST;
        } else {
            method = Method.PUT;
        }
        return method;
    }

    void checkArguments() {
        // An observer needs only version and locale; delete and fetch need param and its objectId;
        // every other operation needs param.
        if(isObserver()){
            checkNotNull(version, "Version");
            checkNotNull(locale, "Locale");
        }else if (isDelete() || isFetch()) {
            checkObject();
            checkObjectId();
        } else {
            checkObject();
        }

        // This session-token check runs after the object checks, so a missing object is reported
        // before a missing login. For a save, param.validateSave runs only once a session token
        // exists.
        if (isSave() || isDelete()) {
            if (TextUtils.isEmpty(LASUser.getCurrentSessionToken())) {
                throw new RuntimeException(ExceptionHandler.authFailed());
            }
            if(isSave()){
                param.validateSave();
            }
        }
    }

    private void checkObject() {
        Validator.assertNotNull(param, "Object");
    }

    private void checkNotNull(String value, String valueName){
        Validator.assertNotNull(value, valueName);
    }

    private void checkObjectId() {
        if (TextUtils.isEmpty(param.getObjectId())) {
            throw ExceptionHandler.missingObjectId();
        }
    }

    @Override
    public void execute(final LASCallback callback) {
        // The locale and the "_Parameter" name go to ParamQueryRequest together with this command.
        new ParamQueryRequest<>(chooseClient(), "_Parameter", this, locale, callback).execute();
    }
}
