package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torrobex.gcm.GCMBroadcastReceiver;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class I2WGCMServiceTest extends SdkTestBase {

	/** Delivers an intent as GCM does: to the declared receiver, which hands it to I2WGCMService. */
	private void deliver(Intent gcmIntent) {
		new GCMBroadcastReceiver().onReceive(app, gcmIntent);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(I2WGCMService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(I2WGCMService.class, started).create().startCommand(0, 1);
	}

	private void waitForRegistrationCount(final int count) {
		waitFor("registration", new Callable<Boolean>() {
			public Boolean call() {
				return stub.getRegistrations().size() >= count;
			}
		});
	}

	private String lastPushID() {
		JSONObject reg = stub.getRegistrations().get(stub.getRegistrations().size() - 1);
		return reg.optString("pid");
	}

	@Test
	public void registrationIdFromGCMReachesTheBackEnd() {
		startEngine();
		I2WAPI.getInstance().registerGCM("");
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals("123456789012", request.getStringExtra("sender"));

		int before = stub.getRegistrations().size();
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		waitForRegistrationCount(before + 1);
		assertEquals("reg-42", lastPushID());
		assertEquals(uid(), stub.getRegistrations().get(before).optString("uid"));
	}

	@Test
	public void unregistrationClearsThePushID() {
		startEngine();
		int before = stub.getRegistrations().size();
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-7"));
		waitForRegistrationCount(before + 1);
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.torrobex.sdk"));
		waitForRegistrationCount(before + 2);
		assertEquals("", lastPushID());
	}

	@Test
	public void errorDoesNotRegister() throws Exception {
		startEngine();
		int before = stub.getRegistrations().size();
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		I2WAPI.getInstance().trackEvent("after-error");
		waitFor("later event", new Callable<Boolean>() {
			public Boolean call() {
				return stub.getEvents().size() > 0 && stub.getEvents().get(stub.getEvents().size() - 1).optString("name").equals("after-error");
			}
		});
		assertEquals(before, stub.getRegistrations().size());
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheWall() {
		startEngine();
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Bonus").putExtra("message", "Double points today"));
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("notification", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(100) != null;
			}
		});
		PendingIntent tap = shadowOf(nm).getNotification(100).contentIntent;
		assertEquals(I2WAdActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
		assertEquals("Bonus", shadowOf(shadowOf(nm).getNotification(100)).getContentTitle().toString());
	}
}
