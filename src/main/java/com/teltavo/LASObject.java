/*
 * Models one back-end object with three maps. serverData holds the last known server state,
 * operations holds the pending per-key changes, and estimatedData holds server data with those
 * changes applied, which is what get returns. put and delete go through performOperation, which
 * combines the change with any pending one and updates the estimate and the key's hash.
 * mergeFromServer rebuilds the estimate from new server data plus the pending operations, and
 * clearDirty turns the estimate into server data. Hashes of container values let refreshDirtyState
 * spot values changed in place. toJSON encodes only pending operations for saving, while toJson
 * encodes the whole state for storage.
 */
package com.teltavo;

import android.text.TextUtils;

import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.FileHandles;
import com.teltavo.utils.LASUtils;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeleteOperation;
import unnamed.JsonEncoder;
import unnamed.JsonUtil;
import unnamed.ObjectEncoder;
import unnamed.ObjectGraphCollector;
import unnamed.ObjectHash;
import unnamed.ObjectVisitor;
import unnamed.Operation;
import unnamed.PointerEncoder;
import unnamed.SetOperation;
import unnamed.StrictPointerEncoder;
import unnamed.TransientObjectFilter;
import unnamed.ValueHolder;

/**
 * An object of a back-end class: its server data, the field operations not yet saved, and the
 * values the two give together.
 */
public class LASObject {
    /**
     * Filled only by initialize. Until then, create(String) returns a plain LASObject carrying the
     * given class name.
     */
    private static final Map<String, Class<? extends LASObject>> subclasses =
            new HashMap<String, Class<? extends LASObject>>();
    /**
     * put rejects these keys. isReservedKey reads only this list.
     */
    private static final List<String> reservedKeys =
            Arrays.asList("objectId", "createdAt", "updatedAt", "className");

    private final String className;
    private String objectId;
    private Date createdAt;
    private Date updatedAt;
    /**
     * All three data maps are LinkedHashMaps, so encoded JSON lists keys in the order they were
     * first set.
     */
    private final Map<String, Object> serverData = new LinkedHashMap<String, Object>();
    private final Map<String, Operation> operations = new LinkedHashMap<String, Operation>();
    private final Map<String, Object> estimatedData = new LinkedHashMap<String, Object>();
    /**
     * Holds entries only for container values, so each hash stays comparable with a later hash of
     * the same value.
     */
    private final Map<String, ObjectHash> hashes = new HashMap<String, ObjectHash>();
    private boolean dirty;
    /**
     * While false, get throws for any key missing from estimatedData instead of returning null.
     */
    private boolean complete = true;
    private boolean updated;

    public LASObject() {
        this(null);
    }

    public LASObject(String className) {
        // A null class name falls back to the LASClassName annotation, or else to the simple class
        // name.
        this.className = className != null ? className : classNameOf(getClass());
        // The effective ACL goes straight into estimatedData, not into operations. toJSON
        // therefore adds it separately for new objects.
        LASACL acl = LASACL.getEffectiveAcl();
        if (acl != null) {
            estimatedData.put("ACL", acl);
        }
    }

    static void initialize() {
        List<Class<? extends LASObject>> classes = Arrays.asList(LASUser.class, AbstractUser.class,
                LASInstallation.class, LASParam.class, LASCreative.class, LASPassport.class, LASRole.class);
        for (Class<? extends LASObject> subclass : classes) {
            // Hidden and abstract classes are left out, so create(String) cannot instantiate them
            // by name.
            if (!subclass.isAnnotationPresent(Hidden.class) && !Modifier.isAbstract(subclass.getModifiers())) {
                subclasses.put(classNameOf(subclass), subclass);
            }
        }
    }

    public static String classNameOf(Class<? extends LASObject> subclass) {
        LASClassName name = subclass.getAnnotation(LASClassName.class);
        return name != null ? name.value() : subclass.getSimpleName();
    }

