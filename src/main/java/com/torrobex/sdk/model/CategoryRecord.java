/*
 * Holds one category row: an id, a name, a rank and two icon references, one for the normal state
 * and one for the active state. Categories sort by ascending rank.
 */
package com.torrobex.sdk.model;

public class CategoryRecord implements Comparable<CategoryRecord> {
    private int    mCatID;
    private String mName;
    private int    mRank;
    private String mIconNormal;
    private String mIconActive;
    
    public CategoryRecord(int catid, String name, int rank, String iconNormal, String iconActive) {
        mCatID      = catid;
        mName       = name;
        mRank       = rank;
        mIconNormal = iconNormal;
        mIconActive = iconActive;
    }
    
    public int getCategoryID() {
        return mCatID;
    }
    
    public String getName() {
        return mName;
    }
    
    public int getRank() {
        return mRank;
    }

    public String getIconNormal() {
        return mIconNormal;
    }

    public String getIconActive() {
        return mIconActive;
    }

    /**
     * Sorts by ascending rank. Ranks 4 and 9 give 4 - 9 = -5, so 4 comes first. Equal ranks tie at
     * 0.
     */
    public int compareTo(CategoryRecord rhs) {
        return mRank - rhs.mRank;
    }
}
