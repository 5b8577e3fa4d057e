/*
 * Holds build-wide settings: endpoint URLs, logging switches, timing constants and two small
 * enums. Per-environment values live in parallel arrays in ENV, and MODE indexes each of them, so
 * MODE 0 selects no debug, no file logging, Level.NONE and the first domain. The system property
 * torrobex.api.domain can replace the chosen domain, and every URL constant is built from it once,
 * when the class is initialized.
 */
package com.torrobex.sdk;

public class I2WConfig {
	/**
	 * Must be a valid index into every ENV array (0 to 2); any other value makes class
	 * initialization fail.
	 */
	public static final int MODE = 0;

	public static final boolean DEBUG_MODE = ENV.DEBUG_MODE[MODE];
	static final boolean ENABLE_FILE_LOG = ENV.ENABLE_FILE_LOG[MODE];
	static final String GCM_SENDER_ID = ENV.GCM_SENDER_ID[MODE];
	/**
	 * Read once, so setting the property after this class has loaded does not change any URL
	 * constant.
	 */
	static final String API_DOMAIN = System.getProperty("torrobex.api.domain", ENV.API_DOMAIN[MODE]);
	/**
	 * Not final, so unlike the other settings it can be changed at run time.
	 */
	public static Level LOGGER_LEVEL = ENV.LOGGER_LEVEL[MODE];

	public static final String PLATFORM_REGISTER_URL = API_DOMAIN + "/api/1/Register";
	public static final String TRACKING_URL = API_DOMAIN + "/api/1/Events";
	public static final String PKGINFO_URL = API_DOMAIN + "/api/packages";
	public static final String ENGAGE_URL = API_DOMAIN + "/api/1/Engages";
	public static final String CRASH_REPORT_URL = API_DOMAIN + "/api/1/CrashReports";
	public static final String CAMPAIGN_URL = API_DOMAIN + "/api/1/Campaigns";
	public static final String CAMPAIGN_QUEUE_URL = API_DOMAIN + "/api/1/CampaignQueues";
	public static final String GET_MEMBER_INFO_URL = API_DOMAIN + "/api/2/GetMemberInfo";
	public static final String ABOUT_CATEGORY_URL = API_DOMAIN + "/api/AboutCategories";
	public static final String ABOUT_ITEM_URL = API_DOMAIN + "/api/AboutItems";
	public static final String POINTS_URL = API_DOMAIN + "/api/2/PointsHistories";
	public static final String CATEGORY_URL = API_DOMAIN + "/api/Categories";
	public static final String PRODUCT_URL = API_DOMAIN + "/api/Products";
	public static final String MUSIC_CATEGORY_URL = API_DOMAIN + "/api/MusicCategories";
	public static final String RINGTONE_URL = API_DOMAIN + "/api/Ringtones";
	public static final String PRODUCT_DETAIL_URL = API_DOMAIN + "/api/ProductDetail";
	static final String RESOURCE_VERSION_URL = API_DOMAIN + "/api/Assets";
	static final String GET_PROFILE_URL = API_DOMAIN + "/api/GetUserInfo";
	
	
	/**
	 * The arrays must keep the same length, one entry per possible MODE value.
	 */
	static class ENV {
		public static final String[] API_DOMAIN;

		public static final boolean[] DEBUG_MODE;
		public static final boolean[] ENABLE_FILE_LOG;
		public static final String[] GCM_SENDER_ID;
		public static final Level[] LOGGER_LEVEL;

		static {
            API_DOMAIN = new String[] {"https://api.adplatform.example", "http://op.adbackend.example", "http://op.adbackend.example:8001"};

            DEBUG_MODE = new boolean[] { false, true, true };
            ENABLE_FILE_LOG = new boolean[] { false, true, true };
            GCM_SENDER_ID = new String[] { "YOUR_GCM_SENDER_ID", "YOUR_GCM_SENDER_ID", "YOUR_GCM_SENDER_ID" };
            LOGGER_LEVEL = new Level[] {Level.NONE, Level.V, Level.V};
		}
	}

	/**
	 * Values rise from 1 for V to 6 for NONE, so NONE carries the highest value.
	 */
	public static enum Level {
	    V(1),
	    D(2), 
	    I(3), 
	    W(4), 
	    E(5), 
	    NONE(6);
	    
	    private Level(int v) {
	        value = v;
	    }
	    
	    private int value;
	    public int getValue() {
	        return value;
	    }
	}

	public static final String SDK_FOLDER = "/ddad/";
	public static final String SDK_UUID_FILE = SDK_FOLDER + "uuid";

	/**
	 * Each constant supplies its code by overriding the abstract getMNC.
	 */
	public static enum CR_FILTERING_COUNTRY {
		CHINA {
			public String getMNC() {
				return "460";
			}
		},
		HK {
			public String getMNC() {
				return "454";
			}
		};
		
		public abstract String getMNC();
	}

	public static final int HTTP_TIMEOUT = 60000;
	public static final long BACKOFF = 60000;
	public static final int CAMPAIGN_FETCH_MAX_COUNT = 4;
	public static final int CAMPAIGN_FETCH_COUNT = 0;
	public static final int CAMPAIGN_FETCH_INTERVAL = 60000;
	public static final int MAX_CAMPAIGN_FETCH_TIME = 20000;
	public static final int SUSPEND_FETCHING_TIME = 60000;
	public static final int ENGAGE_SAMPLING_INTERVAL = 5;
	public static final int ENGAGE_GATHERING_INTERVAL = 300;
	public static final int DDCHANNEL_DELAY_UPDATE_TIME = 3000;
	public static final boolean ENABLE_CR_FILTERING = true;

	
}
