/*
 * Holds a stored notification: an id, an aid string, a title and a message. All four are fixed at
 * construction and read through getters, with no setters.
 */
package com.torrobex.sdk.model;

public class StoredNotification {
    int mID = 0;
    String mAid = null;
    String mTitle = null;
    String mMessage = null;

    public StoredNotification(int id, String aid, String title,
            String message) {
        mID = id;
        mAid = aid;
        mTitle = title;
        mMessage = message;
    }

    public int getID() {
        return mID;
    }

    public String getAid() {
        return mAid;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

}
