/*
 * Receives push registration, unregistration and message callbacks from the GCM base service and
 * forwards them to the I2WAPI singleton, initialising it with the application context before each
 * call. Deleted-message and error callbacks do nothing beyond logging in debug mode.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.content.Intent;

import com.torrobex.gcm.GCMBaseIntentService;
import com.torrobex.sdk.utility.L;

public class I2WGCMService extends GCMBaseIntentService {

	public I2WGCMService() {
		// Registers under the sender ID taken from I2WConfig.
		super(I2WConfig.GCM_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		if (I2WConfig.DEBUG_MODE) {
			L.v("Device registered: regId = %s", registrationId);
		}

		// Initialise before tracking, since this callback may be the first SDK code to run in the
		// process.
		I2WAPI.getInstance().init(context.getApplicationContext());
		I2WAPI.getInstance().trackPushID(registrationId);

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

		if (I2WConfig.DEBUG_MODE) {
			L.v("Device unregistered");
		}

		I2WAPI.getInstance().init(context.getApplicationContext());
		// Reports an empty string in place of a registration ID.
		I2WAPI.getInstance().trackPushID("");

	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		if (I2WConfig.DEBUG_MODE) {
			L.v("Received message. Extras: %s", intent.getExtras());
		}

		I2WAPI.getInstance().init(context.getApplicationContext());
		I2WAPI.getInstance().trackGCMMessage(intent);

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

		if (I2WConfig.DEBUG_MODE) {
			L.v("Received deleted messages notification");
		}

	}

	@Override
	public void onError(Context context, String errorId) {

		if (I2WConfig.DEBUG_MODE) {
			L.v("Received error: %s", errorId);
		}

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {

		if (I2WConfig.DEBUG_MODE) {
			L.v("Received recoverable error: %s", errorId);
		}

		// Leaves the retry decision to the base class.
		return super.onRecoverableError(context, errorId);
	}

}
