/*
 * Keeps a single shared facade over the SDK's stored data: one lazily created instance picks a
 * backing IDBAccessor in init and passes each read and write on to it. init must run before any
 * other instance method, because every accessor call goes through mDBHelper and getRootPath reads
 * mContext. fini tears the accessor down and clears both fields, so calls fail until init runs
 * again. Only fini and the notification, member-info and history methods hold the instance lock;
 * the other methods forward without it.
 */
package com.torrobex.sdk.manager;

import android.content.Context;

import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.I2WDBHelper;
import com.torrobex.sdk.I2WMemoryDBHelper;
import com.torrobex.sdk.IDBAccessor;
import com.torrobex.sdk.model.EngageHistory;
import com.torrobex.sdk.model.StoredCampaign;
import com.torrobex.sdk.model.StoredEngage;
import com.torrobex.sdk.model.StoredEvent;
import com.torrobex.sdk.model.StoredNotification;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.SystemTool;

import java.util.ArrayList;

public class DBManager {

    /**
     * Set only by init and read by getRootPath; it is null before init and again after fini.
     */
    private Context             mContext    = null;
    /**
     * Backing store chosen in init. Every forwarding method dereferences it, so calling one before
     * init or after fini throws NullPointerException.
     */
    private IDBAccessor         mDBHelper   = null;

    private static DBManager    mInstance   = null;

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance. fini
     * does not clear mInstance, so the same object can be initialised again.
     */
    public static synchronized DBManager getInstance() {
        if (mInstance == null) {
            mInstance = new DBManager();
        }
        return mInstance;
    }

    private DBManager() { }

    /**
     * Adds SDK_FOLDER straight onto the app's internal files directory path without inserting a
     * separator, so any separator has to come from the constant itself. This needs mContext, so it
     * only works once init has stored a context.
     */
    private String getRootPath() {
        return new StringBuilder()
            .append(mContext.getFilesDir().getPath())
            .append(I2WConfig.SDK_FOLDER).toString();
    }

    public void init(Context ctx) {
        this.mContext = ctx;
        // The physical database's root still comes from getRootPath, which uses the internal files
        // directory, whatever this check reports. When the check fails, I2WMemoryDBHelper is used
        // instead.
        if (SystemTool.isExternalStorageAvailable()) {
            if (I2WConfig.DEBUG_MODE) {
                L.v("[DBManager] uses physical database");
            }
            this.mDBHelper = new I2WDBHelper(mContext, this.getRootPath());
        } else {
            if (I2WConfig.DEBUG_MODE) {
                L.v("[DBManager] uses memory database");
            }
            this.mDBHelper = new I2WMemoryDBHelper(mContext);
        }
        // Runs on whichever store was chosen, before init returns, so callers never reach a store
        // that has skipped checkUpgrade.
        this.mDBHelper.checkUpgrade();
    }

    /**
     * Shares the instance lock with the synchronized accessors below, so teardown cannot
     * interleave with them. A second call without a new init dereferences the already-null helper.
     */
    public synchronized void fini() {
        this.mDBHelper.fini();
        this.mDBHelper = null;
        this.mContext = null;
    }

    public int getVersionCode() {
        return this.mDBHelper.getVersionCode();
    }

    public String getVersionName() {
        return this.mDBHelper.getVersionName();
    }

    public void setVersion(int vCode, String vName) {
        this.mDBHelper.setVersion(vCode, vName);
    }

    public int getPlatformRegisted() {
        return this.mDBHelper.getPlatformRegisted();
    }

    /**
     * Takes a boolean but the matching getter returns an int, so the accessor decides how the flag
     * is encoded.
     */
    public void setPlatformRegisted(boolean registed) {
        this.mDBHelper.setPlatformRegisted(registed);
    }

    public int getPackageUploaded() {
        return this.mDBHelper.getPkgUploaded();
    }

    public void setPackageUploaded(boolean uploaded) {
        this.mDBHelper.setPkgUploaded(uploaded);
    }

    public long getPlatformGatherTime() {
        return this.mDBHelper.getPlatformGatherTime();
    }

    public void setPlatformGatherTime(long time) {
        this.mDBHelper.setPlatformGatherTime(time);
    }

