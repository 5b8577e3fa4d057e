/*
 * Records one engagement entry, made up of a package name, a campaign id, an engage time and a
 * completion state. The state is stored as an int flag and exposed as a boolean.
 */
package com.torrobex.sdk.model;

public class EngageHistory {

    private String          mPackageName = "";
    private int             mCampID = 0;
    private int             mEngageTime = 0;
    private int             mCompleted = 0;

    public EngageHistory(String packageName, int campid, int engageTime, int completed) {
        mPackageName = packageName;
        mCampID = campid;
        mEngageTime = engageTime;
        mCompleted = completed;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getCampID() {
        return mCampID;
    }

    public int getEngageTime() {
        return mEngageTime;
    }

    /**
     * Only the value 1 reads as completed. Any other stored value passed to the constructor, such
     * as 0 or 2, reads as false.
     */
    public boolean isCompleted() {
        return (mCompleted == 1);
    }

    /**
     * Stores the flag back as 1 or 0, so the int and boolean views stay consistent after this
     * call.
     */
    public void setCompleted(boolean completed) {
        mCompleted = completed ? 1 : 0;
    }
}
