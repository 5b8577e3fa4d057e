/*
 * Reads device, network and app-manifest identifiers on request for the rest of the SDK. init
 * stores the application context in a lazily created singleton, and every accessor except the
 * Build-based ones queries a system service or the package manager through it, so they need init
 * first. The telephony and manifest lookups catch any exception and return null.
 */
package com.torrobex.sdk.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.torrobex.sdk.utility.L;

public class PropertyManager {

	private static PropertyManager mInstance = null;
	private Context mContext   = null;

	public static synchronized PropertyManager getInstance() {
		if (mInstance == null) {
			mInstance = new PropertyManager();
		}
		return mInstance;
	}

	private PropertyManager() {
	}

	public void init(Context context) {
		// Holding the application context rather than the given one keeps the singleton from
		// retaining an activity.
		mContext = context.getApplicationContext();
	}

	public void fini() {
		mContext = null;
	}

	public String getIMEI() {
		String imeiId = null;

		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here, such as a missing permission, is logged and leaves the result
			// null.
			imeiId = tm.getDeviceId();
		} catch (Exception e) {
			L.e("%s", e.toString());
		}
		return imeiId;
	}

	public String getOperator() {
		String operator = null;

		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			operator = tm.getSimOperator();
		} catch (Exception e) {
			L.e("%s", e.toString());
		}
		return operator;
	}

	public String getAndroidID() {
		return android.provider.Settings.Secure.getString(
				mContext.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * Not wrapped in try; returns null when the Wi-Fi service or its connection info is
	 * unavailable.
	 */
	public String getMAC() {
		String mac = null;
		WifiManager wm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		if (wm != null) {
			WifiInfo info = wm.getConnectionInfo();
			if (info != null) {
				mac = info.getMacAddress();
			}
		}
		return mac;
	}

	public String getModel() {
		return android.os.Build.MODEL;
	}

	public String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public String getOSVer() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getAppID() {
		String api_key = null;

		try {
			ApplicationInfo app = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// A manifest without meta-data leaves metaData null, which throws here and is caught,
			// giving null.
			api_key = app.metaData.getString("I2WAPI_KEY");
		} catch (Exception e) {
			L.e("Cannot find I2WAPI_KEY : %s", e.toString());
		}
		return api_key;
	}

	public String getPushID() {
		String push_key = null;

		try {
			ApplicationInfo app = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			push_key = app.metaData.getString("I2WAPI_PID");
			if (push_key != null) {
				// Keeps only the text after the first "ID_": "ID_12345" gives "12345" and "xID_7"
				// gives "7"; a value without the marker becomes null.
				int pos = push_key.indexOf("ID_");
				if (pos != -1) {
					push_key = push_key.substring(pos + 3);
				} else {
					push_key = null;
				}
			}
		} catch (Exception e) {
			L.e("Cannot find I2WAPI_PID : %s", e.toString());
		}
		return push_key;
	}
}
