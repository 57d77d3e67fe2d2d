package com.teltavo;

import android.text.TextUtils;

import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A LASACL is used to control which users can access or modify a particular {@link LASObject}.
 * You can grant read or write permissions to users or roles by creating a LASACL.</p>
 * 
 * A default LASACL can be set that will be applied to LASObjects when they're created:
 * 
 * <pre>
 * LASACL defaultACL = new LASACL();
 * defaultACL.setPublicReadAccess(true);
 * LASACL.setDefaultACL(defaultACL, true);
 * </pre>
 */
public class LASACL {
    /**
     * Together with sessionAcl this memoizes the default ACL extended with the current user. The
     * weak reference lets the user be collected, which forces a rebuild.
     */
    private static WeakReference<LASUser> cachedUser;
    private static LASACL defaultAcl;
    private static boolean useDefaultAcl;
    private static LASACL sessionAcl;

    /**
     * Sets a default ACL that should be used for all LASObjects when no ACL is specified.
     * 
     * If {@code useDefault} is true, LAS will automatically create an ACL for every LASObject
     * if a user is logged in. The ACL used will grant access to the current user, and the ACL
     * specified, if any. If {@code useDefault} is false, any default ACL is ignored when creating
     * a LASObject.
     * 
     * @param acl
     *          The ACL to use as the default.
     * @param useDefault
     *          Whether to use {@code acl} by default when creating LASObjects.
     */
    public static void setDefaultACL(LASACL acl, boolean useDefault) {
        // Clearing the cache makes getEffectiveAcl rebuild the per-user ACL from the new default.
        sessionAcl = null;
        cachedUser = null;
        if (acl != null) {
            // Stores a copy, so later changes to the caller's acl do not alter the default.
            defaultAcl = acl.copy();
            defaultAcl.setShared(true);
            // useDefault is only updated when acl is non-null; passing null keeps the previous
            // flag.
            useDefaultAcl = useDefault;
        } else {
            defaultAcl = null;
        }

    }

    /**
     * Gets the default ACL.
     * 
     * @return The default ACL that will be used when creating {@code LASObject}s when no
     *         ACL is specified.
     */
    static LASACL getEffectiveAcl() {
        // When use is off or no default exists, defaultAcl is returned unchanged, and it may be
        // null.
        if (useDefaultAcl == false || defaultAcl == null) {
            return defaultAcl;
        }
        WeakReference<LASUser> userRef = cachedUser;
        LASUser cachedRefUser = userRef != null ? userRef.get() : null;
        // With no logged-in user, the shared default is returned without any per-user grants.
        if (LASUser.getCurrentUserOrNull(false) == null) {
            return defaultAcl;
        }
        // Rebuilds only when the current user is a different instance from the cached one, or the
        // cached reference was cleared. Otherwise the same sessionAcl object is reused.
        if (cachedRefUser != LASUser.getCurrentUser()) {
            sessionAcl = defaultAcl.copy();
            sessionAcl.setShared(true);
            sessionAcl.setReadAccess(LASUser.getCurrentUser(), true);
            sessionAcl.setWriteAccess(LASUser.getCurrentUser(), true);
            cachedUser = new WeakReference<LASUser>(LASUser.getCurrentUser());
        }
        return sessionAcl;
    }

    /**
     * Shape: {id: {"read": true, "write": true}}. Only true values are stored, and an id with no
     * remaining permission is removed.
     */
    private JSONObject permissions;
    private boolean shared;
    private LASUser unresolvedUser;

    /**
     * Creates an ACL with no permissions granted.
     */
    public LASACL() {
        permissions = new JSONObject();
    }

    /**
     * Creates an ACL where only the provided user has access.
     * 
     * @param owner The only LASUser that can read or write the LASObject.
     */
    public LASACL(LASUser owner) {
        this();
        setReadAccess(owner, true);
        setWriteAccess(owner, true);
    }

