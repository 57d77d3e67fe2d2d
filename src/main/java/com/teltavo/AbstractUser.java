/*
 * Declares what user subclasses of LASObject must add: a current-user flag, and loading state from
 * JSON either by restoring or by merging.
 */
package com.teltavo;

import org.json.JSONObject;

@Hidden
abstract public class AbstractUser extends LASObject {

    public abstract void setFlag(boolean isCurrentUser);

    public abstract void restoreFromJson(JSONObject jsonData);

    public abstract void mergeFromJson(JSONObject jsonData);

}
