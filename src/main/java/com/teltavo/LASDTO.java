package com.teltavo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A LASDTO holds arbitrary key/values, <br>
 * like {@code
 * LASDTO dto = new LASDTO();
 * dto.put("a", LASObject1);
 * dto.put("b", LASObject2);
 * dto.put("c", LASObject3);
 * ...
 * return dto;
 * }
 */
public class LASDTO implements Serializable {

    private static final long serialVersionUID = -7902282860978010015L;
    /**
     * A HashMap: put replaces an existing value and a null key is accepted.
     */
    private Map<String, Object> values = new HashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public LASObject getLASObject(String key) {
        Object value = values.get(key);
        // Returns null both for a missing key and for a value that is not a LASObject.
        return value instanceof LASObject ? (LASObject)value : null;
    }

    public Object get(String key) {
        return values.get(key);
    }
}