    /* package */LASACL copy() {
        LASACL other = new LASACL();
        try {
            // A JSON round trip makes the nested objects independent of the source. unresolvedUser
            // is shared by reference, and shared is not copied, so it stays false.
            other.permissions = new JSONObject(permissions.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        other.unresolvedUser = unresolvedUser;
        return other;
    }

    private void setShared(boolean shared) {
        this.shared = shared;
    }

    /* package */boolean isShared() {
        return shared;
    }

    /**
     * Each value must be an object whose keys are only "read" or "write"; any other key throws.
     * Only a true value grants the permission.
     */
    static LASACL fromJson(JSONObject json) {
        LASACL acl = new LASACL();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject permissions = null;
            try {
                permissions = json.getJSONObject(key);
            } catch (JSONException e) {
                throw ExceptionHandler.encodeJsonError("ACL", e);
            }
            Iterator<String> permissionKeys = permissions.keys();
            while (permissionKeys.hasNext()) {
                String permissionKey = permissionKeys.next();
                if ("read".equals(permissionKey) || "write".equals(permissionKey)) {
                    acl.setPermission(permissionKey, key, permissions.optBoolean(permissionKey));
                } else {
                    throw new RuntimeException("Tried to create an ACL with an invalid permission type.");
                }
            }
        }

        return acl;
    }

    /**
     * Returns a deep copy, so callers cannot mutate this ACL through it.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject(permissions.toString());
        } catch (JSONException e) {
            throw ExceptionHandler.encodeJsonError("Permission", e);
        }
    }

    /**
     * Get whether users belonging to a role are allowed to read this LASObject. Even if this returns
     * false, the role may still be able to write this LASObject if a separate permission is enabled for 
     * that role.
     * 
     * @param roleName The name of the role.
     * @return Whether users belonging to the role corresponding to {@code roleName} are allowed
     * to read this LASObject.
     */
    public boolean getRoleReadAccess(String roleName) {
        // Role keys are the name with a "role:" prefix, e.g. "role:admin".
        return getReadAccess("role:" + roleName);
    }

    /**
     * Get whether users belonging to a role are allowed to read this LASObject. Even if this returns
     * false, the role may still be able to write this LASObject if a separate permission is enabled for 
     * that role.
     * 
     * @param role The role to calculate read access for.
     * @return Whether users belonging to the role corresponding to {@code roleName} are allowed
     * to read this LASObject.
     */
    public boolean getRoleReadAccess(LASRole role) {
        validateRole(role);
        return getRoleReadAccess(role.getName());
    }

    /**
     * Get whether users belonging to a role are allowed to write this LASObject. Even if this returns
     * false, the role may still be able to read this LASObject if a separate permission is enabled for 
     * that role.
     * 
     * @param role The role to calculate write access for.
     * @return Whether users belonging to the role corresponding to {@code roleName} are allowed
     * to write this LASObject.
     */
    public boolean getRoleWriteAccess(LASRole role) {
        validateRole(role);
        return getRoleWriteAccess(role.getName());
    }

    /**
     * Set whether users belonging to a role are allowed to read this LASObject.
     * 
     * @param roleName The name of the role.
     * @param allowed Whether users belonging to the role corresponding to {@code roleName} are allowed
     * to read this LASObject.
     */
    public void setRoleReadAccess(String roleName, boolean allowed) {
        Validator.assertNotNull(roleName, "Role name", false);
        setReadAccess("role:" + roleName, allowed);
    }

    /**
     * Get whether users belonging to a role are allowed to write this LASObject.
     * 
     * @param roleName The name of the role.
     * @return Whether users belonging to thr role corresponding to {@code roleName} are allowed
     * to write this LASObject.
     */
    public boolean getRoleWriteAccess(String roleName) {
        return getWriteAccess("role:" + roleName);
    }

    /**
     * Roles must have an objectId before they can be used in an ACL.
     * 
     * @throws java.lang.IllegalArgumentException if {@code role} doesn't have an objectId.
     */
    static private void validateRole(LASRole role) {
        // Requires a saved role (non-empty objectId), although the key itself is built from the
        // role name.
        if (TextUtils.isEmpty(role.getObjectId())) {
            throw new IllegalArgumentException(
                    "Roles must be saved to the server before they can be used in an ACL.");
        }
    }

    /**
     * Set whether users belonging to a role are allowed to read this LASObject.
     * 
     * @throws java.lang.IllegalArgumentException if {@code role} doesn't have an objectId.
     * 
     * @param role The role to give read permission for.
     * @param allowed Whether users belonging to the role corresponding to {@code roleName} 
     * are allowed to read this LASObject.
     */
    public void setRoleReadAccess(LASRole role, boolean allowed) {
        validateRole(role);
        setRoleReadAccess(role.getName(), allowed);
    }

    /**
     * Set whether users belonging to a role are allowed to write this LASObject.
     * 
     * @throws java.lang.IllegalArgumentException if {@code role} doesn't have an objectId.
     * 
     * @param role The role to give write permission for.
     * @param allowed Whether users belonging to the role corresponding to {@code roleName} 
     * are allowed to write this LASObject.
     */
    public void setRoleWriteAccess(LASRole role, boolean allowed) {
        validateRole(role);
        setRoleWriteAccess(role.getName(), allowed);
    }

    /**
     * Set whether users belonging to a role are allowed to write this LASObject.
     * 
     * @param roleName The name of the role.
     * @param allowed Whether users belonging to the role corresponding to {@code roleName} 
     * are allowed to write this LASObject.
     */
    public void setRoleWriteAccess(String roleName, boolean allowed) {
        Validator.assertNotNull(roleName, "Role name", false);
        setWriteAccess("role:" + roleName, allowed);
    }

    /**
     * Set whether the public is allowed to read this LASObject. 
     * 
     * @param allowed Whether the public is allowed to read this LASObject.
     */
    public void setPublicReadAccess(boolean allowed) {
        // "*" is the key for public access.
        setReadAccess("*", allowed);
    }

    /**
     * Gets whether the public is allowed to read this LASObject.
     * 
     * @return Whether the public is allowed to read this LASObject.
     */
    public boolean getPublicReadAccess() {
        return getReadAccess("*");
    }

    /**
     * Set whether the public is allowed to write this LASObject.
     * 
     * @param allowed Whether the public is allowed to write this LASObject.
     */
    public void setPublicWriteAccess(boolean allowed) {
        setWriteAccess("*", allowed);
    }

    /**
     * Gets whether the public is allowed to write this LASObject.
     * 
     * @return Whether the public is allowed to write this LASObject.
     */
    public boolean getPublicWriteAccess() {
        return getWriteAccess("*");
    }

    /**
     * Invariant: no empty entries. Revoking on an absent id returns without creating one, and
     * revoking the last permission removes the id.
     */
    private void setPermission(String accessType, String id, boolean allowed) {
        try {
            JSONObject userPermissions = permissions.optJSONObject(id);
            if (userPermissions == null) {
                if (!allowed) {
                    return;
                }
                userPermissions = new JSONObject();
                permissions.put(id, userPermissions);
            }

            if (allowed) {
                userPermissions.put(accessType, true);
            } else {
                userPermissions.remove(accessType);
                if (userPermissions.length() == 0) {
                    permissions.remove(id);
                }
            }
        } catch (JSONException e) {
            // This should never happen
            throw new RuntimeException("JSON failure with ACL: " + e.getMessage());
        }
    }

    /**
     * A missing id or a missing access type both mean false.
     */
    private boolean getPermission(String accessType, String id) {
        try {
            JSONObject userPermissions = permissions.optJSONObject(id);
            if (userPermissions == null) {
                return false;
            } else {
                if (!userPermissions.has(accessType)) {
                    return false;
                }
                return userPermissions.getBoolean(accessType);
            }
        } catch (JSONException e) {
            // This should never happen
            throw new RuntimeException("JSON failure with ACL: " + e.getMessage());
        }
    }

    /**
     * Set whether the given user id is allowed to write this LASObject.
     * The id may also be a role key ("role:" prefix), "*" for the public,
     * or "*unresolved" for a not yet saved anonymous user.
     * @param userId The the user id corresponding to the user to assign permissions to.
     * @param allowed Whether the given user is allowed to write this LASObject.
     */
    public void setWriteAccess(String userId, boolean allowed) {
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("cannot setWriteAccess for null userId");
        }
        setPermission("write", userId, allowed);
    }

