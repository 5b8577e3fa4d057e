/*
 * Tests the reward wall's home states, store, points history, about pages, close button, claiming,
 * and the ringtone redeem flow against the stub. startWithMember waits until the member's points
 * arrive, and open starts the wall through startAd, builds it from the started intent and touches
 * the pager to stop the auto-swipe. Waits here use real time (idle) instead of looper time, and
 * text lookups search the latest showing dialog before the wall itself. Private fields of the wall
 * and the pages are read through the base's field helper.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torrobex.sdk.manager.DataManager;
import com.torrobex.sdk.ui.LayoutManager;
import com.torrobex.sdk.ui.RingtoneDetailPage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class I2WAdActivityTest extends SdkTestBase {

	private ActivityController<I2WAdActivity> controller;
	private I2WAdActivity wall;

	@After
	public void closeWall() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Starts the engine and waits for the member's data. */
	private void startWithMember() {
		startEngine();
		waitFor("member data", new Callable<Boolean>() {
			public Boolean call() {
				return DataManager.getInstance().getPoints() > 0;
			}
		});
	}

	/** Opens the wall as the program does, then the user touches the pager (which stops the auto-swipe). */
	private void open(boolean touch) {
		I2WAPI.getInstance().startAd(null);
		// Only one wall is kept live; the previous one is destroyed before a new one is built.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		controller = Robolectric.buildActivity(I2WAdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		wall = controller.get();
		if (touch) {
			touch(MotionEvent.ACTION_DOWN);
			touch(MotionEvent.ACTION_UP);
		}
		// Waits 600 ms of real time, so that work on background threads and the first posts can
		// finish.
		idle(600);
	}

	private void touch(int action) {
		long t = SystemClock.uptimeMillis();
		wall.findViewById(1282).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	private void idle(long ms) {
		// Polls the wall clock and does not advance the looper clock.
		final long end = System.currentTimeMillis() + ms;
		waitFor("time", new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	/** A shown view whose text contains the given text, in the wall or its latest dialog; null if none. */
	private TextView text(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog is searched only while it is showing, so that a dismissed dialog's text
		// cannot match.
		TextView v = d != null && d.isShowing() ? findText(d.getWindow().getDecorView(), text) : null;
		return v != null ? v : findText(wall.getWindow().getDecorView(), text);
	}

	private TextView waitText(final String text) {
		waitFor("text " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text(text) != null;
			}
		});
		return text(text);
	}

	private boolean shown(int id) {
		View v = wall.findViewById(id);
		// A view at alpha 0 counts as hidden, as do views that are not shown.
		return v != null && v.isShown() && v.getAlpha() > 0f;
	}

	private void click(View v) {
		assertTrue(v + " clickable", v.isShown() && v.isEnabled());
		v.performClick();
		idle(400);
	}

	/** Taps the row or button that shows the given text. */
	private void tap(String text) {
		View v = waitText(text);
		// Walks up from the matched text to its first ancestor that has a click listener, so the
		// text must sit under a clickable view.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		click(v);
	}

	/** The view with the given id in the latest dialog's window. */
	private View inDialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private View lastChild(int id) {
		ViewGroup g = (ViewGroup) wall.findViewById(id);
		return g.getChildAt(g.getChildCount() - 1);
	}

	private void back() {
		wall.onBackPressed();
		idle(400);
	}

	private View claimButton() {
		// The claim button is the first child of view 1017.
		return ((ViewGroup) wall.findViewById(1017)).getChildAt(0);
	}

	@Test
	public void homeShowsPendingRewardsThenWelcomeThenNormalAndClaimingAddsThePoints() {
		startWithMember();
		open(true);
		// The pending notice carries the count and the sum, 2 rewards and 90 points.
		waitText("您尚有 2 筆未領取，共 90 點");
		waitText("領取 90 點");
		click(claimButton());
		// 90L keeps the product a long: 90 * 24 * 3600 * 1000 = 7776000000 would overflow an int.
		String expiry = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 90L * 24 * 3600 * 1000));
		waitText("點數領取成功");
		assertNotNull("valid 90 days from today", text("點數有效期限至" + expiry + " (共90天)"));
		// 590 is the member's starting 500 points plus the 90 claimed.
		waitText("590");
		assertEquals(590, stub.getPoints(uid()));

		// no pending rewards left, first ad not seen yet: the welcome state
		open(true);
		assertTrue(shown(1112));
		assertTrue(!shown(1113));

		// the first ad seen: the normal state
		((ViewPager) wall.findViewById(1282)).setCurrentItem(1);
		idle(300);
		open(true);
		assertTrue(!shown(1112));
		assertTrue(!shown(1113));
	}

	@Test
	public void storeLeadsToAProductWhoseRedeemAsksForAnEmailAndDeductsThePoints() {
		startWithMember();
		open(true);
		click(wall.findViewById(1003));
		tap("E-Coupons");
		View row = (View) waitText("Coffee e-coupon").getParent();
		// The row's image width must be the scaled value of 180, taken from LayoutManager.
		assertEquals(LayoutManager.getInstance().applyScaling(180), row.findViewById(4002).getLayoutParams().width);
		tap("Coffee e-coupon");
		waitText("One medium coffee");
		click(lastChild(1009));
		EditText email = (EditText) inDialog(702);
		View ok = inDialog(704);
		// The OK button is enabled only for a well-formed address: it stays disabled for an empty
		// address and for a double @, and mixed case is accepted.
		email.setText("");
		assertFalse(ok.isEnabled());
		email.setText("me@@example.com");
		assertFalse(ok.isEnabled());
		email.setText("Me@Example.com");
		assertTrue(ok.isEnabled());
		email.setText("me@example.com");
		click(ok);
		waitText("已經將電子兌換券寄送至 me@example.com");
		// 400 = 500 - 100, so the coupon costs 100 points.
		waitText("400");
		assertEquals(400, stub.getPoints(uid()));

		// 800 points are more than the member has
		back();
		// Two backs return from the product page to the coupon list.
		back();
		tap("Meal set e-coupon");
		click(lastChild(1009));
		waitText("您的點數不足");
		// A refused redeem leaves the stub's points at 400.
		assertEquals(400, stub.getPoints(uid()));
	}

	@Test
	public void myPointsListsTheHistoryOrTheEmptyText() {
		startWithMember();
		open(true);
		click(wall.findViewById(1004));
		waitText("Sign-up bonus");
		waitText("Galaxy Runner: 250 points");
		waitText("Coffee sample");
		back();
		stub.clearHistory(uid());
		click(wall.findViewById(1004));
		// With the history cleared, the page shows the empty text with the 90 unclaimed points.
		waitText("您有 90 點尚未領取");
	}

	@Test
	public void aboutOpensASimplePageAndAListWhoseTitlesExpand() {
		startWithMember();
		open(true);
		click(wall.findViewById(1005));
		tap("About");
		waitText("Earn points by trying apps");
		back();
		tap("FAQ");
		tap("How do I redeem?");
		waitText("Open the store, pick an e-coupon");
		// Answers under titles that were not tapped stay collapsed, so their text is not found.
		assertNull(text("Install a featured app"));
	}

	@Test
	public void closeButtonEndsTheWallAndCallsOnDone() {
		startWithMember();
		final boolean[] done = { false };
		I2WAPI.getInstance().startAd(new I2WAPI.OnAdFinishHandler() {
			public void onDone() {
				done[0] = true;
			}
		});
		controller = Robolectric.buildActivity(I2WAdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		wall = controller.get();
		// The close button is the last child of view 1281.
		click(lastChild(1281));
		waitFor("onDone", new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		assertTrue(wall.isFinishing());
	}

	@Test
	public void pendingRewardIndicatorStopsWhenTheWallCloses() throws Exception {
		startWithMember();
		waitFor("unclaims", new Callable<Boolean>() {
			public Boolean call() {
				return DataManager.getInstance().getUnclaimCount() > 0;
			}
		});
		open(true);
		((ViewPager) wall.findViewById(1282)).setCurrentItem(1);
		idle(300);
		// The handler and the indicator runnable are read reflectively, so that the test can check
		// the pending post directly.
		Handler handler = (Handler) field(wall, "mHandler");
		Runnable indicator = (Runnable) field(wall, "mFirstUnclaimIndicator");
		assertTrue(handler.hasCallbacks(indicator));
		controller.pause().stop().destroy();
		controller = null;
		// Destroying the wall must remove the indicator's post from the handler.
		assertFalse(handler.hasCallbacks(indicator));
	}

	@Test
	public void failedClaimShowsTheErrorDialog() {
		startWithMember();
		open(true);
		// With the stub unavailable, the claim fails and the points stay at 500.
		stub.setAvailable(false);
		click(claimButton());
		waitText("無法完成點數領取");
		assertEquals(500, stub.getPoints(uid()));
	}

	@Test
	public void musicLeadsToARingtoneThatPlaysAndIsRedeemedIntoTheRingtonesFolder() throws Exception {
		startWithMember();
		open(true);
		click(wall.findViewById(1003));
		tap("Ringtones");
		tap("Top Hits");
		tap("Evening Chime");
		// The detail page is fetched for the wall and reused below, so its fields reflect
		// whichever ringtone is open.
		RingtoneDetailPage page = RingtoneDetailPage.getInstance(wall);
		View hundreds = (View) field(page, "mD2");
		assertEquals(View.VISIBLE, hundreds.getVisibility()); // 120 points
		back();
		tap("Morning Bell");
		// 00:04 is the duration shown for Morning Bell.
		waitText("00:04");
		assertEquals(View.GONE, hundreds.getVisibility()); // 50 points

		// the device's media player streams what it is given
		String mp3 = stub.getBaseUrl() + "/mp3/1101.mp3";
		// ShadowMediaPlayer needs this media info to prepare the URL; its 4000 ms match the 00:04
		// shown.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(4000, 0));
		click((View) field(page, "mPlayPause"));
		// The page holds a player object whose own mPlayer field is the MediaPlayer.
		Object player = field(page, "mPlayer");
		MediaPlayer mp = (MediaPlayer) field(player, "mPlayer");
		assertEquals(DataSource.toDataSource(mp3), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying());

		// the home key, then back to the wall: the same page, its player stopped
		controller.pause().stop().restart().resume();
		assertFalse(mp.isPlaying());

		// Registers MediaProvider under the media store's authority, so that the ringtone's insert
		// lands in it.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		click((View) field(page, "mRedeemLayout"));
		View dialog = waitText("按下「確認兌換」後");
		// Climbs from the dialog's text to the ancestor that holds button 704.
		while (dialog.findViewById(704) == null) {
			dialog = (View) dialog.getParent();
		}
		click(dialog.findViewById(704));
		View done = waitText("兌換成功");
		while (done.findViewById(704) == null) {
			done = (View) done.getParent();
		}
		click(done.findViewById(704));
		assertEquals(View.GONE, ((View) field(page, "mD0")).getVisibility()); // the page shows it downloaded
		File ringtone = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/Morning Bell.mp3");
		// 62550 bytes is the size of the file the stub serves.
		assertEquals(62550, ringtone.length());
		// 450 = 500 - 50, the ringtone's price.
		assertEquals(450, stub.getPoints(uid()));
		assertTrue(MediaProvider.inserted.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
	}

	/** The device's media store as the SDK's target Android keeps it: it takes the file's path. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static, so the test can read what the provider instance created by Robolectric received;
		 * each insert overwrites it.
		 */
		static ContentValues inserted;

		public Uri insert(Uri uri, ContentValues values) {
			// The latest insert's values are kept, and the given uri is returned unchanged.
			inserted = values;
			return uri;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
