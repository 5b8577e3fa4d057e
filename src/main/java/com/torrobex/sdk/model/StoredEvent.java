/*
 * Holds a stored event: an id, a name and a parameter string. All three are fixed at construction
 * and exposed through getters.
 */
package com.torrobex.sdk.model;

public class StoredEvent {
    int mID = 0;
    String mName = null;
    String mParam = null;

    public StoredEvent(int id, String name, String param) {
        mID = id;
        mName = name;
        mParam = param;
    }

    public int getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public String getParam() {
        return mParam;
    }
}
