/*
 * Holds one item row under an about entry, linked by its about id. Values are set once by the
 * constructor and read through getters, and items sort by rank.
 */
package com.torrobex.sdk.model;

public class AboutItemRecord implements Comparable<AboutItemRecord> {
    private int    mAboutID;
    private int    mItemID;
    private int    mRank;
    private String mTitle;
    private String mContent;
    
    public AboutItemRecord(int aboutid, int itemid, int rank, String title, String content) {
        mAboutID = aboutid;
        mItemID  = itemid;
        mRank    = rank;
        mTitle   = title;
        mContent = content;
    }
    
    public int getAboutID() {
        return mAboutID;
    }

    public int getItemID() {
        return mItemID;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public int getRank() {
        return mRank;
    }
    
    /**
     * Sorts by ascending rank. For ranks 5 and 2, 5 - 2 = 3, so rank 2 comes first. Equal ranks
     * tie at 0.
     */
    public int compareTo(AboutItemRecord rhs) {
        return mRank - rhs.mRank;
    }

}