    public int getPlatformGatherInterval() {
        // In debug mode this returns 30 and ignores the stored value. setPlatformGatherInterval
        // still writes, but the getter only shows that value once debug mode is off.
        return I2WConfig.DEBUG_MODE ? 30 : this.mDBHelper.getPlatformGatherInterval();
    }

    public void setPlatformGatherInterval(int interval) {
        this.mDBHelper.setPlatformGatherInterval(interval);
    }

    public int getPlatformSamplingInterval() {
        return this.mDBHelper.getPlatformSamplingInterval();
    }

    public void setPlatformSamplingInterval(int interval) {
        this.mDBHelper.setPlatformSamplingInterval(interval);
    }

    public long addStoredEvent(String name, String params) {
        return this.mDBHelper.addStoredEvent(name, params);
    }

    /**
     * Events come back one at a time and are removed by id, while engages below are read as a
     * whole list.
     */
    public StoredEvent getStoredEvent() {
        return this.mDBHelper.getStoredEvent();
    }

    public int removeStoredEvent(int id) {
        return this.mDBHelper.removeStoredEvent(id);
    }

    public long addStoredEngage(String name, long start, long end) {
        return this.mDBHelper.addStoredEngage(name, start, end);
    }

    public ArrayList<StoredEngage> getStoredEngages() {
        return this.mDBHelper.getStoredEngages();
    }

    public int removeStoredEngages(int id) {
        return this.mDBHelper.removeStoredEngages(id);
    }

    public long addBlockList(String packageName) {
        return this.mDBHelper.addBlocklist(packageName);
    }

    public ArrayList<String> getBlockList() {
        return this.mDBHelper.getBlocklist();
    }

    public boolean checkCampaignExist(int campid) {
        return this.mDBHelper.checkCampaignExist(campid);
    }

    public long addCampaign(int campid, int views, int ready, String param) {
        return this.mDBHelper.addCampaign(campid, views, ready, param);
    }

    public int updateCampaignParam(int campid, String param) {
        return this.mDBHelper.updateCampaignParam(campid, param);
    }

    public int updateCampaignViews(int campid, int views) {
        return this.mDBHelper.updateCampaignViews(campid, views);
    }

    public int updateCampaignReady(int campid, int ready) {
        return this.mDBHelper.updateCampaignReady(campid, ready);
    }

    public int removeCampaign(int campid) {
        return this.mDBHelper.removeCampaign(campid);
    }

    public ArrayList<StoredCampaign> getCampaignList() {
        return this.mDBHelper.getCampaignList();
    }

    public int getVersionByName(String name) {
        return this.mDBHelper.getVersionByName(name);
    }

    public void setVersionByName(int version, String name) {
        this.mDBHelper.setVersionByName(version, name);
    }

    /**
     * The methods from here down hold the instance lock, so notification, member-info and history
     * operations run one at a time against each other and against fini.
     */
    public synchronized long addNotification(String aid, String title, String message) {
        return this.mDBHelper.addNotification(aid, title, message);
    }

    public synchronized ArrayList<StoredNotification> getStoredNotification() {
        return this.mDBHelper.getStoredNotification();
    }

    public synchronized int removeStoredNotification(int id) {
        return this.mDBHelper.removeStoredNotification(id);
    }

    public synchronized void setMemberInfo(String name, String value) {
        this.mDBHelper.setMemberInfo(name, value);
    }

    public synchronized String getMemberInfo(String name) {
        return this.mDBHelper.getMemberInfo(name);
    }

    public synchronized ArrayList<EngageHistory> getEngageHistory() {
        return this.mDBHelper.getEngageHistory();
    }

    public synchronized long addEngageHistory(String packageName, int campid, int engageTime, int completed) {
        return this.mDBHelper.addEngageHistory(packageName, campid, engageTime, completed);
    }

    public synchronized int removeEngageHistory(String packageName) {
        return this.mDBHelper.removeEngageHistory(packageName);
    }

    public synchronized void setEngageHistoryCompleted(String packageName) {
        this.mDBHelper.setEngageHistoryCompleted(packageName);
    }

    public synchronized long addInstallHistory(String packageName) {
        return this.mDBHelper.addInstallHistory(packageName);
    }

    public synchronized ArrayList<String> getInstallHistory() {
        return this.mDBHelper.getInstallHistory();
    }

    public synchronized int removeInstallHistory(String packageName) {
        return this.mDBHelper.removeInstallHistory(packageName);
    }
}
