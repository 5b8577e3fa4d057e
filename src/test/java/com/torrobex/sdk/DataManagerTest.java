/*
 * Tests the data manager's local stores through its public calls. Pending rewards and the points
 * history are seeded with times in seconds relative to now, so that one entry falls outside the
 * three-day window and one inside it. The member-profile test goes through the running engine and
 * then reads back both the preferences and the shared root path. Each test calls init with the
 * test application before it uses the singleton.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrobex.sdk.manager.DataManager;
import com.torrobex.sdk.manager.FileManager;
import com.torrobex.sdk.manager.PrefManager;
import com.torrobex.sdk.utility.SystemTool;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DataManagerTest extends SdkTestBase {

	/**
	 * Seconds in a day. Times here are seconds (millis / 1000), so 4 * DAY = 345600 puts a record
	 * four days back.
	 */
	private static final long DAY = 86400;

	/**
	 * Builds one pending reward as the JSON the valid-unclaims file holds, with only the source
	 * and completion time varying.
	 */
	private JSONObject unclaim(String source, long completionTime) throws Exception {
		return new JSONObject().put("source", source).put("campid", 102).put("icon", "http://127.0.0.1/i.png")
				.put("rewardText", "r").put("notifyText", "n").put("completionTime", completionTime).put("rewardPoints", 10);
	}

	@Test
	public void pendingRewardsOlderThanThreeDaysAreDropped() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		FileManager fm = FileManager.getInstance();
		// The file is written before init and syncProfiles, so that the sync reads these two
		// entries from disk.
		fm.saveData(fm.getValidUnclaimsAbsPath(), new JSONArray().put(unclaim("old", now - 4 * DAY))
				.put(unclaim("fresh", now - 60)).toString());
		DataManager dm = DataManager.getInstance();
		dm.init(app);
		dm.syncProfiles();
		assertEquals(1, dm.getUnclaimCount());
		assertEquals("fresh", dm.getUnclaim(0).getSource());
		// The expiry text must mention the three-day keep, the same window that dropped the "old"
		// entry.
		assertTrue(dm.getLastUnclaimedRecordExpiredDayString().contains("保留 3 天"));
	}

	@Test
	public void pointsRecordsOlderThanThreeDaysAreDropped() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		JSONArray items = new JSONArray();
		for (long time : new long[] { now - 4 * DAY, now - 60 }) {
			// The record id is the time mod 1000, so the two records differ: the times are 345540
			// seconds apart, which is not a multiple of 1000.
			items.put(new JSONObject().put("memberid", "m").put("recordid", (int) (time % 1000)).put("type", "REWARD")
					.put("time", time).put("points", 10).put("title", "t").put("icon", "i"));
		}
		DataManager dm = DataManager.getInstance();
		dm.init(app);
		dm.updateMyPoints(new JSONObject().put("count", 2).put("items", items).toString());
		assertEquals(1, dm.getMyPoints().size());
		// Only the record from 60 seconds ago survives the update.
		assertEquals(now - 60, dm.getMyPoints().get(0).getTime());
	}

	@Test
	public void memberProfileGoesThroughTheServiceAndIsKept() {
		startEngine();
		DataManager.getInstance().setMemberProfile("m-9", "player@example.com", "tok", 640);
		final PrefManager pm = PrefManager.getInstance();
		// The profile is applied asynchronously, so the test polls until the member id shows in
		// the preferences before it checks the other fields.
		waitFor("profile", new Callable<Boolean>() {
			public Boolean call() {
				return "m-9".equals(pm.getMemberID());
			}
		});
		assertEquals("player@example.com", pm.getEmail());
		assertEquals(640, pm.getPoints());
		assertEquals(640, DataManager.getInstance().getPoints());
		// the member id and token stay in the app's private preferences, not on shared storage
		assertEquals("tok", pm.getToken());
		assertFalse(new File(SystemTool.getRootPath() + "data/TOKEN").exists());
		assertFalse(new File(SystemTool.getRootPath() + "data/MEMBERID").exists());
	}
}
