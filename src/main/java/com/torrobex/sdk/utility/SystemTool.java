package com.torrobex.sdk.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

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
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);

            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    public static String getRootPath() {

        return Environment.getExternalStorageDirectory().getPath() + "/ddad/";
    }

    /**
     * Check if external storage is available for read and writer
     *
     * @return true if external storage is available
     */
    public static boolean isExternalStorageAvailable() {

        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Check if external storage is available for at least read only
     *
     * @return true if external storage is available to read
     */
    public static boolean isExternalStorageReadOnly() {

        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    // Check if it has network connection.
    public static boolean hasNetwork(Context mContext) {

        boolean hasNetwork = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null) {
                hasNetwork = info.isConnectedOrConnecting();
            }
        } catch (Exception e) {
            L.d("Catch exception while calling hasNetwork : %s", (Object) e.toString());
        }

        return hasNetwork;
    }

    public static int networkTypeMapping(int androidType) {

        int i2wType = 0;
        switch (androidType) {
        case 0:
            i2wType = 2;
            break;
        case 1:
            i2wType = 1;
            break;
        case 2:
            i2wType = 3;
            break;
        case 3:
            i2wType = 4;
            break;
        case 4:
            i2wType = 5;
            break;
        case 6:
            i2wType = 6;
            break;
        case 7:
            i2wType = 7;
            break;
        case 8:
            i2wType = 8;
            break;
        case 9:
            i2wType = 9;
            break;
        default:
            i2wType = 0;
        }
        return i2wType;
    }

    public static void closeKeyboard(Context ctx, EditText editText) {

        if (ctx == null || editText == null) {
            return;
        }

        final InputMethodManager inputManager =
                (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
