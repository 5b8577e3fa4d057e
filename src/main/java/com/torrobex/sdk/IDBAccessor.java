/*
 * Declares the storage operations the SDK relies on: single stored values such as version code and
 * name, upload and registration flags, gather and sampling settings and keyed member info, plus
 * record collections from engage history to campaigns. Only signatures are given, so how and where
 * the data is kept is left to implementations.
 */
package com.torrobex.sdk;

import com.torrobex.sdk.model.EngageHistory;
import com.torrobex.sdk.model.StoredCampaign;
import com.torrobex.sdk.model.StoredEngage;
import com.torrobex.sdk.model.StoredEvent;
import com.torrobex.sdk.model.StoredNotification;

import java.util.ArrayList;

public interface IDBAccessor {
    /**
     * Lifecycle hooks with no arguments and no result, so a caller learns nothing about their
     * outcome from the call itself.
     */
    public void fini();
    public void checkUpgrade();

    public void setVersion(int versionCode, String versionName);
    public void setVersionByName(int version, String name);
    public int getVersionCode();
    public int getVersionByName(String name);
    public String getVersionName();

    /**
     * Flags are written as booleans but read back as int, so callers compare the returned number
     * rather than testing a boolean.
     */
    public void setPkgUploaded(boolean uploaded);
    public int getPkgUploaded();

    public void setPlatformRegisted(boolean registed);
    public int getPlatformRegisted();

    public void setPlatformGatherInterval(int interval);
    public int getPlatformGatherInterval();
    public void setPlatformGatherTime(long time);
    public long getPlatformGatherTime();

    public void setPlatformSamplingInterval(int interval);
    public int getPlatformSamplingInterval();

    public void setMemberInfo(String key, String info);
    public String getMemberInfo(String key);

    /**
     * Every add method returns a long and every remove method an int; the interface does not say
     * what those numbers mean.
     */
    public long addEngageHistory(String packageName, int campid, int engageTime, int completed);
    public void setEngageHistoryCompleted(String packageName);
    public ArrayList<EngageHistory> getEngageHistory();
    public int removeEngageHistory(String packageName);

    public long addStoredEngage(String packageName, long start, long end);
    public ArrayList<StoredEngage> getStoredEngages();
    public int removeStoredEngages(int id);

    public long addStoredEvent(String name, String params);
    /**
     * Unlike the other collections, stored events are read back one at a time, as a single
     * StoredEvent rather than a list.
     */
    public StoredEvent getStoredEvent();
    public int removeStoredEvent(int id);

    public long addNotification(String aid, String title, String message);
    public ArrayList<StoredNotification> getStoredNotification();
    public int removeStoredNotification(int id);

    public long addBlocklist(String pkg);
    public ArrayList<String> getBlocklist();

    public long addInstallHistory(String pkg);
    public ArrayList<String> getInstallHistory();
    public int removeInstallHistory(String pkg);

    /**
     * Campaigns are keyed by their int id, and each update method changes a single value of one
     * campaign.
     */
    public long addCampaign(int id, int views, int imageReady, String params);
    public int updateCampaignReady(int id, int imageReady);
    public int updateCampaignViews(int id, int viewedCount);
    public int updateCampaignParam(int id, String params);
    public int removeCampaign(int id);
    public boolean checkCampaignExist(int id);
    public ArrayList<StoredCampaign> getCampaignList();
}
