/*
 * Stores the SDK's local state in one SQLite database. That state is a single-row app profile, a
 * single Platform settings row, queued events, engage records, a blocklist, campaigns,
 * notifications, named version numbers, member name/value pairs, engage history and install
 * history. The schema grows along two separate tracks: the framework's onCreate/onUpgrade, driven
 * by DUMMY_DB_VERSION, and checkUpgrade, which reads a number kept in the Version table and
 * applies handleMyUpgrade steps up to I2WConstants.DB_VERSION. Seven getters cache a profile or
 * Platform value in paired flag/value fields; the matching setters overwrite those caches and
 * reset clears four of them. Database exceptions are caught inside each method, which then returns
 * a fallback such as -1, 0, null or an empty list rather than throwing.
 */
package com.torrobex.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrobex.sdk.model.EngageHistory;
import com.torrobex.sdk.model.StoredCampaign;
import com.torrobex.sdk.model.StoredEngage;
import com.torrobex.sdk.model.StoredEvent;
import com.torrobex.sdk.model.StoredNotification;
import com.torrobex.sdk.utility.L;

import java.util.ArrayList;

/**
 * Most public methods are synchronized on this helper instance, so the cache fields and each
 * multi-statement transaction are not interleaved between threads. checkUpgrade,
 * checkCampaignExist and the three install-history methods do not take that lock.
 */
public class I2WDBHelper extends SQLiteOpenHelper implements IDBAccessor {

    /**
     * This number is handed to SQLiteOpenHelper and only decides whether onCreate or onUpgrade
     * runs. The newer tables are versioned separately, through the DB_VERSION row of the Version
     * table that checkUpgrade reads.
     */
    static final int DUMMY_DB_VERSION = 2;

    /**
     * Each mCacheX flag says whether its paired field already holds a value read from or written
     * to the database. While the flag is false, the getter queries row _id=1 and then caches
     * whatever it ends up with, including its fallback.
     */
    private boolean mCacheVersionCode = false;
    private int mVersionCode = 0;

    private boolean mCacheVersionName = false;
    private String mVersionName = null;

    private boolean mCachePlatformRegisted = false;
    /**
     * Holds 0 or 1, mirroring the integer the setter writes to _REGISTED.
     */
    private int mPlatformRegisted = 0;

    private boolean mCachePkgUploaded = false;
    /**
     * Holds 0 or 1, mirroring the integer the setter writes to _PKGUPLOADED.
     */
    private int mPkgUploaded = 0;

    private boolean mCacheGatherTime = false;
    private long mGatherTime = 0;

    private boolean mCacheGatherInterval = false;
    private int mGatherInterval = 0;

    private boolean mCacheSampleInterval = false;
    private int mSampleInterval = 0;

    /**
     * Opens the database under the plain I2WConstants.DB_NAME.
     */
    public I2WDBHelper(Context context) {
        super(context, I2WConstants.DB_NAME, null, DUMMY_DB_VERSION);
    }

    /**
     * The database name is the prefix, a "/" and DB_NAME, so helpers built with different prefixes
     * name different databases, each with its own caches in its own instance.
     */
    public I2WDBHelper(Context context, String prefix) {
        super(context, prefix + "/" + I2WConstants.DB_NAME, null, DUMMY_DB_VERSION);
    }