    /**
     * Sets whether the given user is allowed to write this LASObject.
     * 
     * @param user
     *            The LASUser to assign permissions to.
     * @param allowed
     *            Whether the given user is allowed to write this LASObject.
     */
    public void setWriteAccess(LASUser user, boolean allowed) {
        // A transient anonymous user has no objectId yet, so the grant is kept under "*unresolved"
        // until resolveUser runs.
        if (user.isTransient() && user.isAnonymous()) {
            setUnresolvedWriteAccess(user, allowed);
        } else {
            if (TextUtils.isEmpty(user.getObjectId())) {
                throw new IllegalArgumentException("cannot setWriteAccess for a user with null id");
            }
            setWriteAccess(user.getObjectId(), allowed);
        }
    }

    /**
     * Get whether the given user is allowed to write this LASObject.
     * 
     * @param user The LASUser to get permissions of.
     * @return Whether the given user is allowed to write this LASObject.
     */
    public boolean getWriteAccess(LASUser user) {
        // The identity check against unresolvedUser comes first. Any other anonymous user always
        // gets false.
        if (user == unresolvedUser) {
            return getWriteAccess("*unresolved");
        }
        if (user.isAnonymous()) {
            return false;
        }
        if (TextUtils.isEmpty(user.getObjectId())) {
            throw new IllegalArgumentException("cannot getWriteAccess for a user with null id");
        }
        return getWriteAccess(user.getObjectId());
    }

