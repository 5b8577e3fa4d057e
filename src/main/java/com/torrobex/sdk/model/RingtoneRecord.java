/*
 * Holds one ringtone: its music category id, its own id, display text, length, images, points
 * cost, MP3 reference, downloads and rank offset. Ringtones order by downloads plus offset, the
 * same rule MusicCategoryRecord uses.
 */
package com.torrobex.sdk.model;

public class RingtoneRecord implements Comparable<RingtoneRecord> {
    private int     mMCatID;
    private int     mRTID;
    private String  mName;
    private String  mAuthor;
    private int     mLength;
    private String  mIcon;
    private String  mImage;
    private int     mPoints;
    private String  mMP3;
    private int     mDownloads;
    private int     mRankOffset;
    
    /**
     * The eleven arguments are assigned in declaration order. Several ints and Strings sit next to
     * each other, so a swapped argument compiles silently. For example, swapping icon with image,
     * or downloads with rankOffset, is not caught.
     */
    public RingtoneRecord(int mcatid, int rtid, String name, String author, int length
            , String icon, String image, int points, String mp3, int downloads, int rankOffset) {
        mMCatID     = mcatid;
        mRTID       = rtid;
        mName       = name;
        mAuthor     = author;
        mLength     = length;
        mIcon       = icon;
        mImage      = image;
        mPoints     = points;
        mMP3        = mp3;
        mDownloads  = downloads;
        mRankOffset = rankOffset;
    }
    
    /**
     * Returns the music category id stored at construction, the same kind of id that
     * MusicCategoryRecord exposes through a getter with the same name.
     */
    public int getMusicCatetoryID() {
        return mMCatID;
    }
    
    public int getRTID() {
        return mRTID;
    }

    public String getName() {
        return mName;
    }

    public String getAuthor() {
        return mAuthor;
    }
    
    public int getLength() {
        return mLength;
    }
    
    public String getIcon() {
        return mIcon;
    }

    public String getImage() {
        return mImage;
    }

    public int getPoints() {
        return mPoints;
    }
    
    public String getMP3() {
        return mMP3;
    }
    
    public int getRankOffset() {
        return mRankOffset;
    }
    
    public int getDownloads() {
        return mDownloads;
    }
    
    /**
     * Downloads plus offset. For example, 300 downloads with an offset of 50 give a rank value of
     * 350. A negative offset lowers the value.
     */
    public int getRankValue() {
        return mDownloads + mRankOffset;
    }

    /**
     * Ascending by rank value. With 350 against 200, 350 - 200 = 150 > 0, so the ringtone at 200
     * sorts first. Equal sums tie at 0.
     */
    public int compareTo(RingtoneRecord rhs) {
        return (mDownloads + mRankOffset) - (rhs.mDownloads + rhs.mRankOffset);
    }
}
