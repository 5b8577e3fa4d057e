/*
 * Tests the engine's background work. The first gather writes the member info, first ad and server
 * time diff files and loads the pending rewards. Queued campaigns become campaign data whose
 * images sit under the root path. Theme assets are not refetched within the guard time, a new
 * pending reward reaches an open wall, an expired campaign is dropped, and the database helper can
 * be reset. Most tests start the engine and poll the stub or the data manager, because the work
 * runs off the test thread.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torrobex.sdk.manager.CampaignManager;
import com.torrobex.sdk.manager.DBManager;
import com.torrobex.sdk.manager.DataManager;
import com.torrobex.sdk.manager.FileManager;
import com.torrobex.sdk.utility.SystemTool;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class I2WService2Test extends SdkTestBase {

	private final FileManager fm = FileManager.getInstance();

	@Test
	public void memberInfoAndPendingRewardsReachTheAppSide() throws Exception {
		startEngine();
		waitFor("profile", new Callable<Boolean>() {
			public Boolean call() {
				// The stub's member starts with 500 points and 2 pending rewards.
				return DataManager.getInstance().getPoints() == 500 && DataManager.getInstance().getUnclaimCount() == 2;
			}
		});
		JSONObject member = new JSONObject(fm.getData(fm.getValidMemberInfoAbsPath()));
		assertEquals("demo@example.com", member.getJSONArray("emails").getString(0));
		assertEquals(101, new JSONObject(fm.getData(fm.getFirstAdAbsPath())).getInt("campid"));
		// Only the file's presence is checked, not its value.
		assertNotNull(fm.getData(fm.getServerDiffTImeAbsPath()));
		assertEquals(90, DataManager.getInstance().getUnclaimPoints());
		// the engine's database stays in the app's own storage, not on shared storage
		assertTrue(new File(app.getFilesDir(), "ddad/I2WAPI.db").exists());
		assertFalse(new File(SystemTool.getRootPath() + "I2WAPI.db").exists());
	}

	@Test
	public void resetDatabaseForgetsTheRegistrationAndVersion() {
		// Uses the database helper directly, without the engine; checkUpgrade runs before the
		// writes.
		I2WDBHelper db = new I2WDBHelper(app);
		db.checkUpgrade();
		db.setPlatformRegisted(true);
		// Gives a registered flag and a version, so that reset has something to clear.
		db.setVersion(20010012, "2.1.12");
		db.reset();
		assertEquals(0, db.getPlatformRegisted());
		// After reset, the flag reads 0 and the version code reads 1.
		assertEquals(1, db.getVersionCode());
	}

	@Test
	public void queuedCampaignsEndAsCampaignDataWithCreatives() throws Exception {
		startEngine();
		JSONArray campaigns = waitForCampaignData(4);
		assertEquals(4, campaigns.length());
		for (int i = 0; i < campaigns.length(); i++) {
			String image = campaigns.getJSONObject(i).getString("image");
			// The creative is stored under its URL's last path segment; an image at a/b/c.png is
			// expected at campaigns/c.png.
			assertTrue(image, new File(SystemTool.getRootPath() + "campaigns/" + image.substring(image.lastIndexOf('/') + 1)).exists());
		}

		// an impression sends the campaign behind the unseen ones
		int first = campaigns.getJSONObject(0).getInt("campid");
		I2WAPI.getInstance().trackEvent("ad-impression", new JSONObject().put("campid", first));
		JSONArray after = waitForCampaignData(4);
		// After the impression, the first campaign is no longer at the front.
		assertTrue(after.getJSONObject(0).getInt("campid") != first);
	}

	@Test
	public void themeAssetsAreFetchedOnceWithinTheGuardTime() {
		startEngine();
		waitFor("ASSETS_OK", new Callable<Boolean>() {
			public Boolean call() {
				return fm.getData(fm.getAssetsOKAbsPath()) != null;
			}
		});
		assertTrue(new File(fm.getAssetsAbsPath() + "/header_ddad_logo.png").exists());
		// The request counts are taken before the second gather, so that only later calls are
		// compared.
		final int memberCalls = stub.requestCount("/api/2/GetMemberInfo");
		final int assetCalls = stub.requestCount("/api/Assets");
		app.sendBroadcast(new Intent(I2WConstants.ACTION_GATHER_INFO));
		waitFor("second gather", new Callable<Boolean>() {
			public Boolean call() {
				return stub.requestCount("/api/2/GetMemberInfo") > memberCalls;
			}
		});
		// The second gather ran, yet no further assets request was made.
		assertEquals(assetCalls, stub.requestCount("/api/Assets"));
	}

	@Test
	public void newPendingRewardReachesAnOpenWallAsANotice() {
		startEngine();
		waitFor("unclaims", new Callable<Boolean>() {
			public Boolean call() {
				return DataManager.getInstance().getUnclaimCount() == 2;
			}
		});
		// A wall built without an intent must still show the notice.
		final I2WAdActivity wall = Robolectric.buildActivity(I2WAdActivity.class).setup().get();
		// Adds a third pending reward of 30 points for campaign 105, which the next gather picks
		// up.
		stub.addUnclaim(uid(), 105, 30);
		app.sendBroadcast(new Intent(I2WConstants.ACTION_GATHER_INFO));
		waitFor("notice", new Callable<Boolean>() {
			public Boolean call() {
				return findText(wall.getWindow().getDecorView(), "You earned 30 points") != null;
			}
		});
		// 3 = the first 2 pending rewards plus the new one.
		assertEquals(3, DataManager.getInstance().getUnclaimCount());
	}

	@Test
	public void expiredCampaignIsDropped() throws Exception {
		// The database is set up before the engine starts, so the expired row exists at startup.
		DBManager.getInstance().init(app);
		// endTime is 60 seconds in the past, in seconds.
		JSONObject expired = new JSONObject().put("campid", 999).put("type", "WEB_REDIRECT").put("package", "")
				.put("endTime", System.currentTimeMillis() / 1000 - 60);
		DBManager.getInstance().addCampaign(999, 0, 1, expired.toString());
		startEngine();
		// The engine must report campaign 999 as dropped and remove it from the database.
		assertTrue(CampaignManager.getInstance().getDroppedCampaign().contains(999));
		assertFalse(DBManager.getInstance().checkCampaignExist(999));
	}
}