    /**
    * Set whether the given user id is allowed to read this LASObject
    * @param userId The the user id corresponding to the user to assign permissions to.
    * @param allowed Whether the given user is allowed to read this LASObject.
    */
    public void setReadAccess(String userId, boolean allowed) {
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("cannot setReadAccess for null userId");
        }
        setPermission("read", userId, allowed);
    }

    /**
     * Sets whether the given user is allowed to read this LASObject.
     * 
     * @param user
     *            The LASUser to assign permissions to.
     * @param allowed
     *            Whether the given user is allowed to read this LASObject.
     */
    public void setReadAccess(LASUser user, boolean allowed) {
        if (user.isTransient() && user.isAnonymous()) {
            setUnresolvedReadAccess(user, allowed);
        } else {
            if (TextUtils.isEmpty(user.getObjectId())) {
                throw new IllegalArgumentException("cannot setReadAccess for a user with null id");
            }
            setReadAccess(user.getObjectId(), allowed);
        }
    }

    private void setUnresolvedReadAccess(LASUser user, boolean allowed) {
        setUnresolvedUser(user);
        setReadAccess("*unresolved", allowed);
    }

    private void setUnresolvedWriteAccess(LASUser user, boolean allowed) {
        setUnresolvedUser(user);
        setWriteAccess("*unresolved", allowed);
    }

    /**
     * Only one unresolved user per ACL. Switching to a different user drops the grants made for
     * the previous one.
     */
    private void setUnresolvedUser(LASUser user) {
        if (unresolvedUser != user) {
            permissions.remove("*unresolved");
            unresolvedUser = user;
        }
    }

    /**
     * Does nothing unless user is the same instance as unresolvedUser. Otherwise it moves the
     * "*unresolved" entry to the user's objectId.
     */
    void resolveUser(LASUser user) {
        if (user != unresolvedUser) {
            return;
        }
        try {
            if (permissions.has("*unresolved")) {
                // put replaces any existing entry for that id; the two are not merged.
                permissions.put(user.getObjectId(), permissions.get("*unresolved"));
                permissions.remove("*unresolved");
            }
            unresolvedUser = null;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    boolean isUnresolved() {
        return (unresolvedUser != null);
    }

    /**
     * Gets whether the given user is allowed to read this LASObject.
     * 
     * @param user The LASUser to get permissions of.
     * @return Whether the given user is allowed to read this LASObject.
     */
    public boolean getReadAccess(LASUser user) {
        if (user == unresolvedUser) {
            return getReadAccess("*unresolved");
        }
        if (user.isAnonymous()) {
            return false;
        }
        if (TextUtils.isEmpty(user.getObjectId())) {
            throw new IllegalArgumentException("cannot getReadAccess for a user with null id");
        }
        return getReadAccess(user.getObjectId());
    }
    
    /**
     * Gets whether the given user id is allowed to read this LASObject.
     * @param userId  The user id corresponding to the user who wants to read this LASObject.
     * @return Whether the given user id is allowed to read this LASObject.
     */
    public boolean getReadAccess(String userId) {
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("cannot getReadAccess for null id");
        }
        return getPermission("read", userId);
    }

    /**
     * Gets whether the given user id is allowed to write this LASObject.
      * @param userId The the user id corresponding to the user to assign permissions to.
     * @return Whether the given user is allowed to write this LASObject.
     */
    public boolean getWriteAccess(String userId) {
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("cannot getWriteAccess for null id");
        }
        return getPermission("write", userId);
    }
}