    public static <T extends LASObject> T create(Class<T> subclass) {
        try {
            // newInstance needs an accessible no-argument constructor. Any failure is rethrown
            // wrapped in a RuntimeException.
            return subclass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Failed to create instance of subclass " + subclass, e);
        }
    }

    public static LASObject create(String className) {
        Class<? extends LASObject> subclass = subclasses.get(className);
        return subclass != null ? create(subclass) : new LASObject(className);
    }

    // ---- batch and graph ----

    private static String pathOf(LASObject object) {
        // For a new object of class "Score" this gives "classes/Score". Once it has id "a1", it
        // gives "classes/Score/a1".
        String path = "classes/" + object.getClassName();
        return object.isTransient() ? path : path + "/" + object.getObjectId();
    }

    public static JSONObject toBatchSaveJson(List<? extends LASObject> objects) {
        JSONArray requests = new JSONArray();
        try {
            for (LASObject object : objects) {
                JSONObject request = new JSONObject();
                // New objects are POSTed to the class path and saved ones PUT to their own path.
                // The body holds only pending operations, plus the ACL for new objects.
                request.put("method", object.isTransient() ? "POST" : "PUT");
                request.put("path", pathOf(object));
                request.put("body", object.toJSON(StrictPointerEncoder.getStrictInstance()));
                requests.put(request);
            }
            return new JSONObject().put("requests", requests);
        } catch (JSONException e) {
            // One encoding failure aborts the whole batch rather than skipping that object.
            throw ExceptionHandler.encodeJsonError("batch", e);
        }
    }

    public static JSONObject toBatchDeleteJson(List<? extends LASObject> objects) {
        JSONArray requests = new JSONArray();
        try {
            for (LASObject object : objects) {
                requests.put(new JSONObject().put("method", "DELETE").put("path", pathOf(object)));
            }
            return new JSONObject().put("requests", requests);
        } catch (JSONException e) {
            throw ExceptionHandler.encodeJsonError("batch", e);
        }
    }

    static void collectUnsaved(Object root, List<LASObject> objects, List<LASFile> files) {
        // Fresh identity maps on each call mean objects are matched by reference, not by equals.
        collectDirtyChildren(root, objects, files, new IdentityHashMap(), new IdentityHashMap());
    }

    public static void collectDirtyChildren(Object node, List<LASObject> dirty, List<LASFile> files,
                                            IdentityHashMap seen, IdentityHashMap seenNew) {
        new ObjectGraphCollector(files, seen, seenNew, dirty).traverse(node);
    }

    public static Map<String, ValueHolder> getValueMap(LASObject object) {
        Map<String, ValueHolder> values = new LinkedHashMap<String, ValueHolder>();
        for (Map.Entry<String, Object> entry : object.estimatedData.entrySet()) {
            values.put(entry.getKey(), new ValueHolder(entry.getValue()));
        }
        return values;
    }

    // ---- identity and data ----

    public String getObjectId() {
        return objectId;
    }

