/*
 * Persists SDK settings and account values through two stores. Most keys go to one small file
 * each, read and written as text by I2WEditors through FileManager under the root data folder,
 * while member ID, old UUID, email and token live in a private SharedPreferences file that needs a
 * Context from init. Every getter re-reads its store and falls back to a per-key default, so the
 * nullable fields only mirror the last value read. The class is a lazily created singleton shared
 * by all callers.
 */
package com.torrobex.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.StringTool;
import com.torrobex.sdk.utility.SystemTool;

public class PrefManager {
	private static PrefManager mInstance = null;

	/**
	 * Maps each key to the path root path + DATA_FOLDER + "/" + key and stores its value as text;
	 * every getter treats a null or empty read as missing and returns the caller's default.
	 */
	class I2WEditors {
		public boolean remove(String prefName) {
			return FileManager.getInstance().remove(SystemTool.getRootPath() + FileManager.DATA_FOLDER + "/" + prefName);
		}

		public boolean getBoolean(String prefName, boolean bDefault) {
			String str = FileManager.getInstance().getData(SystemTool.getRootPath() + FileManager.DATA_FOLDER + "/" + prefName);
			// Boolean.parseBoolean yields true only for "true" in any letter case, so any other
			// stored text reads as false rather than as the default.
			return StringTool.isNullEmpty(str) ? bDefault : Boolean.parseBoolean(str);
		}
		
		public boolean putBoolean(String prefName, boolean value) {
			// Appending "" turns the primitive into its true/false or decimal text, the same form
			// the getters parse back.
			return FileManager.getInstance().saveData(SystemTool.getRootPath() + FileManager.DATA_FOLDER + "/" + prefName, value + "");
		}
		
		public String getString(String prefName, String strDefault) {
			String str = FileManager.getInstance().getData(SystemTool.getRootPath() + FileManager.DATA_FOLDER + "/" + prefName);
			return StringTool.isNullEmpty(str) ? strDefault : str;
		}
		
		public boolean putString(String prefName, String strVal) {
			return FileManager.getInstance().saveData(SystemTool.getRootPath() + FileManager.DATA_FOLDER + "/" + prefName, strVal);
		}
		
		public int getInt(String prefName, int iDefault) {
			String str = FileManager.getInstance().getData(SystemTool.getRootPath() + FileManager.DATA_FOLDER + "/" + prefName);			
			// Integer.parseInt throws NumberFormatException on non-numeric text; it is not caught
			// here and reaches the caller of the public getter.
			return StringTool.isNullEmpty(str) ? iDefault : Integer.parseInt(str);
		}
		
		public boolean putInt(String prefName, int value) {
			return FileManager.getInstance().saveData(SystemTool.getRootPath() + FileManager.DATA_FOLDER + "/" + prefName, value + "");
		}
		
		public long getLong(String prefName, long lDefault) {
			String str = FileManager.getInstance().getData(SystemTool.getRootPath() + FileManager.DATA_FOLDER + "/" + prefName);
			// Same parsing rule as getInt, but with Long.parseLong so values beyond the int range
			// survive.
			return StringTool.isNullEmpty(str) ? lDefault : Long.parseLong(str);
		}
		
		public boolean putLong(String prefName, long value) {
			return FileManager.getInstance().saveData(SystemTool.getRootPath() + FileManager.DATA_FOLDER + "/" + prefName, value + "");
		}
	}
	
