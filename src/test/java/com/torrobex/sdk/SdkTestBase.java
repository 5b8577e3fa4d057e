package com.torrobex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrobex.sdk.interfaces.MsgObj;
import com.torrobex.sdk.manager.CampaignManager;
import com.torrobex.sdk.manager.FileManager;
import com.torrobex.stubs.BackendStub;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The device (mounted storage, network), the back-end stand-in, the service bound as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	/**
	 * Each class's static mInstance is cleared before every test, so getInstance builds new
	 * objects against this test's application and storage.
	 */
	private static final String[] SINGLETONS = { "com.torrobex.sdk.I2WAPI", "com.torrobex.sdk.I2WUserDataManager",
			"com.torrobex.sdk.manager.DataManager", "com.torrobex.sdk.manager.DBManager",
			"com.torrobex.sdk.manager.PrefManager", "com.torrobex.sdk.manager.PropertyManager",
			"com.torrobex.sdk.manager.CampaignManager", "com.torrobex.sdk.manager.AssetsManager",
			"com.torrobex.sdk.manager.BitmapManager" };

	protected static BackendStub stub;
	protected Application app;
	protected I2WService2 service;

	@Before
	public void startHost() throws Exception {
		// One server per JVM, and the property is set only once, so any class that reads it when
		// loaded sees the same address whichever test runs first.
		if (stub == null) {
			stub = new BackendStub(0).start();
			System.setProperty("torrobex.api.domain", stub.getBaseUrl());
		}
		// An earlier test may have switched the server off; every test starts with it answering.
		stub.setAvailable(true);
		// an earlier test's engine may still be at work on the shared worker, and an answer (a uid) lands in the storage of the time
		final CountDownLatch drained = new CountDownLatch(1);
		I2WEventWorker.getInstance().queueI2WEventWorker(new MsgObj() {
			public boolean proccess() {
				drained.countDown();
				return true;
			}
		});
		// The result of await is ignored: after 20 s the test goes on even if the worker is still
		// busy.
		drained.await(20, TimeUnit.SECONDS);
		// Runs only after the drain, so work queued by the earlier test has finished before the
		// new instances are built.
		for (String name : SINGLETONS) {
			Field f = Class.forName(name).getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		// each test a new device: Robolectric keeps an earlier test's external storage while its folder is not yet deleted
		ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Creates the engine service that I2WClient starts, and binds it when asked. */
	protected void createService() {
		service = Robolectric.buildService(I2WService2.class).create().get();
		// Binding I2WService2 hands out this instance's binder, so the client talks to the service
		// created here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, I2WService2.class),
				service.onBind(null));
		// the device reports its network, as Android does to a newly registered receiver
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Starts the engine service and the app side as I2WAPI.init does, and waits for the device's uid. */
	protected void startEngine() {
		createService();
		I2WAPI.getInstance().init(app);
		waitForUID();
		// Drops the start requests made during init, so a test sees only the ones it causes
		// itself.
		shadowOf(app).clearStartedServices();
	}

	protected void waitForUID() {
		waitFor("uid", new Callable<Boolean>() {
			public Boolean call() {
				return uid() != null;
			}
		});
	}

	/** Waits until the service has fetched the queued campaigns, then lets the gather alarm write data/campaignData. */
	protected JSONArray waitForCampaignData(final int count) {
		waitFor("campaigns", new Callable<Boolean>() {
			public Boolean call() {
				return CampaignManager.getInstance().getCampaignCount() >= count;
			}
		});
		final FileManager fm = FileManager.getInstance();
		// The old file is removed so that the wait below only succeeds on a file written after
		// this broadcast.
		fm.remove(fm.getValidCampaignAbsPath());
		app.sendBroadcast(new Intent(I2WConstants.ACTION_GATHER_INFO));
		final JSONArray[] campaigns = { null };
		waitFor("campaignData", new Callable<Boolean>() {
			public Boolean call() {
				try {
					// A partly written file makes JSONArray throw; the next round tries again.
					campaigns[0] = new JSONArray(fm.getData(fm.getValidCampaignAbsPath()));
				} catch (Exception e) {
					// not written yet, or being written
				}
				return campaigns[0] != null;
			}
		});
		return campaigns[0];
	}

	protected static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The shown text view under v whose text contains the given text; null if none. */
	protected static TextView findText(View v, String text) {
		// Alpha 0 counts as hidden, and a hidden view hides all its children, so the search does
		// not descend.
		if (!v.isShown() || v.getAlpha() == 0f) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The event of that name the back end received from this device; null if none. */
	protected JSONObject event(String name) {
		for (JSONObject e : stub.getEvents()) {
			// The uid is read again on each call; with no uid stored, equals(null) is false and
			// nothing matches.
			if (e.optString("name").equals(name) && e.optString("uid").equals(uid())) {
				return e;
			}
		}
		return null;
	}

	protected String uid() {
		return FileManager.getInstance().getData(FileManager.getInstance().getValidUIDAbsPath());
	}

	/** Runs the main looper, its clock moving with the wall time, until the condition holds (20 s at most). */
	protected void waitFor(String what, Callable<Boolean> condition) {
		try {
			// 1000 rounds of 20 ms move the looper clock 20 s in all. The sleep gives worker and
			// server threads wall time to answer.
			for (int i = 0; i < 1000; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition, or an interrupt, fails the test as an
			// AssertionError.
			throw new AssertionError(e);
		}
		fail("timed out waiting for " + what);
	}
}
