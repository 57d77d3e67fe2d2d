package com.teltavo;

/**
 * A role: a named group of users that an ACL can grant access to.
 */
@LASClassName("_Role")
public class LASRole extends LASObject {

    public String getName() {
        return getString("name");
    }
}
