/*
 * Relays system broadcasts and a self-scheduled gathering broadcast to registered observers. init
 * stores the context and builds one Receiver, which registers for package add/remove, screen
 * on/off, connectivity change and the gather action, then arms the first gathering alarm. A gather
 * broadcast re-arms the alarm one interval ahead and records the time in DBManager before the
 * broadcast goes unchanged to the observers. fini undoes init and empties the observer list.
 */
package com.torrobex.sdk.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.I2WConstants;
import com.torrobex.sdk.utility.L;

import java.util.ArrayList;

public class MessageCenter {
	public static interface IMessageObserver {
		public void onMessage(Intent intent);
	}

	/**
	 * One receiver object is registered under four separate filters, so a single instance handles
	 * every watched broadcast and one unregister call removes all of them.
	 */
	class Receiver extends BroadcastReceiver {
		private Context mContext = null;

		public Receiver(Context context) {
			mContext = context;

			if (I2WConfig.DEBUG_MODE) {
				L.d("Receiver init !!");
			}
			// package changed
			IntentFilter packageIntentFilter = new IntentFilter();
			packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			packageIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package broadcasts carry a package: URI, so the filter needs this scheme or it would
			// not match them.
			packageIntentFilter.addDataScheme("package");
			mContext.registerReceiver(this, packageIntentFilter);

			// screen on/off
			IntentFilter screenIntentFilter = new IntentFilter();
			screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			mContext.registerReceiver(this, screenIntentFilter);

			// gather intent
			IntentFilter gatherIntentFilter = new IntentFilter();
			gatherIntentFilter.addAction(I2WConstants.ACTION_GATHER_INFO);
			mContext.registerReceiver(this, gatherIntentFilter);

			// network intent
			IntentFilter networkfilters = new IntentFilter();
			networkfilters
					.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(this, networkfilters);

			// Relies on the outer mContext, which init sets before constructing the receiver;
			// arming after registration means the gather filter is already in place when the alarm
			// fires.
			scheduleGatheringIntent(true);
		}

		public void close() {
			if (mContext != null) {
				mContext.unregisterReceiver(this);
			}
		}

		public void onReceive(Context context, Intent intent) {
			try {
				// Only the gather action re-arms the alarm; every action, gather included, is
				// still forwarded to observers.
				if (intent.getAction().equals(I2WConstants.ACTION_GATHER_INFO)) {
					scheduleGatheringIntent(false);
				}
				broadcastMessage(intent);
			} catch (IllegalStateException e) {
				L.e("[MessageCenter] IllegalStateException at onReceive : %s",
						e, e.toString());
			} catch (Exception e) {
				L.e("[MessageCenter] Exception at onReceive : %s", e,
						e.toString());
			}
		}
	}

	private Receiver mReceiver;
	private ArrayList<IMessageObserver> mObservers = new ArrayList<IMessageObserver>();
	private Context mContext;

	public MessageCenter() {
	}

	public void init(Context context) {
		mContext = context;
		mReceiver = new Receiver(mContext);
	}

	public void fini() {
		if (mReceiver != null) {
			mReceiver.close();
			mReceiver = null;
		}
		if (mObservers != null) {
			mObservers.clear();
		}

		mContext = null;
	}

	public void registerObserver(IMessageObserver observer) {
		// Duplicate registrations are ignored, so an observer is called once per broadcast.
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void unregisterObserver(IMessageObserver observer) {
		mObservers.remove(observer);
	}

	private void broadcastMessage(Intent intent) {
		try {
			// A throw from any observer ends the loop, so observers later in the list miss that
			// broadcast.
			for (IMessageObserver observer : mObservers) {
				if (observer != null) {
					observer.onMessage(intent);
				}
			}
		} catch (IllegalStateException e) {
			L.e("[MessageCenter] Exception at broadcastMessage : %s", e,
					e.toString());
		} catch (Exception e) {
			L.e("[MessageCenter] Exception at broadcastMessage : %s", e,
					e.toString());
		}
	}

	private void scheduleGatheringIntent(boolean isInit) {
		try {
			AlarmManager alarmManager = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			DBManager db = DBManager.getInstance();
			Intent gatherIntent = new Intent(I2WConstants.ACTION_GATHER_INFO);
			// Request code 0 and an identical intent yield the same PendingIntent each time, so
			// every set call replaces the alarm armed before rather than adding another.
			PendingIntent gatherPIntent = PendingIntent.getBroadcast(mContext,
					0, gatherIntent, 0);
			long now = System.currentTimeMillis();

			if (isInit) {
				// The stored interval times 1000 gives milliseconds. Taking the minimum with now
				// keeps the first alarm at or before the present: a last gather 10 minutes ago
				// with interval 3600 gives an expected time 50 minutes ahead, so min picks now and
				// the alarm fires at once.
				long expectedGatheringTime = db.getPlatformGatherTime()
						+ (db.getPlatformGatherInterval() * 1000);
				alarmManager.set(AlarmManager.RTC, Math.min(now,
						expectedGatheringTime), gatherPIntent);
			} else {
				db.setPlatformGatherTime(now);
				alarmManager.set(AlarmManager.RTC,
						now + (db.getPlatformGatherInterval() * 1000),
						gatherPIntent);
			}
		} catch (Exception e) {
			L.e("[MessageCenter] Exception at scheduling gathering intent : %s",
					e, e.toString());
		}
	}
}
