/*
 * Holds a stored campaign entry: an id, a view count, a ready flag kept as int 1 or 0, and a
 * parameter string. All fields except the id can be updated after construction.
 */
package com.torrobex.sdk.model;

public class StoredCampaign {
    int mID = 0;
    int mViews = 0;
    int mReady = 0;
    String mParam = null;

    public StoredCampaign(int id, int views, int ready, String param) {
        mID = id;
        mViews = views;
        mReady = ready;
        mParam = param;
    }

    public int getID() {
        return mID;
    }

    public int getViews() {
        return mViews;
    }

    /**
     * Only the value 1 reads as ready. Any other value given to the constructor reads as false.
     */
    public boolean getReady() {
        return (mReady == 1);
    }

    public String getParam() {
        return mParam;
    }

    public void setViews(int views) {
        mViews = views;
    }

    /**
     * Writes the flag back as 1 or 0, which keeps getReady consistent with it.
     */
    public void setReady(boolean ready) {
        mReady = ready ? 1 : 0;
    }

    public void setParam(String param) {
        mParam = param;
    }
}
