/*
 * Collects the constants shared across the SDK: broadcast action names, a worker thread name
 * prefix, integer network type codes, the database file name, version and table names, and the
 * short keys used for platform, tracked-event and app-registration fields. All are static final
 * primitives or strings, so Java copies them into each class that uses them as compile-time
 * constants, and changing one means recompiling those classes. Members without public are visible
 * only inside com.torrobex.sdk.
 */
package com.torrobex.sdk;

public class I2WConstants {
	/**
	 * Broadcast action under which the store app delivers an install referrer; it is not public,
	 * so only this package can match it.
	 */
	static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
	public static final String ACTION_GATHER_INFO = "com.torrobex.gather";
	public static final String ACTION_PROFILE_UPDATE = "com.torrobex.profile_update";
	public static final String ACTION_UNCLAIM_UPDATE = "com.torrobex.unclaim_update";
	public static final String ACTION_CAMPAIGN_REFRESH = "com.torrobex.campaign_refresh";

	public static final int UNCLAIM_EXPIRED_DAY = 3;

	public static final String I2W_PRE_THEAD_NAME = "I2W-";

	/**
	 * Network kind codes, with 0 for no connection. I2WNetworkMonitor does not use them: it hands
	 * its handlers the platform's own getType() value, or -1 when there is no active network.
	 */
	public static final int NETWORK_TYPE_NONE = 0;
	public static final int NETWORK_TYPE_WIFI = 1;
	public static final int NETWORK_TYPE_3G = 2;
	public static final int NETWORK_TYPE_MMS = 3;
	public static final int NETWORK_TYPE_SUPL = 4;
	public static final int NETWORK_TYPE_DUN = 5;
	public static final int NETWORK_TYPE_WIMAX = 6;
	public static final int NETWORK_TYPE_BLUETOOTH = 7;
	public static final int NETWORK_TYPE_DUMMY = 8;
	public static final int NETWORK_TYPE_ETHERNET = 9;

	/* database info */
	public static final String DB_NAME = "I2WAPI.db";
	/**
	 * Schema version for the regular database; I2WMemoryDBHelper opens the same DB_NAME with its
	 * own version 2 instead of this one.
	 */
	static final int DB_VERSION = 6;
	static final String DB_VERSION_NAME = "DB_VERSION";

	/* resource info */
	static final long RESOURCE_GUARD_TIME = 1000 * 60 * 60; // 60 minutes
	/**
	 * RESOURCE_GUARD_TIME above is in milliseconds, 1000 * 60 * 60 = 3,600,000. The three strings
	 * here are key names for stored resource metadata, not the values themselves.
	 */
	static final String RESOURCE_VERSION_NAME = "RESOURCE_VERSION";
	static final String RESOURCE_LAST_UPDATE = "RESOURCE_LAST_UPDATE";
	static final String RESOURCE_STATE = "RESOURCE_STATE";

	/* SDK message queue */
	static final String SDK_MSG_NAME = "name";
	/**
	 * Key strings for the two parts of a queued SDK message, its name and its parameter.
	 */
	static final String SDK_MSG_PARAM = "param";

	/* database table name */
	public static final String CAMPAIGN_FETCH_TABLE_NAME = "CampaignFetch";
	public static final String CAMPAIGN_TABLE_NAME = "Campaign";
	public static final String EVENT_TABLE_NAME = "AppEvent";
	public static final String ENGAGE_TABLE_NAME = "Engage";
	public static final String VERSION_TABLE_NAME = "Version";
	public static final String ENGAGE_HISTORY_TABLE_NAME = "EngageHistory";
	public static final String MEMBER_TABLE_NAME = "Member";
	public static final String BLOCKLIST_TABLE_NAME = "Blocklist";
	public static final String NOTIFICATION_TABLE_NAME = "Notification";
	public static final String PROFILE_TABLE_NAME = "AppProfile";
	public static final String PLATFORM_TABLE_NAME = "Platform";
	public static final String INSTALL_HISTORY_TABLE_NAME = "InstallHistory";

	/**
	 * Short field keys for platform data. They overlap with other groups: PLATFORM_UID and
	 * REGISTER_APP_ID are both "uid", so one map keyed by these strings cannot hold both meanings
	 * at once.
	 */
	static final String PLATFORM_UID = "uid";
	static final String PLATFORM_PROPERTIES = "props";
	static final String PLATFORM_IMEI = "imei";
	static final String PLATFORM_ANDROID_ID = "anid";
	static final String PLATFORM_MAC = "mac";
	static final String PLATFORM_MANUFACTURER = "mf";
	static final String PLATFORM_DEVICE_MODEL = "dm";
	static final String PLATFORM_OS_VERSION = "ov";
	static final String PLATFORM_OS_TYPE = "ot";
	static final String PLATFORM_CARRIER = "cr";
	static final String PLATFORM_CREATE_TIME = "ct";

	/* database table field: TRACK_EVENT */
	static final String TRACK_EVENT_NAME = "name";
	/**
	 * Field keys for a tracked event; TRACK_EVENT_UID and TRACK_EVENT_AID use the same "uid" and
	 * "aid" strings as the registration keys below.
	 */
	static final String TRACK_EVENT_TIME = "time";
	static final String TRACK_EVENT_PROPERTIES = "prop";
	static final String TRACK_EVENT_PKGNAME = "pkg";
	static final String TRACK_EVENT_UID = "uid";
	static final String TRACK_EVENT_AID = "aid";
	static final String TRACK_EVENT_VCODE = "vc";
	static final String TRACK_EVENT_VNAME = "vn";
	static final String TRACK_EVENT_AMOUNT = "amount";
	static final String TRACK_EVENT_CURRENCY = "currency";
	static final String TRACK_EVENT_STORE = "store";

	/* database table field: REGISTER_APPLICATION */
	static final String REGISTER_APP_PROPERTIES = "props";
	/**
	 * The registration keys repeat the whole platform set (props, uid, imei, anid, mac, mf, dm,
	 * ov, ot, cr, ct) and add aid, vc, vn, pid, upgrade and sv.
	 */
	static final String REGISTER_APP_ID = "uid";
	static final String REGISTER_APP_APPID = "aid";
	static final String REGISTER_APP_VCODE = "vc";
	static final String REGISTER_APP_VNAME = "vn";
	static final String REGISTER_APP_IMEI = "imei";
	static final String REGISTER_APP_ANDROID_ID = "anid";
	static final String REGISTER_APP_MAC = "mac";
	static final String REGISTER_APP_MANUFACTURER = "mf";
	static final String REGISTER_APP_DEVICE_MODEL = "dm";
	static final String REGISTER_APP_OS_VERSION = "ov";
	static final String REGISTER_APP_OS_TYPE = "ot";
	static final String REGISTER_APP_CARRIER = "cr";
	static final String REGISTER_APP_CREATE_TIME = "ct";
	static final String REGISTER_APP_PUSH_ID = "pid";
	static final String REGISTER_APP_IS_UPGRADE = "upgrade";
	static final String REGISTER_APP_SDK_VERSION = "sv";

	/* OS type */
	static final String OS_TYPE_ANDROID = "1";
	/**
	 * OS type codes are strings, not ints, so compare them with equals(); "1" is Android.
	 */
	static final String OS_TYPE_IOS = "2";
	static final String OS_TYPE_WP = "3";
}
