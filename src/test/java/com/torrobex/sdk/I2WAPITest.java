/*
 * Drives the public I2WAPI entry points against the test back end (stub) and checks what arrives
 * there: the first registration, tracked events with their fields, an event held in the database
 * while the back end is down, and the reward wall opened by startAd. Each test first calls
 * startEngine, then polls with waitFor, because delivery happens off the test thread.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class I2WAPITest extends SdkTestBase {

	/**
	 * Polls until the stub has received an event with this name.
	 */
	private void waitForEvent(final String name) {
		waitFor("event " + name, new Callable<Boolean>() {
			public Boolean call() {
				return event(name) != null;
			}
		});
	}

	@Test
	public void firstStartRegistersTheDevice() {
		startEngine();
		// Takes the newest registration, since the stub keeps every registration it has been sent.
		JSONObject reg = stub.getRegistrations().get(stub.getRegistrations().size() - 1);
		assertEquals("demo-app", reg.optString("aid"));
		assertEquals(I2WConstants.OS_TYPE_ANDROID, reg.optString("ot"));
		assertTrue(stub.getPoints(uid()) > 0);
	}

	@Test
	public void trackEventReachesTheBackEndWithItsFields() throws Exception {
		startEngine();
		I2WAPI.getInstance().trackEvent("level-up", new JSONObject().put("level", 3));
		waitForEvent("level-up");
		JSONObject e = event("level-up");
		assertEquals(3, e.getJSONObject("prop").getInt("level"));
		assertEquals(app.getPackageName(), e.getString("pkg"));
		assertEquals("demo-app", e.getString("aid"));
		// vc is the host app's version code as the test application declares it.
		assertEquals(1, e.getInt("vc"));
		assertTrue(e.getLong("time") > 0);
	}

	@Test
	public void eventTrackedWhileBackEndIsDownArrivesLater() throws Exception {
		startEngine();
		stub.setAvailable(false);
		I2WAPI.getInstance().trackEvent("offline-event");
		// While the stub is unavailable, the event is expected to land in the local database
		// instead.
		waitFor("stored event", new Callable<Boolean>() {
			public Boolean call() {
				return com.torrobex.sdk.manager.DBManager.getInstance().getStoredEvent() != null;
			}
		});
		// Gives a send attempt time to run, so that the null check below shows the event was
		// really withheld and not merely slow.
		Thread.sleep(300);
		assertTrue(event("offline-event") == null);
		stub.setAvailable(true);
		// A connectivity broadcast prompts the engine to resend what it stored.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForEvent("offline-event");
	}

	@Test
	public void startAdOpensTheWallAndClosingCallsOnDone() {
		startEngine();
		// A one-element array lets the anonymous handler set a flag that the test thread can read.
		final boolean[] done = { false };
		I2WAPI.getInstance().startAd(new I2WAPI.OnAdFinishHandler() {
			public void onDone() {
				done[0] = true;
			}
		});
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(I2WAdActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric does not launch the started intent itself, so the test builds the wall from
		// that intent.
		ActivityController<I2WAdActivity> wall = Robolectric.buildActivity(I2WAdActivity.class, started).setup();
		wall.get().onBackPressed();
		waitFor("onDone", new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		assertTrue(wall.get().isFinishing());
	}
}
