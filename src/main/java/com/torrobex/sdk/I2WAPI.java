/*
 * A process-wide singleton through which the host app reaches the SDK's background service. It
 * queues tracking messages as JSON strings and sends them over an I2WClient connection, relays
 * profile and unclaim broadcasts into DataManager, asks for GCM registration, shows push
 * notifications and starts the ad activity. init must run first, since it sets up the managers,
 * stores the application context and starts the client on the main thread. Messages sent before
 * the client connects wait in mPendingMessages. Both sendMessage and the onConnected callback
 * drain that queue through flushMessages, under the instance lock.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torrobex.sdk.manager.DataManager;
import com.torrobex.sdk.manager.NotificationHelper;
import com.torrobex.sdk.manager.PrefManager;
import com.torrobex.sdk.manager.PropertyManager;
import com.torrobex.sdk.model.UnclaimedRecord;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.StringTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class I2WAPI {

	public interface OnAdFinishHandler {
		void onDone();
	}

	/**
	 * Created lazily in getInstance, which is synchronized so two threads cannot build two
	 * instances.
	 */
	private static I2WAPI mInstance = null;

	private Context mContext = null;
	/**
	 * Holds the context exactly as given to init, which may be an Activity; startAd launches from
	 * it, so it needs the new-task flag only when this is not an Activity.
	 */
	private Context mStartContext = null;
	private I2WClient mClient = null;
	private boolean mConnected = false;
	/**
	 * Serialized envelopes awaiting delivery, oldest at index 0; read and changed only while
	 * holding this instance's lock.
	 */
	private final ArrayList<String> mPendingMessages = new ArrayList<String>();
	private OnAdFinishHandler mAdFinishHandler = null;

	public static synchronized I2WAPI getInstance() {
		if (mInstance == null) {
			mInstance = new I2WAPI();
		}
		return mInstance;
	}

	private I2WAPI() {
	}

	/**
	 * The managers are set up, profiles synced and mStartContext replaced on every call. Only the
	 * first call sets mContext and starts the client; later calls return at the synchronized
	 * check.
	 */
	public void init(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		mStartContext = ctx;
		PropertyManager.getInstance().init(appCtx);
		PrefManager.getInstance().init(appCtx);
		DataManager.getInstance().init(appCtx);
		DataManager.getInstance().syncProfiles();

		synchronized (this) {
			if (mContext != null) {
				return;
			}
			mContext = appCtx;
		}

		// I2WClient's handler needs the main looper
		if (Looper.myLooper() == Looper.getMainLooper()) {
			startClient();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					startClient();
				}
			});
		}
	}

	/**
	 * Listens for the two update broadcasts that the service sends, then builds the client, whose
	 * state callbacks set mConnected and start the client's service.
	 */
	private void startClient() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(I2WConstants.ACTION_PROFILE_UPDATE);
		filter.addAction(I2WConstants.ACTION_UNCLAIM_UPDATE);
		mContext.registerReceiver(mServiceReceiver, filter);

		mClient = new I2WClient(mContext, new I2WClient.I2WMessageHandler() {
			@Override
			public void onMessageReply(Message msg) {
			}
		}, new I2WClient.I2WClientStateHandler() {
			@Override
			public void onConnected() {
				// mConnected is written under the same lock that flushMessages reads it under.
				// Flushing right after connecting delivers anything that was queued while offline.
				synchronized (I2WAPI.this) {
					mConnected = true;
				}
				flushMessages();
			}

			@Override
			public void onDisconnected() {
				synchronized (I2WAPI.this) {
					mConnected = false;
				}
			}
		});
		mClient.startService();
	}

	private final BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DataManager dm = DataManager.getInstance();
			try {
				// The filter admits only two actions, so any intent that is not a profile update
				// is handled as an unclaim update.
				if (I2WConstants.ACTION_PROFILE_UPDATE.equals(intent.getAction())) {
					dm.syncProfiles();
					String profile = intent.getStringExtra("profile");
					if (profile != null) {
						dm.updateProfile(new JSONObject(profile));
					}
				} else {
					dm.updateUnclaims();
					String added = intent.getStringExtra("added");
					// A missing added extra parses as an empty array, so no record is re-added.
					JSONArray sources = new JSONArray(added == null ? "[]" : added);
					// For each source in added, scans the records DataManager holds after
					// updateUnclaims and passes each record whose source matches to addUnclaim.
					for (int i = 0; i < sources.length(); i++) {
						for (int j = 0; j < dm.getUnclaimCount(); j++) {
							UnclaimedRecord ur = dm.getUnclaim(j);
							if (ur.getSource().equals(sources.getString(i))) {
								dm.addUnclaim(ur);
							}
						}
					}
				}
			} catch (Exception e) {
				L.e("[I2WAPI] Exception at receiving %s : %s", intent.getAction(), e.toString());
			}
		}
	};

	/**
	 * Sends one message per lock hold, oldest first. It stops when disconnected, when the queue is
	 * empty, or when the client refuses a message; a refused message stays at the head and is
	 * retried on the next flush.
	 */
	private void flushMessages() {
		while (true) {
			String msg;
			synchronized (this) {
				if (!mConnected || mPendingMessages.isEmpty()) {
					return;
				}
				msg = mPendingMessages.get(0);
				if (!mClient.sendMessage(msg)) {
					return;
				}
				mPendingMessages.remove(0);
			}
		}
	}

	/**
	 * Wraps name and param into one envelope and queues it before flushing, so messages keep their
	 * order even when nothing can be sent yet.
	 */
	private void sendMessage(String name, JSONObject param) {
		try {
			JSONObject msg = new JSONObject();
			msg.put(I2WConstants.SDK_MSG_NAME, name);
			msg.put(I2WConstants.SDK_MSG_PARAM, param);
			synchronized (this) {
				mPendingMessages.add(msg.toString());
			}
			flushMessages();
		} catch (Exception e) {
			L.e("[I2WAPI] Exception at sending message %s : %s", name, e.toString());
		}
	}

	public void trackEvent(String name) {
		trackEvent(name, new JSONObject());
	}

	/**
	 * Builds the event from the name, the current time in ms and the properties, with null props
	 * becoming an empty object. Package, app ID and version fields are added only once init has
	 * set mContext.
	 */
	public void trackEvent(String name, JSONObject props) {
		try {
			JSONObject event = new JSONObject();
			event.put(I2WConstants.TRACK_EVENT_NAME, name);
			event.put(I2WConstants.TRACK_EVENT_TIME, System.currentTimeMillis());
			event.put(I2WConstants.TRACK_EVENT_PROPERTIES, props == null ? new JSONObject() : props);
			if (mContext != null) {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				event.put(I2WConstants.TRACK_EVENT_PKGNAME, mContext.getPackageName());
				event.put(I2WConstants.TRACK_EVENT_AID, PropertyManager.getInstance().getAppID());
				event.put(I2WConstants.TRACK_EVENT_VCODE, pi.versionCode);
				event.put(I2WConstants.TRACK_EVENT_VNAME, pi.versionName);
			}
			sendMessage(name, event);
		} catch (Exception e) {
			L.e("[I2WAPI] Exception at trackEvent %s : %s", name, e.toString());
		}
	}

	public void trackPushID(String pushID) {
		try {
			JSONObject param = new JSONObject();
			param.put(I2WConstants.REGISTER_APP_PUSH_ID, pushID);
			// Names starting with $ are handled on the device by the service's handleLocalEvent
			// instead of being stored and uploaded.
			sendMessage("$push_id", param);
		} catch (Exception e) {
			L.e("[I2WAPI] Exception at trackPushID : %s", e.toString());
		}
	}

	/**
	 * The sender falls back in order: the argument, then PropertyManager's push ID, then
	 * I2WConfig.GCM_SENDER_ID, with null or empty counting as absent. Uses mContext, so init must
	 * have run.
	 */
	public void registerGCM(String senderId) {
		String sender = senderId;
		if (StringTool.isNullEmpty(sender)) {
			sender = PropertyManager.getInstance().getPushID();
		}
		if (StringTool.isNullEmpty(sender)) {
			sender = I2WConfig.GCM_SENDER_ID;
		}
		try {
			Intent it = new Intent("com.google.android.c2dm.intent.REGISTER");
			it.setPackage("com.google.android.gsf");
			// The app extra carries a PendingIntent created from this app's context, sent along
			// with the sender ID.
			it.putExtra("app", PendingIntent.getBroadcast(mContext, 0, new Intent(), 0));
			it.putExtra("sender", sender);
			mContext.startService(it);
		} catch (Exception e) {
			L.e("[I2WAPI] Exception at registerGCM : %s", e.toString());
		}
	}

	public void trackGCMMessage(Intent intent) {
		// Tapping the notification opens I2WAdActivity in a new task; the title and message come
		// from the push intent's extras.
		Intent it = new Intent(mContext, I2WAdActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationHelper.notify(mContext, intent.getStringExtra("title"), intent.getStringExtra("message"),
				true, true, true, PendingIntent.getActivity(mContext, 0, it, 0));
	}

	public void setDebug(boolean debug) {
		// Debug switches logging to verbose; otherwise logging is turned off.
		I2WConfig.LOGGER_LEVEL = debug ? I2WConfig.Level.V : I2WConfig.Level.NONE;
	}

	public String getSDKVersion() {
		return StringTool.convertToVersionName(I2WSDKVersion.VERSION);
	}

	/**
	 * Stores the handler for closeAd, then starts the ad activity from the context given to init.
	 */
	public void startAd(OnAdFinishHandler handler) {
		mAdFinishHandler = handler;
		Context ctx = mStartContext;
		Intent it = new Intent(ctx, I2WAdActivity.class);
		if (!(ctx instanceof Activity)) {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(it);
	}

	/**
	 * Clears the handler before calling it, so a second closeAd after one startAd calls nothing.
	 */
	public void closeAd() {
		OnAdFinishHandler handler = mAdFinishHandler;
		mAdFinishHandler = null;
		if (handler != null) {
			handler.onDone();
		}
	}
}
