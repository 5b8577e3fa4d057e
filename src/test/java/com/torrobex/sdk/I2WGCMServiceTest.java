/*
 * Tests the push path. It starts the engine, checks the GCM registration request, and hands
 * REGISTRATION and RECEIVE intents to the receiver, which starts I2WGCMService. The test then runs
 * that service under Robolectric and checks what reaches the stub or the notification manager.
 * Push ids are read back from the stub's registrations and filtered to this device's uid, so
 * earlier tests' devices do not affect the result.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torrobex.gcm.GCMBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class I2WGCMServiceTest extends SdkTestBase {

	/** Delivers an intent as GCM does: to the declared receiver, which hands it to I2WGCMService. */
	private void deliver(Intent gcmIntent) {
		// The receiver only starts the service, so the test takes the started intent and runs the
		// service itself.
		new GCMBroadcastReceiver().onReceive(app, gcmIntent);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(I2WGCMService.class.getName(), started.getComponent().getClassName());
		// Creates the service and delivers one start command with flags 0 and start id 1.
		Robolectric.buildService(I2WGCMService.class, started).create().startCommand(0, 1);
	}

	/** The push ids this device has registered, in order; registrations of other tests' devices are left out. */
	private List<String> pushIDs() {
		List<String> ids = new ArrayList<String>();
		String uid = uid();
		for (JSONObject reg : stub.getRegistrations()) {
			// Registrations without a pid field carry no push id and are skipped.
			if (reg.optString("uid").equals(uid) && reg.has("pid")) {
				ids.add(reg.optString("pid"));
			}
		}
		return ids;
	}

	private void waitForPushIDs(final String... ids) {
		waitFor("registration", new Callable<Boolean>() {
			public Boolean call() {
				// The list must match exactly and in order, so an extra or reordered registration
				// keeps the wait going.
				return pushIDs().equals(Arrays.asList(ids));
			}
		});
	}

	@Test
	public void registrationIdFromGCMReachesTheBackEnd() {
		startEngine();
		I2WAPI.getInstance().registerGCM("");
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		// The sender id must match this value exactly.
		assertEquals("123456789012", request.getStringExtra("sender"));

		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		waitForPushIDs("reg-42");
	}

	@Test
	public void unregistrationClearsThePushID() {
		startEngine();
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-7"));
		waitForPushIDs("reg-7");
		// An unregistration sends an empty push id after the earlier one.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.torrobex.sdk"));
		waitForPushIDs("reg-7", "");
	}

	@Test
	public void errorDoesNotRegister() throws Exception {
		startEngine();
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// The test waits for this later event before it checks that neither error produced a push
		// id.
		I2WAPI.getInstance().trackEvent("after-error");
		waitFor("later event", new Callable<Boolean>() {
			public Boolean call() {
				return event("after-error") != null;
			}
		});
		assertEquals(Arrays.asList(), pushIDs());
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheWall() {
		startEngine();
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Bonus").putExtra("message", "Double points today"));
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("notification", new Callable<Boolean>() {
			public Boolean call() {
				// The notification is posted under id 100.
				return shadowOf(nm).getNotification(100) != null;
			}
		});
		PendingIntent tap = shadowOf(nm).getNotification(100).contentIntent;
		// Tapping the notification must open the reward wall.
		assertEquals(I2WAdActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
		assertEquals("Bonus", shadowOf(shadowOf(nm).getNotification(100)).getContentTitle().toString());
	}
}
