/*
 * Listens for connectivity-change broadcasts and passes the result to registered handlers. The
 * constructor registers the receiver with the given context straight away, so each instance must
 * be closed to unregister it, and close also drops all handlers. On each broadcast it asks
 * ConnectivityManager for the active network and tells every handler whether it is connected and
 * its platform type.
 */
package com.torrobex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torrobex.sdk.utility.L;

import java.util.ArrayList;

public class I2WNetworkMonitor extends BroadcastReceiver {

    public interface I2WNetworkChangeHandler {
        public void onNetworkChanged(Boolean isConnected, int type);
    }

    private Context mContext = null;
    private ArrayList<I2WNetworkChangeHandler> mHandler = new ArrayList<I2WNetworkChangeHandler>();

    public I2WNetworkMonitor(Context ctx) {
        // The stored context, not the broadcast's context, is what onReceive uses to reach
        // ConnectivityManager, and close needs it to unregister.
        mContext = ctx;

        IntentFilter filters = new IntentFilter();
        filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this, filters);
    }

    public void close() {
        mHandler.clear();
        if (mContext != null) {
            mContext.unregisterReceiver(this);
        }
    }

    public void addHandler(I2WNetworkChangeHandler handler) {
        mHandler.add(handler);
    }

    public void removeHandler(I2WNetworkChangeHandler handler) {
        mHandler.remove(handler);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {

        // Stays 0 outside debug mode; it is read only for logging.
        long startTime = 0;

        if (I2WConfig.DEBUG_MODE) {
            startTime = System.currentTimeMillis();
            L.d("Receive broadcast message " + startTime);
        }

        ConnectivityManager connMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        // No active network: handlers get false with type -1.
        if (activeNetwork == null) {
            for (I2WNetworkChangeHandler h : mHandler) {
                h.onNetworkChanged(false, -1);
            }
        } else if (activeNetwork.isConnectedOrConnecting()) {
            for (I2WNetworkChangeHandler h : mHandler) {
                h.onNetworkChanged(true, activeNetwork.getType());
            }
        }

        if (I2WConfig.DEBUG_MODE) {
            L.d("Receive broadcast message done " + startTime + " -"
                    + (startTime - System.currentTimeMillis()));
        }
    }

}