	/**
	 * Name of the SharedPreferences file opened by getPreferences; only the member ID, old UUID,
	 * email and token keys are stored there.
	 */
	private final String PREFERENCE_FILE           = "com.torrobex.sdk";
	/**
	 * For the file-backed values each key string is also the file name under the data folder, so
	 * renaming a key orphans its stored value.
	 */
	private final String PREF_REGISTER_KEY         = "REGISTERED";
	private final String PREF_PLATFORM_REGISTER_KEY= "PLATFORM_REGISTERED";
	private final String PREF_GCM_REGISTER_KEY     = "GCM_REGISTERED";
	private final String PREF_UUID_KEY             = "UUID";
	private final String PREF_PROFILE_UPDATED      = "PROFILE_UPDATED";
	private final String PREF_MEMBER_ID            = "MEMBERID";
	private final String PREF_EMAIL                = "EMAIL";
	private final String PREF_TOKEN                = "TOKEN";
	private final String PREF_FIRST_AD             = "FIRST_AD";
	private final String PREF_POINTS               = "POINTS";
	private final String PREF_UNCLAIMS             = "UNCLAIMS";
	private final String PREF_MYPOINTS             = "MYPOINTS";
	private final String PREF_SERVER_TIME          = "SERVER_TIME";
	private final String PREF_CLIENT_TIME          = "CLIENT_TIME";
	private final String PREF_FIRST_CLAIM          = "FIRST_CLAIM";
	private final String PREF_NEED_PREFETCH        = "NEED_PREFETCH";
	private final String PREF_LAST_CHANNEL         = "LAST_CHANNEL";
	private final String PREF_OLD_UUID             = "PREF_OLD_UUID";
	private final String PREF_APP_VERSION_CODE     = "APP_VERSION_CODE";
	private final String PREF_APP_VERSION_NAME     = "APP_VERSION_NAME";
	private final String PREF_PACKAGE_UPLOADED     = "PACKAGE_UPLOADED";
	private final String PREF_GATHER_TIME          = "GATHER_TIME";
	private final String PREF_GATHER_INTERVAL      = "GATHER_INTERVAL";
	private final String PREF_SAMPLE_INTERVAL      = "SAMPLE_INTERVAL";
	private final String PREF_BLOCK_LIST           = "BLOCK_LIST";
	private final String CLAIM_SERVERTIME          = "CLAIM_SERVERTIME";

	/**
	 * Set by init and used only by getPreferences; the file-backed accessors do not need it.
	 */
	private Context mContext          = null;
	I2WEditors fileEditors			  = null;

	/**
	 * Each getter overwrites its field from storage before returning it, so these never hold a
	 * value that outlives the next read.
	 */
	private Boolean isProfileUpdated  = null;
	private String memberId           = null;
	private String oldUUID            = null;
	private String email              = null;
	private String token              = null;
	private Boolean isFirstAD         = null;
	private Integer points            = null;
	private Boolean isRegistered      = null;
	private Boolean isGCMRegistered        = null;
	private Boolean isPlatformRegistered   = null;
	private String UUID               = null;
	private Long claimServerTime      = null;
	private Integer versionCode       = null;
	private String versionName        = null;
	private Boolean isPackageUploaded = null;
	private Long gatherTime           = null;
	private Integer gatherInterval    = null;
	private Integer sampleInterval    = null;
	private String blockList          = null;
	private Boolean isFirstClaim      = null;
	private Boolean isNeedPrefetch    = null;
	private String lastChannel        = null;
	private String unclaims           = null;
	private String myPoints           = null;
	private Integer serverTime        = null;
	private Integer clientTime        = null;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls end up sharing
	 * one object.
	 */
	public static synchronized PrefManager getInstance() {
		if (mInstance == null) {
			mInstance = new PrefManager();
		}
		return mInstance;
	}

	private PrefManager() {
		fileEditors = new I2WEditors();
	}

	public void init(Context context) {
		// Keeps the first context given; later init calls do not replace it until fini clears it.
		if (mContext == null) {
			mContext = context;
		}
	}

	public void fini() {
		mContext = null;
	}

