/*
 * Static Android helpers that check whether a package is installed, build the SDK path on external
 * storage, report storage state and network availability, map connectivity types to SDK constants,
 * and hide the soft keyboard. Each method reads platform services through the given Context or
 * through Environment and keeps no state of its own.
 */
package com.torrobex.sdk.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.I2WConstants;

public class SystemTool {

    /**
     * Check package installed or not.
     *
     * @param packageName Your target package name.
     * @return true if the application is installed
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {

        final PackageManager packageManager = ctx.getPackageManager();
        boolean isInstalled = false;
        try {
            // Only the thrown NameNotFoundException decides the result; the returned package info
            // is discarded.
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);

            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    public static String getRootPath() {

        // SDK_FOLDER is appended directly, with no separator added between it and the storage
        // path.
        return Environment.getExternalStorageDirectory().getPath() + I2WConfig.SDK_FOLDER;
    }

    /**
     * Check if external storage is available for read and writer
     *
     * @return true if external storage is available
     */
    public static boolean isExternalStorageAvailable() {

        String state = Environment.getExternalStorageState();
        // Read-only mounted storage also returns false, so L's writer thread drops file lines in
        // that state.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Check if external storage is available for at least read only
     *
     * @return true if external storage is available to read
     */
    public static boolean isExternalStorageReadOnly() {

        String state = Environment.getExternalStorageState();
        // True only in the read-only mounted state; writable storage returns false here.
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    // Check if it has network connection.
    public static boolean hasNetwork(Context mContext) {

        boolean hasNetwork = false;
        try {
            // Any exception here is caught and logged at debug level, and the method then reports
            // no network.
            ConnectivityManager connMgr = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            // No active network gives a null info and so false; a network that is still connecting
            // counts as available.
            if (info != null) {
                hasNetwork = info.isConnectedOrConnecting();
            }
        } catch (Exception e) {
            L.d("Catch exception while calling hasNetwork : %s", (Object) e.toString());
        }

        return hasNetwork;
    }

    public static int networkTypeMapping(int androidType) {

        int i2wType = I2WConstants.NETWORK_TYPE_NONE;
        // Mobile data maps to the 3G constant, and any type not listed falls through to
        // NETWORK_TYPE_NONE.
        switch (androidType) {
        case ConnectivityManager.TYPE_MOBILE:
            i2wType = I2WConstants.NETWORK_TYPE_3G;
            break;
        case ConnectivityManager.TYPE_WIFI:
            i2wType = I2WConstants.NETWORK_TYPE_WIFI;
            break;
        case ConnectivityManager.TYPE_MOBILE_MMS:
            i2wType = I2WConstants.NETWORK_TYPE_MMS;
            break;
        case ConnectivityManager.TYPE_MOBILE_SUPL:
            i2wType = I2WConstants.NETWORK_TYPE_SUPL;
            break;
        case ConnectivityManager.TYPE_MOBILE_DUN:
            i2wType = I2WConstants.NETWORK_TYPE_DUN;
            break;
        case ConnectivityManager.TYPE_WIMAX:
            i2wType = I2WConstants.NETWORK_TYPE_WIMAX;
            break;
        case ConnectivityManager.TYPE_BLUETOOTH:
            i2wType = I2WConstants.NETWORK_TYPE_BLUETOOTH;
            break;
        case ConnectivityManager.TYPE_DUMMY:
            i2wType = I2WConstants.NETWORK_TYPE_DUMMY;
            break;
        case ConnectivityManager.TYPE_ETHERNET:
            i2wType = I2WConstants.NETWORK_TYPE_ETHERNET;
            break;
        default:
            i2wType = I2WConstants.NETWORK_TYPE_NONE;
        }
        return i2wType;
    }

    public static void closeKeyboard(Context ctx, EditText editText) {

        // Null inputs make this a no-op rather than throw.
        if (ctx == null || editText == null) {
            return;
        }

        final InputMethodManager inputManager =
                (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that holds the field; flag 0 adds no extra hide
        // conditions.
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
