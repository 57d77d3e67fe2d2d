package com.facebook.model;

/** Stand-in for the Facebook SDK 3.x: a Graph user, properties "id" and "name". */
public interface GraphUser extends GraphObject {

    String getId();

    String getName();
}