    @Override
    public synchronized void fini() {
        close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            try {
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS AppProfile (_id INTEGER PRIMARY KEY, _VCODE INTEGER, _VNAME VARCHAR(50));");
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS AppEvent (_id INTEGER PRIMARY KEY AUTOINCREMENT, _NAME VARCHAR(100), _PARAM TEXT);");
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS Platform (_id INTEGER PRIMARY KEY, _REGISTED INTEGER, _PKGUPLOADED INTEGER,_GATHERINTERVAL INTEGER,_SAMPLINGINTERVAL INTEGER,_GATHERTIME INTEGER);");
                // Seeds the single Platform row with _id 1, which every Platform getter and setter
                // addresses. The setters use UPDATE with "_id=1", so without this row they would
                // change nothing and the getters would fall back to their defaults.
                db.execSQL("INSERT INTO Platform (_id, _REGISTED, _PKGUPLOADED, _GATHERINTERVAL, _SAMPLINGINTERVAL, _GATHERTIME) VALUES(1, 0, 0, 300, 5, 0);");
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS Engage (_id INTEGER PRIMARY KEY AUTOINCREMENT, _PACKAGE TEXT, _START INTEGER, _END INTEGER);");
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS Blocklist (_id TEXT PRIMARY KEY);");
                // Campaign, EngageHistory and InstallHistory are created again by later upgrade
                // steps. IF NOT EXISTS turns those repeats into no-ops on a database built here.
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS Campaign (_id INTEGER PRIMARY KEY, _VIEWS INTEGER, _READY INTEGER, _PARAM TEXT);");
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS EngageHistory (_id VARCHAR(100) PRIMARY KEY, _CAMPID INTEGER,_ENGAGE_TIME INTEGER,_COMPLETED INTEGER);");
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS InstallHistory (_PACKAGE TEXT PRIMARY KEY);");
                // Without this call, endTransaction in the finally block rolls the whole
                // transaction back.
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("Catch exception during create database : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
    }

    /**
     * Runs the Version-table steps one at a time, from oldVersion+1 through newVersion. For
     * example, going from 2 to 5 runs the 2-to-3, 3-to-4 and 4-to-5 steps in that order. Each step
     * commits in its own transaction, so a failing step does not undo earlier ones, and the loop
     * still goes on to later ones. Target numbers above 6 hit the default branch and do nothing. A
     * newVersion below oldVersion runs no step at all.
     */
    private void handleMyUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (I2WConfig.DEBUG_MODE) {
            L.e("Handle my db upgrade : %d --> %d", oldVersion, newVersion);
        }

        // With equal versions the loop below would not run anyway; this return just skips the loop
        // setup.
        if (oldVersion == newVersion) {
            return;
        }

        for (int i = oldVersion + 1 ; i <= newVersion ; i++) {
            switch (i) {
                case 1:
                    onMyUpgrade_0_1(db);
                    break;
                case 2:
                    onMyUpgrade_1_2(db);
                    break;
                case 3:
                    onMyUpgrade_2_3(db);
                    break;
                case 4:
                    onMyUpgrade_3_4(db);
                    break;
                case 5:
                    onMyUpgrade_4_5(db);
                    break;
                case 6:
                    onMyUpgrade_5_6(db);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * First step of the Version-table track. It runs whenever checkUpgrade found no stored
     * version, such as for a fresh database or after reset has emptied the Version table. It
     * creates the Version table, stores DB_VERSION as 1 and creates Campaign, all in one
     * transaction.
     */
    private void onMyUpgrade_0_1(SQLiteDatabase db) {
        if (I2WConfig.DEBUG_MODE) {
            L.e("[I2WDBHelper] Process db upgrade: 0 -> 1");
        }

        try {
            db.beginTransaction();
            try {
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS Version (_id VARCHAR(100) PRIMARY KEY, _VERSION INTEGER);");
                db.execSQL(
                        "INSERT INTO Version (_id, _VERSION) VALUES(\"DB_VERSION\", 1);");
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS Campaign (_id INTEGER PRIMARY KEY, _VIEWS INTEGER, _READY INTEGER, _PARAM TEXT);");
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("[I2WDBHelper] Exception at upgrading DB [0->1] : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Exception at upgrading db [0->1] : %s", ex.toString());
        }
    }

    /**
     * Adds CampaignFetch and raises the stored version to 2 in one transaction, so the new table
     * and the version number commit together or not at all. Every later step follows the same
     * pattern.
     */
    private void onMyUpgrade_1_2(SQLiteDatabase db) {
        if (I2WConfig.DEBUG_MODE) {
            L.e("[I2WDBHelper] Process db upgrade: 1 -> 2");
        }

        try {
            db.beginTransaction();
            try {
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS CampaignFetch (_id INTEGER PRIMARY KEY, _VIEWS INTEGER);");
                // If the DB_VERSION row is missing, this UPDATE changes zero rows and the stored
                // number stays behind. The next checkUpgrade would then repeat the steps from the
                // old number, which IF NOT EXISTS lets run again without error.
                db.execSQL(
                        "UPDATE Version SET _VERSION=2 WHERE _id=\"DB_VERSION\";");
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("[I2WDBHellper] Exception at upgrading DB [1->2] : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Exception at upgrading DB[1->2] : %s", ex.toString());
        }
    }

    /**
     * Adds the Notification table and raises the stored version to 3. AUTOINCREMENT keeps
     * notification ids rising even after deletes, which the "_id<=?" delete in
     * removeStoredNotification depends on.
     */
    private void onMyUpgrade_2_3(SQLiteDatabase db) {
        if (I2WConfig.DEBUG_MODE) {
            L.e("[I2WDBHellper] Process db upgrade: 2 -> 3");
        }

        try {
            db.beginTransaction();
            try {
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS Notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, _AID TEXT, _TITLE TEXT, _MESSAGE TEXT);");
                db.execSQL(
                        "UPDATE Version SET _VERSION=3 WHERE _id=\"DB_VERSION\";");
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("[I2WDBHelper] Exception at upgrading DB[2->3] : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Exception at upgrading DB[2->3] : %s", ex.toString());
        }
    }

    /**
     * Adds the Member name/value table, keyed by a text _id, and raises the stored version to 4.
     */
    private void onMyUpgrade_3_4(SQLiteDatabase db) {
        if (I2WConfig.DEBUG_MODE) {
            L.e("[I2WDBHellper] Process db upgrade: 3 -> 4");
        }

        try {
            db.beginTransaction();
            try {
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS Member (_id TEXT PRIMARY KEY, _VALUE TEXT);");
                db.execSQL(
                        "UPDATE Version SET _VERSION=4 WHERE _id=\"DB_VERSION\";");
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("[I2WDBHelper] Exception at upgrading DB[3->4] : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Exception at upgrading DB[3->4] : %s", ex.toString());
        }
    }

    /**
     * Creates EngageHistory and raises the stored version to 5. On a database built by onCreate
     * the table already exists, so only the version bump takes effect.
     */
    private void onMyUpgrade_4_5(SQLiteDatabase db) {
        if (I2WConfig.DEBUG_MODE) {
            L.e("[I2WDBHellper] Process db upgrade: 4 -> 5");
        }

        try {
            db.beginTransaction();
            try {
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS EngageHistory (_id VARCHAR(100) PRIMARY KEY, _CAMPID INTEGER,_ENGAGE_TIME INTEGER,_COMPLETED INTEGER);");
                db.execSQL(
                        "UPDATE Version SET _VERSION=5 WHERE _id=\"DB_VERSION\";");
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("[I2WDBHelper] Exception at upgrading DB[4->5] : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Exception at upgrading DB[4->5] : %s", ex.toString());
        }
    }

    /**
     * Creates InstallHistory, which onCreate also makes, and raises the stored version to 6.
     */
    private void onMyUpgrade_5_6(SQLiteDatabase db) {
        if (I2WConfig.DEBUG_MODE) {
            L.e("[I2WDBHellper] Process db upgrade: 5 -> 6");
        }

        try {
            db.beginTransaction();
            try {
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS InstallHistory (_PACKAGE TEXT PRIMARY KEY);");
                db.execSQL(
                        "UPDATE Version SET _VERSION=6 WHERE _id=\"DB_VERSION\";");
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("[I2WDBHelper] Exception at upgrading DB[5->6] : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Exception at upgrading DB[5->6] : %s", ex.toString());
        }
    }

    @Override
    public void checkUpgrade() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Stays 0 when the Version table does not exist (the query throws and is caught) or
            // has no matching row. A database fresh from onCreate therefore runs every step from 1
            // up to I2WConstants.DB_VERSION.
            int dbVersion = 0;

            Cursor cursor = null;
            try {
                // Passing null for the columns returns all of them, so index 1 below is _VERSION,
                // the second column of the Version table.
                cursor = db.query(false, I2WConstants.VERSION_TABLE_NAME, null, "_id=?",
                        new String[] { I2WConstants.DB_VERSION_NAME }, null, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    dbVersion = cursor.getInt(1);
                }
            } catch (Exception ex) {
                if (I2WConfig.DEBUG_MODE) {
                    L.d("[I2WDBHelper] Exception at query DBVERSION : %s", ex.toString());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Runs even when the query failed, because a failed query is how a database without a
            // Version table gets one.
            handleMyUpgrade(db, dbVersion, I2WConstants.DB_VERSION);
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex, ex.toString());
        }
    }

    /**
     * Framework-track step for databases first created at framework version 1. It adds _GATHERTIME
     * with a default of 0, so the existing Platform row gets a value. A database built by the
     * current onCreate already has this column and never reaches this step, because onCreate
     * records the current framework version.
     */
    private void onUpgrade_1_2(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // success becomes true only after execSQL returns, so the debug message reports
            // whether the ALTER actually ran.
            boolean success = false;
            try {
                db.execSQL(
                        "ALTER TABLE Platform ADD COLUMN _GATHERTIME INTEGER DEFAULT 0;");
                success = true;
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("Catch exception during add gather timestamp : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
            if (I2WConfig.DEBUG_MODE) {
                L.v("Upgrade db [1 -> 2] completed : %s", success ? "Success" : "Failed");
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
    }

    /**
     * Framework-track step to version 3. It creates the same Campaign table that onCreate and the
     * 0-to-1 step create, so IF NOT EXISTS makes it a no-op wherever either of those has already
     * run.
     */
    private void onUpgrade_2_3(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            boolean success = false;
            try {
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS Campaign (_id INTEGER PRIMARY KEY, _VIEWS INTEGER, _READY INTEGER, _PARAM TEXT);");
                success = true;
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("Catch exception during add campaign table : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
            if (I2WConfig.DEBUG_MODE) {
                L.v("Upgrade db [2 -> 3] completed : %s", success ? "Success" : "Failed");
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 2:
                    onUpgrade_1_2(db);
                    break;
                case 3:
                    onUpgrade_2_3(db);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wipes the stored app data in one transaction: the profile, the registration and upload
     * flags, events, engages, the blocklist, campaigns, Version rows and notifications. Member,
     * EngageHistory and InstallHistory rows are kept, and so are the Platform interval and
     * gather-time columns. If any statement fails, all of them roll back while the caches stay
     * cleared.
     */
    public synchronized void reset() {
        // Only the four caches whose columns change here are cleared, so the next call to each of
        // those getters rereads the database. The gather-time and interval caches keep their
        // values, which still match the untouched columns.
        mCacheVersionCode = mCacheVersionName = mCachePlatformRegisted = mCachePkgUploaded = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM AppProfile ;");
                db.execSQL(
                        "UPDATE Platform SET _REGISTED=0, _PKGUPLOADED=0 WHERE _id=1;");
                db.execSQL("DELETE FROM AppEvent ;");
                // Deleting the sqlite_sequence entry restarts AUTOINCREMENT numbering for AppEvent
                // at 1. A plain DELETE of the table's rows would keep the old counter.
                db.execSQL("DELETE FROM sqlite_sequence where name='AppEvent';");
                db.execSQL("DELETE FROM Engage ;");
                // Same counter restart for Engage, so engage ids begin again at 1 after a reset.
                db.execSQL("DELETE FROM sqlite_sequence where name='Engage';");
                db.execSQL("DELETE FROM Blocklist ;");
                db.execSQL("DELETE FROM Campaign ;");
                // With the Version table empty, the next checkUpgrade reads 0 and reruns every
                // own-version step starting at 0-to-1, which inserts the DB_VERSION row again.
                db.execSQL("DELETE FROM Version ;");
                db.execSQL("DELETE FROM Notification ;");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("Catch exception during reset database : %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
    }

    @Override
    public synchronized int getVersionCode() {
        String[] columns = new String[] { "_VCODE" };
        // Returned when no profile row exists, for example after reset has deleted AppProfile and
        // before setVersion runs again.
        int result = 1;

        if (mCacheVersionCode) {
            return mVersionCode;
        }
        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(false, I2WConstants.PROFILE_TABLE_NAME, columns, "_id=1", null, null, null,
                    null, null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } catch (Exception ex) {
                L.e("Catch exception during getVersionCode : %s", ex.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        // The cache is set even after a failed read, so later calls return the fallback without
        // retrying the database.
        mCacheVersionCode = true;
        mVersionCode = result;
        return mVersionCode;
    }

    @Override
    public synchronized String getVersionName() {
        String[] columns = new String[] { "_VNAME" };
        String result = "1.0";

        if (mCacheVersionName) {
            return mVersionName;
        }

        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(false, I2WConstants.PROFILE_TABLE_NAME, columns, "_id=1", null, null, null,
                    null, null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getString(0);
                }
            } catch (Exception ex) {
                L.e("Catch exception during getVersionName : %s", ex.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        mCacheVersionName = true;
        mVersionName = result;
        return mVersionName;
    }

    @Override
    public synchronized void setVersion(int versionCode, String versionName) {
        // Zero or negative codes and null names are thrown to the caller rather than caught,
        // unlike the database errors below.
        if (versionCode <= 0) {
            throw new IllegalArgumentException("Version code is larget than 0");
        }
        if (versionName == null) {
            throw new NullPointerException("Version name cannot be null");
        }
        // Both values are bound as strings. The INTEGER affinity of _VCODE makes SQLite store the
        // code as a number, so getInt reads it back.
        String args[] = {
                String.valueOf(versionCode), versionName
        };
        mCacheVersionCode = true;
        mCacheVersionName = true;
        mVersionCode = versionCode;
        mVersionName = versionName;
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(
                        "INSERT OR REPLACE INTO AppProfile (_id, _VCODE, _VNAME) VALUES(1, ?, ?);",
                        args);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("Catch exception during setVersion : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
    }

    @Override
    public synchronized int getPlatformRegisted() {
        String[] columns = new String[] { "_REGISTED" };
        int result = 0;

        if (mCachePlatformRegisted) {
            return mPlatformRegisted;
        }

        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(false, I2WConstants.PLATFORM_TABLE_NAME, columns, "_id=1", null, null, null, null,
                    null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } catch (Exception e) {
                L.e("Catch exception during getPlatformRegisted : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        mCachePlatformRegisted = true;
        mPlatformRegisted = result;
        return mPlatformRegisted;
    }

    @Override
    public synchronized void setPlatformRegisted(boolean registed) {
        mCachePlatformRegisted = true;
        mPlatformRegisted = registed ? 1 : 0;
        ContentValues values = new ContentValues();
        values.put("_REGISTED", registed ? 1 : 0);
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.update(I2WConstants.PLATFORM_TABLE_NAME, values, "_id=1", null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("Catch exception during setPlatformRegisted : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
    }

    @Override
    public synchronized int getPkgUploaded() {
        String[] columns = new String[] { "_PKGUPLOADED" };
        int result = 0;

        if (mCachePkgUploaded) {
            return mPkgUploaded;
        }

        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(false, I2WConstants.PLATFORM_TABLE_NAME, columns, "_id=1", null, null, null, null,
                    null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } catch (Exception e) {
                L.e("Catch exception during getPkgUploaded : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        mCachePkgUploaded = true;
        mPkgUploaded = result;
        return mPkgUploaded;
    }

    @Override
    public synchronized void setPkgUploaded(boolean uploaded) {
        mCachePkgUploaded = true;
        mPkgUploaded = uploaded ? 1 : 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_PKGUPLOADED", uploaded ? 1 : 0);
            db.beginTransaction();
            try {
                db.update(I2WConstants.PLATFORM_TABLE_NAME, values, "_id=1", null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("Catch exception during setPkgUploaded : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
    }

    @Override
    public synchronized long getPlatformGatherTime() {
        String[] columns = new String[] { "_GATHERTIME" };
        long result = 0;

        if (mCacheGatherTime) {
            return mGatherTime;
        }

        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(false, I2WConstants.PLATFORM_TABLE_NAME, columns, "_id=1", null, null, null, null,
                    null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getLong(0);
                }
            } catch (Exception e) {
                L.e("Catch exception during getPlatformGatherTime : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        mCacheGatherTime = true;
        mGatherTime = result;
        return mGatherTime;
    }

    @Override
    public synchronized void setPlatformGatherTime(long t) {
        mCacheGatherTime = true;
        mGatherTime = t;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_GATHERTIME", t);
            db.beginTransaction();
            try {
                db.update(I2WConstants.PLATFORM_TABLE_NAME, values, "_id=1", null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("Catch exception during setPlatformGatherTime : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
    }

    @Override
    public synchronized int getPlatformGatherInterval() {
        String[] columns = new String[] { "_GATHERINTERVAL" };
        int result = I2WConfig.ENGAGE_GATHERING_INTERVAL;

        if (mCacheGatherInterval) {
            return mGatherInterval;
        }

        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(false, I2WConstants.PLATFORM_TABLE_NAME, columns, "_id=1", null, null, null, null, null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } catch (Exception e) {
                L.e("Catch exception during getPlatformGatherInterval : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        mCacheGatherInterval = true;
        mGatherInterval = result;
        return mGatherInterval;
    }

    @Override
    public synchronized void setPlatformGatherInterval(int t) {
        mCacheGatherInterval = true;
        mGatherInterval = t;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_GATHERINTERVAL", t);
            db.beginTransaction();
            try {
                db.update(I2WConstants.PLATFORM_TABLE_NAME, values, "_id=1", null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("Catch exception during setPlatformGatherInterval : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
    }

    @Override
    public synchronized int getPlatformSamplingInterval() {
        String[] columns = new String[] { "_SAMPLINGINTERVAL" };
        int result = I2WConfig.ENGAGE_SAMPLING_INTERVAL;

        if (mCacheSampleInterval) {
            return mSampleInterval;
        }

        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(false, I2WConstants.PLATFORM_TABLE_NAME, columns, "_id=1", null, null, null, null, null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } catch (Exception e) {
                L.e("Catch exception during getPlatformSamplingInterval : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        mCacheSampleInterval = true;
        mSampleInterval = result;
        return mSampleInterval;
    }

    @Override
    public synchronized void setPlatformSamplingInterval(int t) {
        mCacheSampleInterval = true;
        mSampleInterval = t;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_SAMPLINGINTERVAL", t);
            db.beginTransaction();
            try {
                db.update(I2WConstants.PLATFORM_TABLE_NAME, values, "_id=1", null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("Catch exception during setPlatformSamplingInterval : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
    }

    @Override
    public synchronized long addStoredEvent(String name, String params) {
        long result = -1;

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_NAME", name);
            values.put("_PARAM", params);
            try {
                result = db.insert(I2WConstants.EVENT_TABLE_NAME, null, values);
            } catch (Exception e) {
                L.e("Catch exception during addStoredEvent : %s", e.toString());
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized StoredEvent getStoredEvent() {
        StoredEvent result = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(false, I2WConstants.EVENT_TABLE_NAME, null, null, null, null, null, null, "1");
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = new StoredEvent(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2));
                }
            } catch (Exception e) {
                L.e("Catch exception during getStoredEvent : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized int removeStoredEvent(int id) {
        String[] args = new String[] { String.valueOf(id) };
        int result = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                result = db.delete(I2WConstants.EVENT_TABLE_NAME, "_id=?", args);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("Catch exception during removeStoredEvent : %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized long addStoredEngage(String packageName, long start, long end) {
        long result = -1;

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_PACKAGE", packageName);
            values.put("_START", start);
            values.put("_END", end);
            db.beginTransaction();
            try {
                result = db.insert(I2WConstants.ENGAGE_TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("Catch exception during addStoredEngage : %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized ArrayList<StoredEngage> getStoredEngages() {
        ArrayList<StoredEngage> result = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(false, I2WConstants.ENGAGE_TABLE_NAME, null, null, null, null, null, null, null);
            try {
                if (cursor.getCount() > 0) {
                    result = new ArrayList<StoredEngage>();
                    cursor.moveToFirst();
                    do {
                        StoredEngage engage = new StoredEngage(cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getLong(2), cursor.getLong(3));
                        result.add(engage);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                L.e("Catch exception during getStoredEngages : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized int removeStoredEngages(int maxid) {
        String[] args = new String[] { String.valueOf(maxid) };
        int result = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                result = db.delete(I2WConstants.ENGAGE_TABLE_NAME, "_id<=?", args);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("Catch exception during removeStoredEngages: %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized long addBlocklist(String packageName) {
        long result = -1;

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_id", packageName);
            db.beginTransaction();
            try {
                result = db.insert(I2WConstants.BLOCKLIST_TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("Catch exception during addBlocklist : %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized ArrayList<String> getBlocklist() {
        ArrayList<String> result = new ArrayList<String>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(false, I2WConstants.BLOCKLIST_TABLE_NAME, null, null, null, null, null, null, null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        result.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                L.e("Catch exception during getBlocklist : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public boolean checkCampaignExist(int campid) {
        String[] columns = new String[] { "_id" };
        String[] args = new String[] { String.valueOf(campid) };
        boolean result = false;

        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(false, I2WConstants.CAMPAIGN_TABLE_NAME, columns, "_id=?", args, null, null, null,
                    null);
            try {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            } catch (Exception e) {
                L.e("Catch exception during checkCampaignExist : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }

        return result;
    }

    @Override
    public synchronized long addCampaign(int campid, int views, int ready, String params) {
        long result = 0;

        // The existence check and the insert both run while holding this helper's lock, so another
        // synchronized caller cannot add the same id between them.
        if (checkCampaignExist(campid)) {
            return result;
        }

        result = -1;

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_id", campid);
            values.put("_VIEWS", views);
            values.put("_READY", ready);
            values.put("_PARAM", params);
            db.beginTransaction();
            try {
                result = db.insert(I2WConstants.CAMPAIGN_TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("Catch exception during addCampaign : %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized int updateCampaignParam(int campid, String params) {
        String[] args = new String[] { String.valueOf(campid) };
        int result = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_PARAM", params);
            db.beginTransaction();
            try {
                result = db.update(I2WConstants.CAMPAIGN_TABLE_NAME, values, "_id=?", args);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("Catch exception during updateCampaignParam : %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized int updateCampaignViews(int campid, int views) {
        String[] args = new String[] { String.valueOf(campid) };
        int result = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_VIEWS", views);
            db.beginTransaction();
            try {
                result = db.update(I2WConstants.CAMPAIGN_TABLE_NAME, values, "_id=?", args);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("Catch exception during updateCampaignViews : %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized int updateCampaignReady(int campid, int ready) {
        String[] args = new String[] { String.valueOf(campid) };
        int result = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_READY", ready);
            db.beginTransaction();
            try {
                result = db.update(I2WConstants.CAMPAIGN_TABLE_NAME, values, "_id=?", args);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("Catch exception during updateCampaignReady : %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized int removeCampaign(int campid) {
        String[] args = new String[] { String.valueOf(campid) };
        int result = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                result = db.delete(I2WConstants.CAMPAIGN_TABLE_NAME, "_id=?", args);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("Catch exception during removeCampaign: %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized ArrayList<StoredCampaign> getCampaignList() {
        ArrayList<StoredCampaign> result = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(false, I2WConstants.CAMPAIGN_TABLE_NAME, null, null, null, null, null, "_id desc",
                    null);
            try {
                if (cursor.getCount() > 0) {
                    result = new ArrayList<StoredCampaign>();
                    cursor.moveToFirst();
                    do {
                        if (I2WConfig.DEBUG_MODE) {
                            L.d("CampOrder", "add cmp id[%d]view[%d]",
                                    cursor.getInt(0),
                                    cursor.getInt(1));
                        }
                        StoredCampaign campaign = new StoredCampaign(cursor.getInt(0),
                                cursor.getInt(1),
                                cursor.getInt(2), cursor.getString(3));
                        result.add(campaign);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                L.e("Catch exception during getStoredCampaigns : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized int getVersionByName(String name) {
        String[] columns = new String[] { "_VERSION" };
        int result = 0;

        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(false, I2WConstants.VERSION_TABLE_NAME, columns, "_id=?", new String[] { name },
                    null, null, null, null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } catch (Exception e) {
                L.e("Catch exception during getVersion : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized void setVersionByName(int version, String name) {
        String args[] = {
                String.valueOf(name), String.valueOf(version)
        };

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(
                        "INSERT OR REPLACE INTO Version (_id, _VERSION) VALUES(?, ?);", args);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("Catch exception during setVersionByName : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
    }

    @Override
    public synchronized long addNotification(String aid, String title, String message) {
        long result = -1;

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_AID", aid);
            values.put("_TITLE", title);
            values.put("_MESSAGE", message);
            db.beginTransaction();
            try {
                result = db.insert(I2WConstants.NOTIFICATION_TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("[I2WDBHelper] Exception at addNotification : %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Exception at addNotification : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized ArrayList<StoredNotification> getStoredNotification() {
        ArrayList<StoredNotification> result = new ArrayList<StoredNotification>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(false, I2WConstants.NOTIFICATION_TABLE_NAME, null, null, null, null, null, null,
                    null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        StoredNotification noti = new StoredNotification(
                                cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getString(3));
                        result.add(noti);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                L.e("[I2WDBHelper] Eexception at getStoredNotificaiton : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Eexception at getStoredNotificaiton : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized int removeStoredNotification(int maxid) {
        String[] args = new String[] { String.valueOf(maxid) };
        int result = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                result = db.delete(I2WConstants.NOTIFICATION_TABLE_NAME, "_id<=?", args);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("[I2WDBHelper] exception at removeStoredNotification: %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] exception at removeStoredNotification: %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized String getMemberInfo(String name) {
        String[] columns = new String[] {
            "_VALUE"
        };
        String result = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(false, I2WConstants.MEMBER_TABLE_NAME, columns, "_id=?",
                    new String[] {
                        name
                    }, null, null, null, null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getString(0);
                }
            } catch (Exception e) {
                L.e("[I2WDBHelper] Exception at getMemberInfo : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Exception at getMemberInfo: %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized void setMemberInfo(String name, String value) {
        String args[] = {
                String.valueOf(name), String.valueOf(value)
        };

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(
                        "INSERT OR REPLACE INTO Member (_id, _VALUE) VALUES(?, ?);", args);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("[I2WDBHelper] Exception at setMemberInfo : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Exception at setMemberInfo : %s", ex.toString());
        }
    }

    @Override
    public synchronized ArrayList<EngageHistory> getEngageHistory() {
        ArrayList<EngageHistory> result = new ArrayList<EngageHistory>();

        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(false, I2WConstants.ENGAGE_HISTORY_TABLE_NAME, null, null, null, null, null, null,
                    null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        EngageHistory history = new EngageHistory(
                                cursor.getString(0),
                                cursor.getInt(1),
                                cursor.getInt(2),
                                cursor.getInt(3));
                        result.add(history);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                L.e("[I2WDBHelper] Eexception at getEngageHistory : %s", e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Eexception at getEngageHistory : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized long addEngageHistory(String packageName, int campid, int engageTime,
            int completed) {
        long result = -1;

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_id", packageName);
            values.put("_CAMPID", campid);
            values.put("_ENGAGE_TIME", engageTime);
            values.put("_COMPLETED", completed);
            db.beginTransaction();
            try {
                result = db.insert(I2WConstants.ENGAGE_HISTORY_TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("[I2WDBHelper] Exception at addEngageHistory : %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Exception at addEngageHistory : %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized int removeEngageHistory(String packageName) {
        String[] args = new String[] { packageName };
        int result = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                result = db.delete(I2WConstants.ENGAGE_HISTORY_TABLE_NAME, "_id=?", args);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("[I2WDBHelper] exception at removeEngageHistory: %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] exception at removeEngageHistory: %s", ex.toString());
        }
        return result;
    }

    @Override
    public synchronized void setEngageHistoryCompleted(String packageName) {
        ContentValues values = new ContentValues();
        values.put("_COMPLETED", 1);
        String[] args = {
            packageName
        };
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.update(I2WConstants.ENGAGE_HISTORY_TABLE_NAME, values, "_id=?", args);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                L.e("Catch exception during setEngageHistoryCompleted : %s", ex.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("Catch database exception : %s", ex.toString());
        }
    }

    @Override
    public long addInstallHistory(String packageName) {
        long result = -1;

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_PACKAGE", packageName);
            db.beginTransaction();
            try {
                result = db.insert(I2WConstants.INSTALL_HISTORY_TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("[I2WDBHelper] Exception at addInstallHistory : %s", e, e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Exception at addInstallHistory : %s", ex, ex.toString());
        }
        return result;
    }

    @Override
    public ArrayList<String> getInstallHistory() {
        ArrayList<String> result = new ArrayList<String>();

        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(false, I2WConstants.INSTALL_HISTORY_TABLE_NAME, null, null, null, null, null, null,
                    null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        result.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                L.e("[I2WDBHelper] Eexception at getInstallHistory : %s", e, e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] Eexception at getInstallHistory : %s", ex.toString());
        }
        return result;
    }

    @Override
    public int removeInstallHistory(String packageName) {
        String[] args = new String[] { packageName };
        int result = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                result = db.delete(I2WConstants.INSTALL_HISTORY_TABLE_NAME, "_PACKAGE=?", args);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.e("[I2WDBHelper] exception at removeInstallHistory: %s", e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            L.e("[I2WDBHelper] exception at removeInstallHistory: %s", ex.toString());
        }
        return result;
    }
}
