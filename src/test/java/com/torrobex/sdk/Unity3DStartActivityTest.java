/*
 * Runs a Unity game's launcher activity on a Robolectric device with a local test back end and
 * prints its progress. The launcher first starts the wall activity. Once the wall is closed, the
 * launcher finishes, the back end holds this device's oncreate and aff-close events, and the Unity
 * player proxy is started. A second test checks that GetAndroidID returns the ANDROID_ID secure
 * setting.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.fenvinix.lps.AuerAndroidIDActivity;
import com.torrobex.sdk.model.CampaignProfile;
import com.torrobex.sdk.utility.StringTool;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher a Unity game declares, as Android starts it; HostRun prints this run. */
public class Unity3DStartActivityTest extends SdkTestBase {

	@Test
	public void launcherOpensTheWallAndHandsOverToUnityWhenItCloses() throws Exception {
		// The engine service is created and registered for binding before the launcher's setup, so
		// any bind the SDK asks for during create reaches it.
		createService();
		ActivityController<Unity3DStartActivity> launcher = Robolectric.buildActivity(Unity3DStartActivity.class).setup();
		waitForUID();
		Object client = field(I2WAPI.getInstance(), "mClient");
		System.out.println("service version accepted: " + StringTool.convertToVersionName((Integer) field(client, "mServiceVersion")));
		System.out.println("uid issued: " + uid());
		waitForCampaignData(4);

		// Robolectric only records the intents the launcher starts, so the wall is built by hand
		// from the recorded intent.
		Intent wallIntent = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(I2WAdActivity.class.getName(), wallIntent.getComponent().getClassName());
		ActivityController<I2WAdActivity> wall = Robolectric.buildActivity(I2WAdActivity.class, wallIntent).setup();
		for (CampaignProfile cp : (List<CampaignProfile>) field(wall.get(), "mCampaigns")) {
			System.out.println("wall shows campaign " + cp.getID() + " " + cp.getType() + " " + cp.getAppName());
		}

		// Pressing back on the wall is what hands control over to Unity. The wait pumps the main
		// looper until the launcher is finishing and both events have arrived.
		wall.get().onBackPressed();
		waitFor("launcher finished and events sent", new Callable<Boolean>() {
			public Boolean call() {
				return launcher.get().isFinishing() && event("oncreate") != null && event("aff-close") != null;
			}
		});
		for (JSONObject e : stub.getEvents()) {
			System.out.println("back end received event " + e.optString("name") + " " + e.optJSONObject("prop"));
		}
		Intent unity = shadowOf(launcher.get()).getNextStartedActivity();
		System.out.println("after the wall closed: " + unity);
		assertEquals(UnityPlayerProxyActivity.class.getName(), unity.getComponent().getClassName());
		assertTrue(wall.get().isFinishing());
	}

	@Test
	public void getAndroidIDReturnsTheDeviceSetting() {
		// Writes ANDROID_ID into Robolectric's settings store so the expected value is known.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		assertEquals("a1b2c3d4e5f60718", AuerAndroidIDActivity.GetAndroidID(app));
	}
}
