/*
 * Holds one music category with its display limit, download count and a rank offset. Categories
 * order by the derived rank value, which is downloads plus offset.
 */
package com.torrobex.sdk.model;

public class MusicCategoryRecord implements Comparable<MusicCategoryRecord> {
    
    private int     mCatID;
    private int     mMCatID;
    private String  mName;
    private int     mMaxDisplay;
    private int     mDownloads;
    private int     mRankOffset;
    
    public MusicCategoryRecord(int catid, int mcatid, String name, int maxDisplay
                                , int downloads, int rankOffset) {
        mCatID      = catid;
        mMCatID     = mcatid;
        mName       = name;
        mMaxDisplay = maxDisplay;
        mDownloads  = downloads;
        mRankOffset = rankOffset;
    }
    
    public int getCategoryID() {
        return mCatID;
    }
    
    public int getMusicCatetoryID() {
        return mMCatID;
    }

    public String getName() {
        return mName;
    }
    
    public int getMaxDisplay() {
        return mMaxDisplay;
    }
    
    public int getRankOffset() {
        return mRankOffset;
    }
    
    public int getDownloads() {
        return mDownloads;
    }
    
    /**
     * The sum gives the rank value. For example, 120 downloads with an offset of -20 give 100.
     * This is the same sum that compareTo uses.
     */
    public int getRankValue() {
        return mDownloads + mRankOffset;
    }

    /**
     * Ascending by rank value. Values 100 and 150 give -50, so the category at 100 sorts first.
     * Two categories tie when their sums match, even if their downloads differ.
     */
    public int compareTo(MusicCategoryRecord rhs) {
        return (mDownloads + mRankOffset) - (rhs.mDownloads + rhs.mRankOffset);
    }

}
