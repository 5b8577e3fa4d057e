/*
 * Holds one about-category row as plain values that are set once by the constructor and then only
 * read. Sorting a list of these orders it by rank, lowest rank first.
 */
package com.torrobex.sdk.model;

public class AboutCategoryRecord implements Comparable<AboutCategoryRecord> {
    private int    mAboutID;
    private String mName;
    private int    mRank;
    private String mType;
    private String mContent;
    
    public AboutCategoryRecord(int aboutid, String name, int rank, String type, String content) {
        mAboutID = aboutid;
        mName    = name;
        mRank    = rank;
        mType    = type;
        mContent = content;
    }
    
    public int getAboutID() {
        return mAboutID;
    }
    
    public String getName() {
        return mName;
    }
    
    public int getRank() {
        return mRank;
    }

    public String getType() {
        return mType;
    }

    public String getContent() {
        return mContent;
    }
    
    /**
     * Sorts by ascending rank. For ranks 1 and 3, 1 - 3 = -2, so rank 1 comes first. Equal ranks
     * compare as 0, and no other field breaks the tie.
     */
    public int compareTo(AboutCategoryRecord rhs) {
        return mRank - rhs.mRank;
    }
}
