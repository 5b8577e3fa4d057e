/*
 * Wraps a campaign's JSON properties and exposes typed getters that read one key each. Each getter
 * returns null or 0 when the key is absent or cannot be read. A separate view count is used with
 * the campaign id to order campaigns. The object can pass through an Android Parcel: the JSON
 * travels as its string form, followed by the view count. The write and read sides must keep that
 * order.
 */
package com.torrobex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.utility.L;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignProfile implements Comparable<CampaignProfile>, Parcelable {
    /**
     * The JSON is held by reference as given and is never copied. The getters read it live, so a
     * later change to this object changes what they return.
     */
    private JSONObject mProps = null;
    /**
     * Kept outside the JSON, so changing it never touches the properties. It is the primary sort
     * key in compareTo.
     */
    private int        mViewed = 0;

    public CampaignProfile (JSONObject props) {
        mProps = props;
        mViewed = 0;
    }

    public JSONObject getJSON() {
        return mProps;
    }

    public int getViewed() {
        return mViewed;
    }

    public void setViewed(int viewed) {
        mViewed = viewed;
    }

    /**
     * Returns 0 when "campid" is missing or cannot be read as an int. The second catch also covers
     * a null mProps, so this getter returns 0 instead of throwing.
     */
    public int getID() {
        int campid = 0;

        try {
            if (mProps.has("campid")) {
                campid = mProps.getInt("campid");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getID : %s", ex, ex.toString());
        } catch (Exception e) {
            L.e("Catch exception during getID : %s", e, e.toString());
        }

        return campid;
    }

    /**
     * Gives null when the key is absent. The same has-then-get pattern, with a null or 0 default,
     * repeats in every getter below.
     */
    public String getThirdPartyUrl() {
        String thirdPartyUrl = null;

        try {
            if (mProps.has("thirdPartyUrl")) {
                thirdPartyUrl = mProps.getString("thirdPartyUrl");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getThirdPartyUrl : %s", ex, ex.toString());
        } catch (Exception e) {
            L.e("Catch exception during getThirdPartyUrl : %s", e, e.toString());
        }

        return thirdPartyUrl;
    }

    public String getActionUrl() {
        String actionUrl = null;

        try {
            if (mProps.has("actionUrl")) {
                actionUrl = mProps.getString("actionUrl");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getActionUrl : %s", ex, ex.toString());
        } catch (Exception e) {
            L.e("Catch exception during getActionUrl : %s", e, e.toString());
        }

        return actionUrl;
    }

    public String getAppName() {
        String appName = null;

        try {
            if (mProps.has("appName")) {
                appName = mProps.getString("appName");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getAppName : %s", ex, ex.toString());
        } catch (Exception e) {
            L.e("Catch exception during getAppName : %s", e, e.toString());
        }

        return appName;
    }

    /**
     * Only JSONException is caught here and in the getters after it. Any other exception, such as
     * one from a null mProps, reaches the caller, unlike getID, getThirdPartyUrl, getActionUrl and
     * getAppName.
     */
    public int getEngageTime() {
        int engageTime = 0;

        try {
            if (mProps.has("engageTime")) {
                engageTime = mProps.getInt("engageTime");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getEngageTime : %s", ex, ex.toString());
        }

        return engageTime;
    }

    public int getStartTime() {
        int startTime = 0;

        try {
            if (mProps.has("startTime")) {
                startTime = mProps.getInt("startTime");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getStartTime : %s", ex, ex.toString());
        }

        return startTime;
    }

    public int getEndTime() {
        int endTime = 0;

        try {
            if (mProps.has("endTime")) {
                endTime = mProps.getInt("endTime");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getEndTime : %s", ex, ex.toString());
        }

        return endTime;
    }

    public String getType() {
        String type = null;

        try {
            if (mProps.has("type")) {
                type = mProps.getString("type");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getType : %s", ex, ex.toString());
        }

        return type;
    }

    public String getIcon() {
        String icon = null;

        try {
            if (mProps.has("icon")) {
                icon = mProps.getString("icon");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getIcon : %s", ex, ex.toString());
        }

        return icon;
    }

    public String getImage() {
        String image = null;

        try {
            if (mProps.has("image")) {
                image = mProps.getString("image");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getImage : %s", ex, ex.toString());
        }

        return image;
    }

    public String getSocialImage() {
        String image = null;
        try {
            if (mProps.has("socialImage")) {
                image = mProps.getString("socialImage");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getSocialImage : %s", ex, ex.toString());
        }
        return image;
    }

    /**
     * Reads the key "rewardPoints", not "reward". A missing or unreadable value gives 0 points.
     */
    public int getReward() {
        int reward = 0;

        try {
            if (mProps.has("rewardPoints")) {
                reward = mProps.getInt("rewardPoints");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getReward : %s", ex, ex.toString());
        }
        return reward;
    }

    public String getActionText() {
        String text = null;

        try {
            if (mProps.has("actionText")) {
                text = mProps.getString("actionText");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getActionText : %s", ex, ex.toString());
        }

        return text;
    }

    public String getReferralText() {
        String text = null;

        try {
            if (mProps.has("referralText")) {
                text = mProps.getString("referralText");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getReferralText : %s", ex, ex.toString());
        }

        return text;
    }

    public String getNotifyText() {
        String text = null;

        try {
            if (mProps.has("notifyText")) {
                text = mProps.getString("notifyText");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getNotifyText : %s", ex, ex.toString());
        }

        return text;
    }

    public String getRewardText() {
        String text = null;

        try {
            if (mProps.has("rewardText")) {
                text = mProps.getString("rewardText");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getUnclaimText : %s", ex, ex.toString());
        }

        return text;
    }

    /**
     * Reads the key "package".
     */
    public String getPackageName() {
        String text = null;

        try {
            if (mProps.has("package")) {
                text = mProps.getString("package");
            }
        } catch (JSONException ex) {
            L.e("Catch exception during getPackageName : %s", ex, ex.toString());
        }

        return text;
    }

    /**
     * Fewer views sort first: viewed 0 against 2 gives -2. When the view counts match, the higher
     * campaign id sorts first. For ids 7 and 3, this=7 gives 3 - 7 = -4, so 7 precedes 3. Each id
     * is read from the JSON on every comparison.
     */
    @Override
    public int compareTo(CampaignProfile rhs) {
        if (mViewed == rhs.mViewed) {
            return rhs.getID() - getID();
        }

        return mViewed - rhs.mViewed;
    }

    /**
     * Required by Parcelable so Android can rebuild instances and arrays from a Parcel. It
     * delegates to the Parcel constructor below.
     */
    public static final Creator<CampaignProfile> CREATOR = new Creator<CampaignProfile>() {
        @Override
        public CampaignProfile createFromParcel(Parcel source) {
            return new CampaignProfile(source);
        }

        @Override
        public CampaignProfile[] newArray(int size) {
            return new CampaignProfile[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a string and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null mProps is replaced by an empty object before writing. This writes "{}" and leaves
        // this instance holding that empty object from then on.
        if (null == mProps) {
            mProps = new JSONObject();
        }
        // The string must be written before the int, because the Parcel constructor reads them
        // back in that same order.
        dest.writeString(mProps.toString());
        dest.writeInt(mViewed);
    }

    /**
     * Reads the JSON string first, then the view count, matching writeToParcel. The count is read
     * only after a successful parse. On any failure, mProps stays null and mViewed stays 0. In
     * that case, the getters that catch only JSONException will throw when called.
     */
    public CampaignProfile(Parcel in) {
        String propStr = in.readString();
        try {
            mProps = new JSONObject(propStr);
            this.setViewed(in.readInt());
        } catch(JSONException e) {
            if (I2WConfig.DEBUG_MODE) {
                L.e("error ", e, e.toString());
            }
        } catch (Exception e) {
            if (I2WConfig.DEBUG_MODE) {
                L.e("error ", e, e.toString());
            }
        }
    }

}
