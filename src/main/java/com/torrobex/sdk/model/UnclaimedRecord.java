/*
 * Holds one unclaimed reward: its source, campaign id, icon URL, reward text, notify text,
 * completion time and reward points. Records sort by completion time, larger time first.
 */
package com.torrobex.sdk.model;

public class UnclaimedRecord implements Comparable<UnclaimedRecord> {
    String  mSource;
    int     mCampaignID;
    String  mIconUrl;
    String  mIconName;
    String  mRewardText;
    String  mNotifyText;
    int     mCompletionTime;
    int     mRewardPoints;
    
    /**
     * Assigns the seven arguments to their matching fields. The reward text and notify text are
     * both Strings and sit next to each other, so swapping them compiles silently.
     */
    public UnclaimedRecord(String source, int campID, String iconUrl, String rewardText
            , String notifyText, int completionTime, int rewardPoints) {
        mSource = source;
        mCampaignID = campID;
        mIconUrl = iconUrl;
        mRewardText = rewardText;
        mNotifyText = notifyText;
        mCompletionTime = completionTime;
        mRewardPoints = rewardPoints;
    }
    
    public String getSource(){
        return mSource;
    }
    
    public int getCampaignID() {
        return mCampaignID;
    }

    public String getIconUrl() {
        return mIconUrl;
    }
    
    public String getIconName() {
        return mIconName;
    }
    
    public String getRewardText() {
        return mRewardText;
    }
    
    public String getNotifyText() {
        return mNotifyText;
    }
    
    public int getCompletionTime() {
        return mCompletionTime;
    }

    public int getRewardPoints() {
        return mRewardPoints;
    }

    /**
     * Descending by completion time. With times 500 and 900, this=500 gives 900 - 500 = 400 > 0,
     * so 500 sorts after 900. Equal times tie at 0.
     */
    public int compareTo(UnclaimedRecord rhs) {
        return rhs.mCompletionTime - mCompletionTime;
    }
}
