/*
 * Holds one points entry for a member, with its record id, type, time, points, title and icon.
 * Entries sort by time, larger time first.
 */
package com.torrobex.sdk.model;

public class PointsRecord implements Comparable<PointsRecord> {
    /**
     * The fields have package access, so other classes in this package can read or change them
     * without the getters.
     */
    String  mMemberID;
    int     mRecordID;
    String  mType;
    int     mTime;
    int     mPoints;
    String  mTitle;
    String  mIcon;
    
    public PointsRecord(String memberID, int recordID, String type, 
                        int time, int points, String title, String icon) {
        mMemberID = memberID;
        mRecordID = recordID;
        mType     = type;
        mTime     = time;
        mPoints   = points;
        mTitle    = title;
        mIcon     = icon;
    }

    public String getMemberID() {
        return mMemberID;
    }

    public int getRecordID() {
        return mRecordID;
    }

    public String getType() {
        return mType;
    }

    public int getTime() {
        return mTime;
    }
    
    public int getPoints() {
        return mPoints;
    }

    public String getTitle() {
        return mTitle;
    }
    
    public String getIcon() {
        return mIcon;
    }

    /**
     * Descending by time. With times 200 and 100, this=100 gives 200 - 100 = 100 > 0, so 100 sorts
     * after 200. Equal times tie at 0.
     */
    public int compareTo(PointsRecord rhs) {
        return rhs.mTime - mTime;
    }
}
