/*
 * Holds a read-only server object of class _Creative. Title, subtitle, language, schedule id and
 * media are read from the object's stored fields through the LASObject getters. Time, resId, type,
 * promote and reward are instead copied into Java fields by applyJson, so the promote and reward
 * accessors return null or zero until applyJson has seen those keys.
 */
package com.teltavo;

import com.teltavo.exception.ExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

@LASClassName("_Creative")
public class LASCreative extends LASObject implements IObjectReadOnly {

    private String resId;
    private String type;
    private long time;

    private JSONObject promote;
    private JSONObject reward;

    public String getTitle() {
        return getString("title");
    }

    public String getSubTitle() {
        return getString("subTitle");
    }

    public JSONObject getMedia() {
        return getJSONObject("media");
    }

    public boolean hasMedia() {
        return has("media");
    }

    public String getMediaLarge() {
        // The org.json optString call returns an empty string rather than null when media exists
        // but lacks this key, so null here means there is no media object at all.
        return hasMedia() ? getMedia().optString("large") : null;
    }

    public String getMediaMedium() {
        return hasMedia() ? getMedia().optString("medium") : null;
    }

    public String getMediaSmall() {
        return hasMedia() ? getMedia().optString("small") : null;
    }

    public JSONObject getPromote() {
        return promote;
    }

    public boolean hasPromote() {
        return promote != null;
    }

    public String getUrlSchema() {
        return hasPromote() ? promote.optString("urlSchema") : null;
    }

    public String getAppStoreId() {
        return hasPromote() ? promote.optString("appStoreId") : null;
    }

    public JSONObject getReward() {
        return reward;
    }

    public boolean hasReward() {
        return reward != null;
    }

    public int getCoins() {
        // The result is zero both when no reward has been applied and when the reward has no
        // numeric coins entry.
        return hasReward() ? reward.optInt("coins") : 0;
    }

    public String getLanguage() {
        return getString("language");
    }

    public String getScheduleId() {
        return getString("scheduleId");
    }

    /**
     * Only keys present in json overwrite fields, so a partial payload keeps the earlier values. A
     * present key of the wrong type, such as promote given as a string, fails with the error from
     * ExceptionHandler.parseJsonError.
     */
    public void applyJson(JSONObject json) {
        if (json.has("time")) {
            try {
                this.time = json.getLong("time");
            } catch (JSONException e) {
                throw ExceptionHandler.parseJsonError(e);
            }
        }

        if (json.has("resId")) {
            try {
                this.resId = json.getString("resId");
            } catch (JSONException e) {
                throw ExceptionHandler.parseJsonError(e);
            }
        }
        if (json.has("type")) {
            try {
                this.type = json.getString("type");
            } catch (JSONException e) {
                throw ExceptionHandler.parseJsonError(e);
            }
        }
        if (json.has("promote")) {
            try {
                this.promote = json.getJSONObject("promote");
            } catch (JSONException e) {
                throw ExceptionHandler.parseJsonError(e);
            }
        }
        if (json.has("reward")) {
            try {
                this.reward = json.getJSONObject("reward");
            } catch (JSONException e) {
                throw ExceptionHandler.parseJsonError(e);
            }
        }
    }
}