    public String getClassName() {
        return className;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public boolean isTransient() {
        // TextUtils.isEmpty treats both a null and an empty objectId as unsaved.
        return TextUtils.isEmpty(objectId);
    }

    public void put(String key, Object value) {
        // Read-only is checked before the key. internalPut skips both checks, which lets internal
        // callers such as setACL write directly.
        if (isReadOnly()) {
            throw new IllegalArgumentException("Cannot change a read-only " + className + ".");
        }
        if (isReservedKey(key) || isProtectedKey(key)) {
            throw new IllegalArgumentException("Cannot put the reserved key " + key + ".");
        }
        internalPut(key, value);
    }

    void internalPut(String key, Object value) {
        // The type is checked before any map changes, so a rejected value leaves the object
        // untouched.
        if (!LASConfig.isSupportedType(value)) {
            throw new IllegalArgumentException("invalid type for value: " + value);
        }
        performOperation(key, new SetOperation(value));
    }

    public void delete(String key) {
        // Unlike put, delete checks neither read-only status nor reserved keys.
        performOperation(key, DeleteOperation.getInstance());
    }

    private void performOperation(String key, Operation operation) {
        // Combines the new operation with the key's pending one through andThen, so only one
        // operation per key is ever sent.
        operations.put(key, operation.andThen(operations.get(key)));
        applyToEstimate(key, operation);
        // The old hash is dropped and rebuilt from the new value, so refreshDirtyState does not
        // treat this change as an in-place change.
        hashes.remove(key);
        recordHash(key);
    }

    private void applyToEstimate(String key, Operation operation) {
        Object value = operation.applyTo(estimatedData.get(key), this, key);
        // A null result removes the key instead of storing null, so has reports false for it
        // afterwards.
        if (value == null) {
            estimatedData.remove(key);
        } else {
            estimatedData.put(key, value);
        }
    }

    public Object get(String key) {
        return getField(key, true);
    }

    Object getField(String key, boolean checkAvailable) {
        // Passing false for checkAvailable lets internal callers read incomplete objects without
        // throwing.
        if (checkAvailable && !complete && !estimatedData.containsKey(key)) {
            throw new IllegalStateException("LASObject has no data for '" + key + "'. Call fetch first.");
        }
        return estimatedData.get(key);
    }

    public String getString(String key) {
        Object value = get(key);
        // Returns null both for a missing key and for a value of another type: a stored number
        // gives null, not its text.
        return value instanceof String ? (String) value : null;
    }

    public JSONObject getJSONObject(String key) {
        Object value = get(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public boolean has(String key) {
        return estimatedData.containsKey(key);
    }

    public LASACL getACL() {
        Object acl = estimatedData.get("ACL");
        // A shared ACL is swapped for its own copy in estimatedData before it is returned.
        // Callers' changes then never touch the shared instance, and the swap is not recorded as
        // an operation.
        if (acl instanceof LASACL && ((LASACL) acl).isShared()) {
            acl = ((LASACL) acl).copy();
            estimatedData.put("ACL", acl);
        }
        return acl instanceof LASACL ? (LASACL) acl : null;
    }

    public void setACL(LASACL acl) {
        internalPut("ACL", acl);
    }

    // ---- save checks and dirty state ----

    public void beforeSave() {
        LASACL acl = getACL();
        LASUser user = LASUser.getCurrentUserOrNull(false);
        // Resolves only when the ACL is unresolved and a current user exists that already has an
        // objectId.
        if (acl != null && acl.isUnresolved() && user != null && !user.isTransient()) {
            acl.resolveUser(user);
        }
    }

    public void checkBeforeSave() {
        if (isReadOnly()) {
            throw new IllegalStateException("Cannot save a read-only " + className + ".");
        }
        validateSave();
    }

    public void validateSave() {
        validateBeforeSave();
    }

    public void validateBeforeSave() {
    }

    boolean canBatch() {
        ValueHolder result = new ValueHolder(true);
        // The result starts as true, and TransientObjectFilter may set it while walking the
        // estimated values.
        new TransientObjectFilter(this, result).traverse(estimatedData);
        return (Boolean) result.getValue();
    }

    private void recordHash(String key) {
        Object value = estimatedData.get(key);
        // Only container values are hashed. A hashing JSONException is rethrown through
        // encodeJsonError.
        if (LASConfig.isSupportedContainer(value)) {
            try {
                hashes.put(key, new ObjectHash(value));
            } catch (JSONException e) {
                throw ExceptionHandler.encodeJsonError(key, e);
            }
        }
    }

    public void refreshDirtyState() {
        // Loops over a copy of the keys, since performOperation writes to estimatedData inside the
        // loop.
        for (String key : new ArrayList<String>(estimatedData.keySet())) {
            ObjectHash old = hashes.get(key);
            recordHash(key);
            // Only keys that already had a hash are compared. A different new hash means the
            // container was changed in place, so its current value is recorded as a set. Keys
            // hashed for the first time are not marked.
            if (old != null && !old.equals(hashes.get(key))) {
                performOperation(key, new SetOperation(estimatedData.get(key)));
            }
        }
    }

    public boolean isDirty() {
        return isDirty(false);
    }

    public boolean isDirty(boolean considerChildren) {
        // An unsaved object always counts as dirty.
        if (dirty || !operations.isEmpty() || isTransient()) {
            return true;
        }
        if (!considerChildren) {
            return false;
        }
        final ValueHolder found = new ValueHolder(false);
        // Checks only direct LASObject values with isDirty(false), and returns false once a dirty
        // one is found.
        new ObjectVisitor() {
            @Override
            protected boolean visit(Object value) {
                if (value instanceof LASObject && ((LASObject) value).isDirty(false)) {
                    found.setValue(true);
                }
                return !(Boolean) found.getValue();
            }
        }.traverse(estimatedData);
        return (Boolean) found.getValue();
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void clearDirty() {
        // The estimate becomes the server state and pending operations are dropped. Hashes are
        // kept as they are.
        serverData.clear();
        serverData.putAll(estimatedData);
        operations.clear();
        dirty = false;
    }

    void markDirty(String key) {
        // Adds a set only when the key has a value and no pending operation, so an existing
        // operation is never overwritten.
        if (!operations.containsKey(key) && estimatedData.containsKey(key)) {
            operations.put(key, new SetOperation(estimatedData.get(key)));
        }
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    // ---- encoding and storage ----

    public JSONObject toJSON(ObjectEncoder objectEncoder) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Operation> entry : operations.entrySet()) {
                json.put(entry.getKey(), entry.getValue().encodeWith(objectEncoder));
            }
            // The constructor's ACL lives only in estimatedData, so for a new object it is added
            // here unless an ACL operation already covers it.
            if (isTransient() && !json.has("ACL") && estimatedData.get("ACL") instanceof LASACL) {
                json.put("ACL", ((LASACL) estimatedData.get("ACL")).toJson());
            }
        } catch (JSONException e) {
            throw ExceptionHandler.encodeJsonError("operations", e);
        }
        return json;
    }

    public JSONObject toJson(ObjectEncoder objectEncoder) {
        JSONObject json = new JSONObject();
        try {
            json.put("className", className);
            // putOpt skips nulls, so unsaved objects leave out objectId and both dates.
            json.putOpt("objectId", objectId);
            json.putOpt("createdAt", createdAt == null ? null : LASUtils.dateToString(createdAt));
            json.putOpt("updatedAt", updatedAt == null ? null : LASUtils.dateToString(updatedAt));
            for (Map.Entry<String, Object> entry : estimatedData.entrySet()) {
                json.put(entry.getKey(), JsonEncoder.encode(entry.getValue(), objectEncoder));
            }
        } catch (JSONException e) {
            throw ExceptionHandler.encodeJsonError(className, e);
        }
        return json;
    }

    public JSONObject encodeForCreate(ObjectEncoder objectEncoder) {
        return toJSON(objectEncoder);
    }

    JSONObject encodeForSave(ObjectEncoder objectEncoder) {
        return toJson(objectEncoder);
    }

    void saveToFile(String name) {
        encodeForStorage(name);
    }

    void saveToDisk(String name) {
        encodeForStorage(name);
    }

    JSONObject encodeForStorage(String name) {
        // Writes the full state, encoded with PointerEncoder, to the named file in the internal
        // directory. saveToFile and saveToDisk both come here.
        JSONObject json = encodeForSave(PointerEncoder.getInstance());
        FileHandles.absoulte(LASConfig.getInternalDirectory(), name).writeJSONObject(json);
        return json;
    }

    // ---- merging ----

    void parseFields(JSONObject json, boolean dirty) {
        // objectId and the dates set fields directly, and className is skipped. Other keys become
        // pending operations when dirty is true, or are applied straight to serverData when it is
        // false.
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = json.opt(key);
            if ("objectId".equals(key)) {
                objectId = json.optString(key, null);
            } else if ("createdAt".equals(key) || "updatedAt".equals(key)) {
                Object decoded = JsonUtil.decode(value);
                // Uses the decoded value when it is already a Date, and otherwise parses the
                // string form.
                Date date = decoded instanceof Date ? (Date) decoded : LASUtils.stringToDate(json.optString(key, null));
                if ("createdAt".equals(key)) {
                    createdAt = date;
                } else {
                    updatedAt = date;
                }
            } else if (!"className".equals(key)) {
                // An ACL object is turned into a LASACL. Every other value goes through
                // JsonUtil.decode.
                Object decoded = "ACL".equals(key) && value instanceof JSONObject
                        ? LASACL.fromJson((JSONObject) value) : JsonUtil.decode(value);
                if (decoded instanceof Operation) {
                    if (dirty) {
                        performOperation(key, (Operation) decoded);
                    } else {
                        serverData.put(key, ((Operation) decoded).applyTo(serverData.get(key), this, key));
                    }
                } else if (dirty) {
                    performOperation(key, new SetOperation(decoded));
                } else {
                    serverData.put(key, decoded);
                }
            }
        }
    }

    public void mergeFromServer(JSONObject json, boolean completeData) {
        parseFields(json, false);
        if (completeData) {
            // With complete data, server keys missing from the JSON are dropped: if the server
            // held a and b and the JSON holds only a, b is removed.
            serverData.keySet().retainAll(keysOf(json));
            complete = true;
        }
        // Rebuilds the estimate from server data and reapplies each pending operation, so unsaved
        // local changes survive a merge.
        estimatedData.clear();
        estimatedData.putAll(serverData);
        for (Map.Entry<String, Operation> entry : operations.entrySet()) {
            applyToEstimate(entry.getKey(), entry.getValue());
        }
        // Hashes are reset from the rebuilt estimate, so later in-place checks compare against the
        // merged values.
        hashes.clear();
        for (String key : estimatedData.keySet()) {
            recordHash(key);
        }
        applyJson(json);
    }

    private static List<String> keysOf(JSONObject json) {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    void mergeFromRemote(JSONObject json) {
        mergeFromServer(json, true);
    }

    public void mergeAsSaved(JSONObject json) {
        // Clearing first turns pending operations into server data and empties operations, so
        // after the merge the estimate equals the server data.
        clearDirty();
        mergeFromServer(json, false);
    }

    public void mergeFromJson(JSONObject json) {
        mergeAsSaved(json);
        dirty = false;
    }

    void updateFromJson(JSONObject json) {
        mergeAsSaved(json);
    }

    void loadFromJson(JSONObject json) {
        // Unlike mergeFromServer, this neither clears the estimate nor reapplies operations. It
        // only overwrites keys that serverData holds, then calls onLoad.
        parseFields(json, false);
        estimatedData.putAll(serverData);
        for (String key : estimatedData.keySet()) {
            recordHash(key);
        }
        onLoad();
    }

    void applyJson(JSONObject json) {
    }

    // ---- hooks ----

    void onLoad() {
    }

    void onInitialize() {
    }

    boolean isCacheable() {
        return true;
    }

    boolean isReadOnly() {
        // Read-only status comes only from the IObjectReadOnly marker interface.
        return this instanceof IObjectReadOnly;
    }

    boolean isDeleteAllowed() {
        return true;
    }

    List<String> getReservedKeys() {
        return Collections.emptyList();
    }

    List<String> getSystemKeys() {
        return Collections.emptyList();
    }

    List<String> getProtectedKeys() {
        return Collections.emptyList();
    }

    boolean isReservedKey(String key) {
        // Checks the fixed static list, so overriding getReservedKeys does not change what put
        // rejects.
        return reservedKeys.contains(key);
    }

    boolean isProtectedKey(String key) {
        // Always false here, so put rejects only the reserved keys unless a subclass overrides
        // this.
        return false;
    }
}
