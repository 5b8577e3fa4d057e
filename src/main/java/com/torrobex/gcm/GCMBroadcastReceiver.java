/*
 * Copies every received broadcast, keeping its action and extras, retargets the copy at
 * I2WGCMService and starts that service with it.
 */
package com.torrobex.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrobex.sdk.I2WGCMService;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClass(context, I2WGCMService.class);
		context.startService(serviceIntent);
	}
}
