/*
 * Builds and posts one notification that uses the app's icon, the given texts and tap intent,
 * optionally with default sound and vibration.
 */
package com.torrobex.sdk.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {
	public static void notify(Context context, String title, String text,
			boolean autoCancel, boolean useDefaultSound,
			boolean useDefaultVibrate, PendingIntent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);

		// set basic info
 		builder.setSmallIcon(context.getApplicationInfo().icon);
 		builder.setContentTitle(title);
 		builder.setContentText(text);
		builder.setAutoCancel(autoCancel);

		// check sound & vibration
		if (useDefaultSound || useDefaultVibrate) {
			// Defaults is a bit mask; the requested flags are OR-ed together, and when neither is
			// requested setDefaults is skipped entirely.
			int defaults = 0;
			if (useDefaultSound) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (useDefaultVibrate) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			builder.setDefaults(defaults);
		}

		// show notification
		builder.setContentIntent(intent).build();

		NotificationManager notifyMan = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 100 means each call replaces the notification posted before rather than
		// adding a new one.
		notifyMan.notify(100, builder.build());
	}
}
