/*
 * Implements IDBAccessor without any SQL tables. Version, registration flags, gather and sampling
 * settings and the block list go through PrefManager; tracked events and engage records live only
 * in two in-memory lists; the campaign, notification, member, engage-history and install-history
 * methods return fixed values. The SQLiteOpenHelper callbacks all do nothing, so no schema is ever
 * created. Data in the lists is lost with the object, and fini must be the last call because it
 * nulls both lists.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrobex.sdk.manager.PrefManager;
import com.torrobex.sdk.model.EngageHistory;
import com.torrobex.sdk.model.StoredCampaign;
import com.torrobex.sdk.model.StoredEngage;
import com.torrobex.sdk.model.StoredEvent;
import com.torrobex.sdk.model.StoredNotification;

import java.util.ArrayList;

public class I2WMemoryDBHelper extends SQLiteOpenHelper implements IDBAccessor {

    /**
     * Fixed helper version, separate from I2WConstants.DB_VERSION; because onUpgrade and
     * onDowngrade are empty, a file at any other version is left untouched.
     */
    static final int DUMMY_DB_VERSION = 2;
    /**
     * Events are kept in insertion order; index 0 is the oldest.
     */
    private ArrayList<StoredEvent> mEvents = new ArrayList<StoredEvent>();
    private ArrayList<StoredEngage> mEngages = new ArrayList<StoredEngage>();

    public I2WMemoryDBHelper(Context context) {
        super(context, I2WConstants.DB_NAME, null, DUMMY_DB_VERSION);
    }

    public I2WMemoryDBHelper(Context context, String dir) {
        // Places the database file under dir; for example, dir "/data/x" gives
        // "/data/x/I2WAPI.db".
        super(context, dir + "/" + I2WConstants.DB_NAME, null, DUMMY_DB_VERSION);
    }

    /**
     * After this both lists are null, so any later event or engage call throws
     * NullPointerException.
     */
    public synchronized void fini() {

        mEvents.clear();
        mEvents = null;

        mEngages.clear();
        mEngages = null;

    }

    public void onOpen(SQLiteDatabase db) {
        return;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        return;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return;
    }

    @Override
    public void checkUpgrade() {
        return;
    }

    @Override
    public synchronized int getVersionCode() {
        return PrefManager.getInstance().getVersionCode();
    }

    @Override
    public synchronized String getVersionName() {
        return PrefManager.getInstance().getVersionName();
    }

    @Override
    public synchronized void setVersion(int vCode, String vName) {
        PrefManager pm = PrefManager.getInstance();
        pm.setVersionCode(vCode);
        pm.setVersionName(vName);
    }

    @Override
    public synchronized int getPlatformRegisted() {

        // Maps the stored boolean to the int the interface expects: 1 when registered, otherwise
        // 0.
        return PrefManager.getInstance().isPlatformRegistered() ? 1 : 0;
    }

    @Override
    public synchronized void setPlatformRegisted(boolean registed) {

        PrefManager.getInstance().setPlatformRegistered(registed);
    }

    @Override
    public synchronized int getPkgUploaded() {

        return PrefManager.getInstance().getPackageUploaded() ? 1 : 0;
    }

    @Override
    public synchronized void setPkgUploaded(boolean uploaded) {

        PrefManager.getInstance().setPackageUploaded(uploaded);
    }

    @Override
    public synchronized long getPlatformGatherTime() {
        return PrefManager.getInstance().getGatherTime();
    }

    @Override
    public synchronized void setPlatformGatherTime(long time) {

        PrefManager.getInstance().setGatherTime(time);
    }

    @Override
    public synchronized int getPlatformGatherInterval() {
        return PrefManager.getInstance().getGatherInterval();
    }

    @Override
    public synchronized void setPlatformGatherInterval(int interval) {

        PrefManager.getInstance().setGatherInterval(interval);
    }

    @Override
    public synchronized int getPlatformSamplingInterval() {
        return PrefManager.getInstance().getSampleInterval();
    }

    @Override
    public synchronized void setPlatformSamplingInterval(int interval) {

        PrefManager.getInstance().setSampleInterval(interval);

    }

    @Override
    public synchronized long addStoredEvent(String name, String param) {
        // Ids are always 0 here, so callers cannot tell records apart by id.
        mEvents.add(new StoredEvent(0, name, param));
        return 0;
    }

    @Override
    public synchronized StoredEvent getStoredEvent() {

        // Returns the oldest event without removing it, or null when none are held.
        return (mEvents.size() == 0) ? null : mEvents.get(0);
    }

    @Override
    public synchronized int removeStoredEvent(int id) {

        // The id is ignored and the head is removed, so callers should remove only the event they
        // just read. With A then B stored, getStoredEvent returns A, and removeStoredEvent with
        // any id drops A and returns 1; with nothing stored it returns 0.
        int result = 0;

        if (mEvents.size() != 0) {
            mEvents.remove(0);
            result = 1;
        }

        return result;
    }

    @Override
    public synchronized long addStoredEngage(String packageName, long start, long end) {
        mEngages.add(new StoredEngage(0, packageName, start, end));
        return 0;
    }

    @Override
    public synchronized ArrayList<StoredEngage> getStoredEngages() {
        // Returns the live list, not a copy: changes made by the caller show up here, and
        // removeStoredEngages empties the list the caller holds.
        return mEngages;
    }

    @Override
    public synchronized int removeStoredEngages(int id) {
        // Ignores id, clears every engage and returns how many were dropped; for example, 3 stored
        // gives 3.
        int items = mEngages.size();
        mEngages.clear();
        return items;
    }

    @Override
    public synchronized long addBlocklist(String packageName) {

        // The block list is one '+'-joined string in preferences; the '+' is escaped in split
        // because it is a regex metacharacter. Example: with "a+b" stored, adding "b" returns 0
        // and changes nothing, while adding "c" stores "a+b+c" and returns 1.
        PrefManager pm = PrefManager.getInstance();
        String blockList = pm.getBlockList();
        String[] packages = blockList.split("\\+");

        for (int i = 0; i < packages.length; i++) {
            if (packages[i].equals(packageName)) {
                return 0;
            }
        }

        blockList += ("+" + packageName);

        pm.setBlockList(blockList);

        return 1;
    }

    @Override
    public synchronized ArrayList<String> getBlocklist() {

        String blockList = PrefManager.getInstance().getBlockList();

        // A null or empty stored string yields an empty list rather than a list with one blank
        // entry.
        if (blockList != null && blockList.length() > 0) {

            String[] packages = blockList.split("\\+");
            ArrayList<String> list = new ArrayList<String>();

            for (int i = 0; i < packages.length; i++) {
                list.add(packages[i]);
            }

            return list;

        } else {
            return new ArrayList<String>();
        }
    }

    @Override
    public boolean checkCampaignExist(int campid) {
        // Reports every campaign as existing; the campaign methods below store nothing.
        return true;
    }

    @Override
    public synchronized long addCampaign(int campid, int views, int ready, String param) {
        return 0;
    }

    @Override
    public synchronized int updateCampaignParam(int campid, String param) {
        return 0;
    }

    @Override
    public synchronized int updateCampaignViews(int campid, int views) {
        return 0;
    }

    @Override
    public synchronized int updateCampaignReady(int campid, int ready) {
        return 0;
    }

    @Override
    public synchronized int removeCampaign(int campid) {
        return 0;
    }

    @Override
    public synchronized ArrayList<StoredCampaign> getCampaignList() {
        // Returns null, as getInstallHistory does, unlike the notification and engage-history
        // getters, which return empty lists; callers must check for null.
        return null;
    }

    @Override
    public synchronized int getVersionByName(String name) {
        // Returns the same constant for every name; setVersionByName below stores nothing, so the
        // value never changes.
        return 1000000000;
    }

    @Override
    public synchronized void setVersionByName(int version, String name) {

    }

    @Override
    public synchronized long addNotification(String aid, String title, String message) {
        return 0;
    }

    @Override
    public synchronized ArrayList<StoredNotification> getStoredNotification() {
        return new ArrayList<StoredNotification>();
    }

    @Override
    public synchronized int removeStoredNotification(int id) {
        return 0;
    }

    @Override
    public synchronized void setMemberInfo(String name, String value) {

    }

    @Override
    public String getMemberInfo(String name) {
        return null;
    }

    @Override
    public ArrayList<EngageHistory> getEngageHistory() {
        return new ArrayList<EngageHistory>();
    }

    @Override
    public long addEngageHistory(String packageName, int campid, int engageTime, int completed) {
        return 0;
    }

    @Override
    public int removeEngageHistory(String packageName) {
        return 0;
    }

    @Override
    public void setEngageHistoryCompleted(String packageName) {

    }

    @Override
    public long addInstallHistory(String packageName) {
        return 0;
    }

    @Override
    public ArrayList<String> getInstallHistory() {
        return null;
    }

    @Override
    public int removeInstallHistory(String packageName) {
        return 0;
    }
}
