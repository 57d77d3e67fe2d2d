package com.teltavo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ObjectEncoder;

/**
 * A relation value: the objects of one target class related to the object that holds it.
 */
public class LASRelation<T extends LASObject> {
    private final String targetClass;

    public LASRelation(String targetClass) {
        this.targetClass = targetClass;
    }

    public JSONObject encode(ObjectEncoder objectEncoder) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("__type", "Relation");
        json.put("className", targetClass);
        return json;
    }
}
