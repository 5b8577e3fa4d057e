/*
 * Turns GCM broadcasts delivered to an IntentService into abstract callbacks that a subclass
 * implements. The IntentService runs onHandleIntent on its worker thread once for each queued
 * intent, and that method sorts intents by action. Registration callbacks go to
 * handleRegistration, incoming messages go to handleMessage, and any other action is logged and
 * dropped. handleRegistration picks a single outcome from the extras in a fixed priority.
 * handleMessage sends deleted-messages notices to onDeletedMessages and passes everything else to
 * onMessage.
 */
package com.torrobex.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

	private static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String EXTRA_ERROR = "error";
	private static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	private static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	private static final String EXTRA_TOTAL_DELETED = "total_deleted";

	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	/**
	 * The prefix uses getClass(), so each log line carries the concrete subclass name rather than
	 * this base class.
	 */
	private final GCMLogger mLogger = new GCMLogger("GCMBaseIntentService", "[" + getClass().getName() + "]: ");

	/**
	 * The worker thread is named from the sender IDs joined with commas: ("a", "b") gives
	 * "GCMIntentService-a,b", and no IDs gives "GCMIntentService-".
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + join(senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/**
	 * Does nothing by default; a subclass overrides it to react to the count of messages the
	 * server dropped.
	 */
	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Called instead of onError only for SERVICE_NOT_AVAILABLE; the default does nothing beyond
	 * returning true.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Returns at once on a null intent, so getAction is never called on null.
		if (intent == null) {
			return;
		}

		Context context = getApplicationContext();
		String action = intent.getAction();

		if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			handleRegistration(context, intent);
		} else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
			handleMessage(context, intent);
		} else {
			this.mLogger.log(Log.VERBOSE, "Ignoring intent with action %s", action);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
		String error = intent.getStringExtra(EXTRA_ERROR);

		this.mLogger.log(Log.DEBUG, "handleRegistration: registrationId = %s, error = %s, unregistered = %s",
				registrationId, error, unregistered);

		// At most one callback fires per intent. A registration ID wins over an unregistered
		// extra, which wins over an error, and if none of the three is present nothing is called.
		if (registrationId != null) {
			onRegistered(context, registrationId);
		} else if (unregistered != null) {
			// The value of the unregistered extra is what the subclass receives as its
			// registrationId argument.
			onUnregistered(context, unregistered);
		} else if (error != null) {
			// SERVICE_NOT_AVAILABLE is treated as recoverable; every other error string reaches
			// onError.
			if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				onRecoverableError(context, error);
			} else {
				onError(context, error);
			}
		}
	}

	private void handleMessage(Context context, Intent intent) {
		String messageType = intent.getStringExtra(EXTRA_SPECIAL_MESSAGE);
		String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);

		// A notice counts as deleted-messages only when message_type equals deleted_messages and
		// total_deleted is present. For example, total "5" calls onDeletedMessages(context, 5) and
		// returns without calling onMessage.
		if (VALUE_DELETED_MESSAGES.equals(messageType) && total != null) {
			try {
				int deleted = Integer.parseInt(total);
				this.mLogger.log(Log.VERBOSE, "Received notification for %d deleted messages", deleted);
				onDeletedMessages(context, deleted);
				return;
			} catch (NumberFormatException e) {
				// A non-numeric total is logged, and the intent then falls through to onMessage
				// like an ordinary message.
				this.mLogger.log(Log.ERROR, "GCM returned invalid number of deleted messages (%s)", total);
			}
		}

		onMessage(context, intent);
	}

	/**
	 * Comma-joins the values with no separator before the first, e.g. [x, y, z] gives "x,y,z".
	 */
	private static String join(String[] values) {
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				builder.append(',');
			}
			builder.append(values[i]);
		}

		return builder.toString();
	}
}
