/*
 * Represents a passport account and keeps at most one current passport per process, cached in a
 * static field and mirrored to a file named currentPassport. getCurrentPassport loads that file
 * lazily on first use. saveAsCurrent, reached from restoreFromJson and mergeFromJson, replaces the
 * cached instance and rewrites the file, while clearCurrentPassport wipes both. The session token
 * and isNew flag arrive in JSON but are pulled into plain fields by parseFields, and toJson writes
 * the token back. Marking the current passport dirty through setFlag clears it.
 */
package com.teltavo;

import android.text.TextUtils;

import com.teltavo.utils.FileHandles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ObjectEncoder;

@LASClassName("_Passport")
public class LASPassport extends AbstractUser {

    private static LASPassport currentPassport;

    private static final List<String> protectedKeys = new ArrayList<String>(Arrays.asList(
            "sessionToken",
            "password",
            "isNew"
    ));

    private String password;
    private String sessionToken;
    private boolean newPassport;

    public static <T extends LASPassport> LASPassport getCurrentPassport(){
        return getCurrentPassport(null);
    }

    /**
     * The subclass argument matters only when the file is first read; once cached, the same
     * instance is returned for every call. A missing or empty file leaves the result null.
     */
    public synchronized static <T extends LASPassport> T getCurrentPassport(Class<T> subclass){
        LASConfig.checkInitialized();

        if (currentPassport != null) {
            return (T) currentPassport;
        }

        FileHandles.FileHandle file = FileHandles.absoulte(LASConfig.getInternalDirectory(), "currentPassport");
        if (file.exist()) {
            JSONObject jsonObject = file.readJSONObject();
            if(jsonObject != null && jsonObject.length() > 0){
                LASPassport passport;
                if(subclass != null) {
                    passport = LASPassport.create(subclass);
                } else {
                    passport = LASPassport.create(LASPassport.class);
                }
                passport.loadFromJson(jsonObject);
                passport.current = true;
                currentPassport = passport;
            }
        }

        return (T)currentPassport;
    }

    /**
     * True only for the instance held in currentPassport; isAuthenticated, setFlag and
     * saveAsCurrent depend on it.
     */
    private boolean current = false;

    @Override
    void parseFields(JSONObject json, boolean dirty){
        // The token and isNew are removed from the passed JSON before the superclass parses it, so
        // they do not become ordinary fields; a value that cannot be read stays in the JSON and is
        // passed on.
        if(json.has("sessionToken")){
            try {
                sessionToken = json.getString("sessionToken");
                json.remove("sessionToken");
            } catch (JSONException e) {
            }
        }
        if(json.has("isNew")){
            try {
                newPassport = json.getBoolean("isNew");
                json.remove("isNew");
            } catch (JSONException e) {
            }
        }

        super.parseFields(json, dirty);
    }

    public void setUserName(String username){
        put("username", username);
    }

    public String getUserName(){
        return getString("username");
    }

    /**
     * Held only in this field rather than stored through put.
     */
    public void setPassword(String password){
        this.password = password;
    }

    public String getPassword(){
        return password;
    }

    public void setEmail(String email){
        put("email", email);
    }

    public String getEmail(){
        return getString("email");
    }

    public String getSessionToken(){
        return sessionToken;
    }

    public boolean isAuthenticated(){
        LASPassport current = getCurrentPassport();
        // Needs a token, a current passport and a matching non-null objectId; a copy with the same
        // id but no token is not authenticated.
        return sessionToken != null && current != null && getObjectId() != null && getObjectId().equals(current.getObjectId());
    }

    @Override
    public JSONObject toJson(ObjectEncoder objectEncoder){
        JSONObject jsonObject = super.toJson(objectEncoder);

        try {
            // A null or empty token is left out rather than written as an empty value.
            if (!TextUtils.isEmpty(this.sessionToken)) {
                jsonObject.put("sessionToken", this.sessionToken);
            }

            return jsonObject;
        } catch (JSONException e) {
            throw new RuntimeException("could not encode value for key: sessionToken");
        }
    }

    boolean isCurrent() {
        return current;
    }

    void saveAsCurrent(){
        synchronized(LASPassport.class) {
            // The transient check comes first, so a passport must be signed up before it can
            // become current.
            if(isTransient()) {
                throw new IllegalArgumentException("Cannot save a LASPassport until it has been signed up. Call signUp first.");
            } else {
                // Clearing first deletes the old file and nulls the previous instance's token; the
                // save below then writes this passport to the file.
                if(!this.isCurrent()) {
                    clearCurrentPassport();
                }
                currentPassport = this;
                this.current = true;
                this.saveToDisk("currentPassport");
            }
        }
    }

    public boolean isNew() {
        return newPassport;
    }

    @Override
    public void restoreFromJson(JSONObject obj){
        super.loadFromJson(obj);
        // Restored data is always flagged as new before it is made current.
        newPassport = true;
        saveAsCurrent();
    }

    @Override
    public void mergeFromJson(JSONObject json){
        updateFromJson(json);
        saveAsCurrent();
    }

    @Override
    public void setFlag(boolean dirty){
        // Only the current instance reacts; marking any other passport dirty leaves the stored one
        // alone.
        if(dirty && isCurrent()) {
            clearCurrentPassport();
        }
    }

    static void clearCurrentPassport(){
        LASConfig.checkInitialized();
        if (currentPassport != null) {
            currentPassport.current = false;
            // Dropping the token means any remaining references to the old instance stop passing
            // isAuthenticated.
            currentPassport.sessionToken = null;
        }

        currentPassport = null;
        FileHandles.absoulte(LASConfig.getInternalDirectory(), "currentPassport").delete();
    }

    static void resetCurrentPassport(){
        // Unlike clearCurrentPassport, the file stays, so the next getCurrentPassport reloads the
        // passport from disk.
        currentPassport = null;
    }

    @Override
    List<String> getProtectedKeys() {
        return protectedKeys;
    }

    @Override
    boolean isProtectedKey(String key){
        return getProtectedKeys().contains(key) || super.isProtectedKey(key);
    }
}
