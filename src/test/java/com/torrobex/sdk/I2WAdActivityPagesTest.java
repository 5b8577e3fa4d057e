/*
 * Exercises the reward wall's campaign pages the way a user would. It starts the engine,
 * optionally raises impressions so the wall reorders, opens the wall through startAd, moves the
 * pager to a campaign's page, clicks its views, and then checks the started intents and the
 * campaign events that the stub receives. Every wait goes through until, which advances the main
 * looper's clock and draws the window, so that delayed posts and pager scrolls run. The controller
 * field holds the open wall and is torn down after each test.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.torrobex.sdk.manager.FileManager;
import com.torrobex.sdk.manager.PrefManager;
import com.torrobex.sdk.model.CampaignProfile;
import com.torrobex.sdk.ui.BouncedViewPager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The reward wall's campaign pages, its pager and its close button, driven as a user does. */
public class I2WAdActivityPagesTest extends SdkTestBase {

	private ActivityController<I2WAdActivity> controller;
	private I2WAdActivity wall;
	/** Robolectric draws no frames; drawing here runs the pager's scrolls (computeScroll) as a display's frames do. */
	private final Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));

	@After
	public void closeWall() {
		if (controller != null) {
			// Destroying the wall stops its handlers, so that its posts do not run into the next
			// test.
			controller.pause().stop().destroy();
		}
	}

	/** Starts the engine with the given packages installed and waits for its first gather and the campaigns. */
	private void start(String... packages) {
		for (String name : packages) {
			PackageInfo p = new PackageInfo();
			p.packageName = name;
			// Packages must be installed before startEngine, so that the engine's first gather
			// sees them.
			shadowOf(app.getPackageManager()).installPackage(p);
		}
		startEngine();
		// The file at the assets-OK path appears once the theme assets are fetched, which marks
		// the end of the first gather.
		until("assets", new Callable<Boolean>() {
			public Boolean call() {
				return FileManager.getInstance().getData(FileManager.getInstance().getAssetsOKAbsPath()) != null;
			}
		});
		waitForCampaignData(5);
	}

	/** Raises the views of the given campaigns, so the wall shows the others. */
	private void seen(int... campids) throws Exception {
		for (final int id : campids) {
			// Each impression is awaited one at a time, and only then is the campaign data
			// re-read.
			I2WAPI.getInstance().trackEvent("ad-impression", new JSONObject().put("campid", id));
			waitEvent("ad-impression", id);
		}
		waitForCampaignData(5);
	}

	/** Opens the wall as the program does; touching the pager stops the auto-swipe. */
	private void open(I2WAPI.OnAdFinishHandler handler, boolean touch) {
		I2WAPI.getInstance().startAd(handler);
		controller = Robolectric.buildActivity(I2WAdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		wall = controller.get();
		if (touch) {
			// A down and up on the pager stops the auto-swipe, so that setCurrentItem is not
			// overridden.
			touch(MotionEvent.ACTION_DOWN);
			touch(MotionEvent.ACTION_UP);
		}
	}

	private BouncedViewPager pager() {
		// 1282 is the pager's view id.
		return (BouncedViewPager) wall.findViewById(1282);
	}

	private void touch(int action) {
		long t = SystemClock.uptimeMillis();
		pager().dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	@SuppressWarnings("unchecked")
	private List<CampaignProfile> campaigns() throws Exception {
		return (List<CampaignProfile>) field(wall, "mCampaigns");
	}

	private int position(int campid) throws Exception {
		List<CampaignProfile> cps = campaigns();
		for (int i = 0; i < cps.size(); i++) {
			if (cps.get(i).getID() == campid) {
				// Page 0 of the pager is the home page, so a campaign's page is its list index
				// plus one; the first campaign in mCampaigns is page 1.
				return i + 1;
			}
		}
		// Fails when the campaign is not in the wall's list, for example because it was reordered
		// out of it.
		throw new AssertionError("campaign " + campid + " not on the wall");
	}

	/** Moves the pager to the campaign's page and returns the page once it shows a view of the given type. */
	private View page(int campid, final Class<?> type) throws Exception {
		final int pos = position(campid);
		pager().setCurrentItem(pos);
		final View[] page = { null };
		until("page " + campid, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (Fragment f : wall.getSupportFragmentManager().getFragments()) {
					// The home fragment is skipped, and a page matches only when the fragment's
					// public index field equals the target position and its view already holds a
					// view of the wanted type.
					if (f != null && f.getView() != null && !f.getClass().getSimpleName().equals("AdHomeFragment")
							&& f.getClass().getField("index").getInt(f) == pos && find(f.getView(), type) != null) {
						page[0] = f.getView();
					}
				}
				return page[0] != null;
			}
		});
		return page[0];
	}

	private static View find(View v, Class<?> type) {
		// Depth-first search: the view itself comes first, then each child in order, and the first
		// match wins.
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void click(final View v) {
		// Clicking a view that is not shown fails the test, so every click also checks that the
		// previous step showed this view.
		assertTrue(v + " shown", v != null && v.isShown());
		v.performClick();
		// The always-true condition runs exactly one poll, that is, 100 ms of looper time and one
		// draw, so the click's posted work gets a chance to run.
		until("click", new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	/** Runs the main looper, moving its clock along and drawing the wall as the display would, until the condition holds. */
	private void until(String what, final Callable<Boolean> condition) {
		waitFor(what, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Advancing the main looper by 100 ms per poll lets timed posts such as the
				// auto-swipe and the scroll animation run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (wall != null) {
					wall.getWindow().getDecorView().draw(screen);
				}
				return condition.call();
			}
		});
	}

	private int events(String name, int campid) {
		int n = 0;
		for (JSONObject e : stub.getEvents()) {
			JSONObject prop = e.optJSONObject("prop");
			// An event counts only when its name matches, its uid is this device's and its prop
			// has this campid. optInt returns 0 when the campid is missing, so campid 0 also
			// matches props without one.
			n += e.optString("name").equals(name) && e.optString("uid").equals(uid()) && prop != null
					&& prop.optInt("campid") == campid ? 1 : 0;
		}
		return n;
	}

	private void waitEvent(String name, int campid) {
		waitEvents(name, campid, 1);
	}

	private void waitEvents(final String name, final int campid, final int count) {
		until(count + " " + name + " " + campid, new Callable<Boolean>() {
			public Boolean call() {
				return events(name, campid) >= count;
			}
		});
	}

	private Intent started(String action, String data) {
		// Each call consumes the next started activity, so the checks must follow the order in
		// which the activities were started.
		Intent it = shadowOf(wall).getNextStartedActivity();
		assertTrue("an activity started", it != null);
		assertEquals(action, it.getAction());
		assertEquals(data, it.getDataString());
		return it;
	}

	@Test
	public void appPagesOpenTheStoreAfterTheEngageDialogAndSendTheCampaignEvent() throws Exception {
		start();
		// Raising the views of 105 and 106 pushes them back, so that 101 to 103 show first.
		seen(105, 106);
		open(null, true);
		for (int id = 101; id <= 103; id++) {
			View page = page(id, ImageButton.class);
			click(find(page, ImageButton.class));
			// The view with id 704 appears after the button press, and click asserts that it is
			// shown.
			click(page.findViewById(704));
			// The market link carries the package; for campaign 101, id - 100 = 1 gives
			// com.example.game1.
			started(Intent.ACTION_VIEW, "market://details?id=com.example.game" + (id - 100));
			waitEvent("campaign", id);
		}
	}

	@Test
	public void lineReferralSharesTheReferralLinkThroughLineAndSendsTheCampaignEvent() throws Exception {
		// The LINE app and com.example.game4 are installed, which the referral page for campaign
		// 104 uses.
		start("jp.naver.line.android", "com.example.game4");
		open(null, true);
		View page = page(104, ImageButton.class);
		click(find(page, ImageButton.class));
		click(page.findViewById(704));
		final Intent[] share = { null };
		until("LINE share", new Callable<Boolean>() {
			public Boolean call() {
				share[0] = shadowOf(wall).getNextStartedActivity();
				return share[0] != null;
			}
		});
		assertEquals(Intent.ACTION_SEND, share[0].getAction());
		assertEquals("jp.naver.line.android", share[0].getComponent().getPackageName());
		// The shared text ends with the stub's base URL, /refer/LINE/104/ and this device's uid.
		assertEquals("Play Line Puzzle with me! " + stub.getBaseUrl() + "/refer/LINE/104/" + uid(),
				share[0].getStringExtra(Intent.EXTRA_TEXT));
		waitEvent("campaign", 104);
		// A successful result from the share activity is expected to send a second campaign event
		// for 104.
		shadowOf(wall).receiveResult(share[0], Activity.RESULT_OK, null);
		waitEvents("campaign", 104, 2);
	}

	@Test
	public void webRedirectPageOpensItsUrl() throws Exception {
		start();
		open(null, true);
		click(find(page(105, ImageButton.class), ImageButton.class));
		started(Intent.ACTION_VIEW, stub.getBaseUrl() + "/web/camp/105");
		waitEvent("campaign", 105);
	}

	@Test
	public void ecPageRowsOpenTheirLinks() throws Exception {
		start();
		open(null, true);
		final ListView list = (ListView) find(page(106, ListView.class), ListView.class);
		until("rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 1;
			}
		});
		click(list.getChildAt(0));
		started(Intent.ACTION_VIEW, "http://www.dealsite.example/Taipei_p47295.html");
		click(list.getChildAt(1));
		started(Intent.ACTION_VIEW, stub.getBaseUrl() + "/web/camp/106/install");
	}

	@Test
	public void ddChannelPageFetchesItsChannelAndOpensIt() throws Exception {
		start();
		open(null, true);
		page(2, ImageView.class); // the page asks for a new channel; the wall shows it when next opened
		until("channel fetched", new Callable<Boolean>() {
			public Boolean call() {
				return PrefManager.getInstance().getLastChannel().length() > 0;
			}
		});
		// The wall is closed and reopened, so that it is rebuilt with the channel fetched on the
		// first visit.
		controller.pause().stop().destroy();
		open(null, true);
		click(find(page(2, ImageView.class), ImageView.class));
		started(Intent.ACTION_VIEW, stub.getBaseUrl() + "/web/ddchannel/7");
		waitEvent("campaign", 2);
	}

	@Test
	public void autoSwipeMovesThroughThePagesUntilTouchedAndEachImpressionIsSentOnce() throws Exception {
		start();
		open(null, false);
		until("auto-swipe to page 2", new Callable<Boolean>() {
			public Boolean call() {
				return pager().getCurrentItem() == 2;
			}
		});
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		// Thirty seconds of looper time with no swipe shows that the touch stopped the auto-swipe
		// at page 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(2, pager().getCurrentItem());

		int last = campaigns().size();
		// The pages are visited out of order, from the last page to the first and back, so that
		// revisits happen; each page must still send only one impression.
		for (int i : new int[] { last, 1, last - 1, 3 }) {
			pager().setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// A marker event that the test waits for before it counts the impressions.
		I2WAPI.getInstance().trackEvent("pages-seen", new JSONObject().put("campid", 0));
		waitEvent("pages-seen", 0);
		for (CampaignProfile cp : campaigns()) {
			assertEquals("impressions of " + cp.getID(), 1, events("ad-impression", cp.getID()));
		}
	}
}