	/**
	 * Requires init: before init or after fini mContext is null and this call throws, which
	 * affects only the four SharedPreferences-backed accessors.
	 */
	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFERENCE_FILE,
				Context.MODE_PRIVATE);
	}

	public boolean isProfileUpdated() {
		// File-backed, so this works whether or not init has run.
		isProfileUpdated = fileEditors.getBoolean(PREF_PROFILE_UPDATED, false);
		L.dd(isProfileUpdated + "");
		return isProfileUpdated;
	}

	public void setIsProfileUpdated(boolean isProfileUpdated) {
		boolean rs = fileEditors.putBoolean(PREF_PROFILE_UPDATED, isProfileUpdated);
		L.dd(isProfileUpdated + " put rs = " + rs);
	}

	public String getMemberID() {
		memberId = getPreferences().getString(PREF_MEMBER_ID, null);
		return memberId;
	}

	public void setMemberID(String memberid) {
		// A null value removes the key, so getMemberID then returns its null default; commit
		// writes synchronously before the method returns.
		SharedPreferences.Editor edit = getPreferences().edit();

		if (memberid != null) {
			edit.putString(PREF_MEMBER_ID, memberid);
		} else {
			edit.remove(PREF_MEMBER_ID);
		}
		edit.commit();
	}

	public String getOldUUID() {
		oldUUID = getPreferences().getString(PREF_OLD_UUID, null);
		return oldUUID;
	}

	public void setOldUUID(String uuid) {
		SharedPreferences.Editor edit = getPreferences().edit();

		if (uuid != null) {
			edit.putString(PREF_OLD_UUID, uuid);
		} else {
			edit.remove(PREF_OLD_UUID);
		}
		edit.commit();
	}

	public String getEmail() {
		email = getPreferences().getString(PREF_EMAIL, null);
		return email;
	}

	public void setEmail(String s) {
		SharedPreferences.Editor edit = getPreferences().edit();

		if (s != null) {
			edit.putString(PREF_EMAIL, s);
		} else {
			edit.remove(PREF_EMAIL);
		}
		edit.commit();
	}

	public String getToken() {
		token = getPreferences().getString(PREF_TOKEN, null);
		return token;
	}

	public void setToken(String s) {
		SharedPreferences.Editor edit = getPreferences().edit();

		if (s != null) {
			edit.putString(PREF_TOKEN, s);
		} else {
			edit.remove(PREF_TOKEN);
		}
		edit.commit();
	}

	public boolean getIsFirstAD() {
		isFirstAD = fileEditors.getBoolean(PREF_FIRST_AD, false);
		return isFirstAD;
	}

	public void setIsFirstAD(boolean isFirstAD) {
		fileEditors.putBoolean(PREF_FIRST_AD, isFirstAD);
	}

	public int getPoints() {
		// Points read as 0 until a value has been stored.
		points = fileEditors.getInt(PREF_POINTS, 0);
		return points;
	}

	public void setPoints(int p) {
		fileEditors.putInt(PREF_POINTS, p);
	}

	public boolean isRegistered() {
		isRegistered = fileEditors.getBoolean(PREF_REGISTER_KEY, false);
		return isRegistered;
	}

	public void setRegistered(boolean registered) {
		fileEditors.putBoolean(PREF_REGISTER_KEY, registered);
	}

	public boolean isGCMRegistered() {
		isGCMRegistered = fileEditors.getBoolean(PREF_GCM_REGISTER_KEY, false);
		L.dd(isGCMRegistered + "");
		return isGCMRegistered;
	}

	public void setGCMRegistered(boolean registered) {
		fileEditors.putBoolean(PREF_GCM_REGISTER_KEY, registered);
	}

	public boolean isPlatformRegistered() {
		isPlatformRegistered = fileEditors.getBoolean(PREF_PLATFORM_REGISTER_KEY, false);
		return isPlatformRegistered;
	}

	public void setPlatformRegistered(boolean registered) {
		fileEditors.putBoolean(PREF_PLATFORM_REGISTER_KEY, registered);
	}

	public String getUUID() {
		// No default: returns null when the UUID file is missing or empty.
		UUID = fileEditors.getString(PREF_UUID_KEY, null);
		return UUID;
	}

	public void setUUID(String uuid) {
		fileEditors.putString(PREF_UUID_KEY, uuid);
	}

	public long getClaimServerTime() {
		claimServerTime = fileEditors.getLong(CLAIM_SERVERTIME, 0);
		return claimServerTime;
	}

	public void setClaimServerTime(long time) {
		fileEditors.putLong(CLAIM_SERVERTIME, time);
	}

	public int getVersionCode() {
		// With nothing stored, the version code reads as 1 and the version name as "1.0".
		versionCode = fileEditors.getInt(PREF_APP_VERSION_CODE, 1);
		return versionCode;
	}

	public void setVersionCode(int code) {
		fileEditors.putInt(PREF_APP_VERSION_CODE, code);
	}

	public String getVersionName() {
		versionName = fileEditors.getString(PREF_APP_VERSION_NAME, "1.0");
		return versionName;
	}

	public void setVersionName(String s) {
		fileEditors.putString(PREF_APP_VERSION_NAME, s);
	}

	public boolean getPackageUploaded() {
		isPackageUploaded = fileEditors.getBoolean(PREF_PACKAGE_UPLOADED, false);
		return isPackageUploaded;
	}

	public void setPackageUploaded(boolean uploaded) {
		fileEditors.putBoolean(PREF_PACKAGE_UPLOADED, uploaded);
	}

	public long getGatherTime() {
		gatherTime = fileEditors.getLong(PREF_GATHER_TIME, 0);
		return gatherTime;
	}

	public void setGatherTime(long time) {
		fileEditors.putLong(PREF_GATHER_TIME, time);
	}

	public int getGatherInterval() {
		// Falls back to the configured gathering interval until a value is stored;
		// getSampleInterval does the same with the sampling interval.
		gatherInterval = fileEditors.getInt(PREF_GATHER_INTERVAL, I2WConfig.ENGAGE_GATHERING_INTERVAL);
		return gatherInterval;
	}

	public void setGatherInterval(int interval) {
		fileEditors.putInt(PREF_GATHER_INTERVAL, interval);
	}

	public int getSampleInterval() {
		sampleInterval = fileEditors.getInt(PREF_SAMPLE_INTERVAL, I2WConfig.ENGAGE_SAMPLING_INTERVAL);
		return sampleInterval;
	}

	public void setSampleInterval(int interval) {
		fileEditors.putInt(PREF_SAMPLE_INTERVAL, interval);
	}

	public String getBlockList() {
		// Block list and last channel default to the empty string, while unclaims and my-points
		// default to null.
		blockList = fileEditors.getString(PREF_BLOCK_LIST, "");
		return blockList;
	}

	public void setBlockList(String list) {
		fileEditors.putString(PREF_BLOCK_LIST, list);
	}

	public boolean getFirstClaim() {
		// Defaults to true when nothing is stored, as getNeedPrefetch does; every other boolean
		// key in this class defaults to false.
		isFirstClaim = fileEditors.getBoolean(PREF_FIRST_CLAIM, true);
		return isFirstClaim;
	}

	public void setFirstClaim(boolean first) {
		fileEditors.putBoolean(PREF_FIRST_CLAIM, first);
	}

	public boolean getNeedPrefetch() {
		isNeedPrefetch = fileEditors.getBoolean(PREF_NEED_PREFETCH, true);
		return isNeedPrefetch;
	}

	public void setNeedPrefetch(boolean need) {
		fileEditors.putBoolean(PREF_NEED_PREFETCH, need);
	}

	public String getLastChannel() {
		lastChannel = fileEditors.getString(PREF_LAST_CHANNEL, "");
		return lastChannel;
	}

	public void setLastChannel(String channel) {
		fileEditors.putString(PREF_LAST_CHANNEL, channel);
	}

	public String getUnclaims() {
		unclaims = fileEditors.getString(PREF_UNCLAIMS, null);
		return unclaims;
	}

	public void setUnclaims(String unclaims) {
		fileEditors.putString(PREF_UNCLAIMS, unclaims);
	}

	public String getMyPoints() {
		myPoints = fileEditors.getString(PREF_MYPOINTS, null);
		return myPoints;
	}

	public void setMyPoints(String pts) {
		fileEditors.putString(PREF_MYPOINTS, pts);
	}

	public int getServerTime() {
		// Server and client times are stored as int, whereas claim server time and gather time use
		// long.
		serverTime = fileEditors.getInt(PREF_SERVER_TIME, 0);
		return serverTime;
	}

	public void setServerTime(int time) {
		fileEditors.putInt(PREF_SERVER_TIME, time);
	}

	public int getClientTime() {
		clientTime = fileEditors.getInt(PREF_CLIENT_TIME, 0);
		return clientTime;
	}

	public void setClientTime(int time) {
		fileEditors.putInt(PREF_CLIENT_TIME, time);
	}
}
