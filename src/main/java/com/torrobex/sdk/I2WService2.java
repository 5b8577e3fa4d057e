/*
 * A background service that the SDK client binds to through a Messenger. It answers version
 * queries, takes tracking messages from I2WAPI, stores them in the database and uploads them to
 * the back end. onCreate wires up MessageCenter, CampaignManager and a network monitor, then
 * queues a first gather. A gather registers the device, uploads stored events, syncs member info,
 * campaigns and assets, writes the results to files and broadcasts update intents within the app's
 * own package. All back-end work runs as MsgObj tasks on I2WEventWorker, so the message handler
 * only parses and enqueues. A network reconnect queues another upload, and an ACTION_GATHER_INFO
 * message queues another gather.
 */
package com.torrobex.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.torrobex.sdk.interfaces.MsgObj;
import com.torrobex.sdk.manager.CampaignManager;
import com.torrobex.sdk.manager.DBManager;
import com.torrobex.sdk.manager.FileManager;
import com.torrobex.sdk.manager.MessageCenter;
import com.torrobex.sdk.manager.PropertyManager;
import com.torrobex.sdk.model.CampaignProfile;
import com.torrobex.sdk.model.StoredEvent;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.StringTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class I2WService2 extends Service implements MessageCenter.IMessageObserver,
		I2WNetworkMonitor.I2WNetworkChangeHandler, CampaignManager.CampaignReadyListener {

	private MessageCenter mMessageCenter = null;
	private I2WNetworkMonitor mNetworkMonitor = null;

	/**
	 * A Handler built without a looper binds to the thread constructing the service, which is the
	 * main thread. what 202 replies to msg.replyTo with the SDK version as a string in a Bundle,
	 * what 200 carries I2WAPI's envelope under "data", and other codes are ignored.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (I2WConfig.DEBUG_MODE) L.v("Service handleMessage : %s", msg.what);
			if (msg.what == 202) {
				Bundle b = new Bundle();
				b.putString("version", String.valueOf(I2WSDKVersion.VERSION));
				Message reply = Message.obtain(null, 202, 0, 0);
				reply.setData(b);
				try {
					// A missing replyTo or a client that has gone away throws here, and the
					// exception is only logged.
					msg.replyTo.send(reply);
				} catch (Exception e) {
					L.e("[I2WService2] Failed to reply version : %s", e.toString());
				}
			} else if (msg.what == 200) {
				onSDKMessage(msg.getData().getString("data"));
			}
		}
	};

	/**
	 * The binder returned from onBind; bound clients post their messages into mHandler through it.
	 */
	private final Messenger mMessenger = new Messenger(mHandler);

	@Override
	public void onCreate() {
		super.onCreate();
		// The managers are set up and both observers registered, CampaignManager before this
		// service, before the first gather is queued.
		DBManager.getInstance().init(this);
		PropertyManager.getInstance().init(this);

		mMessageCenter = new MessageCenter();
		mMessageCenter.init(this);
		CampaignManager.getInstance().init(this);
		mMessageCenter.registerObserver(CampaignManager.getInstance());
		mMessageCenter.registerObserver(this);

		mNetworkMonitor = new I2WNetworkMonitor(this);
		mNetworkMonitor.addHandler(this);

		queueGather();
	}

	@Override
	public void onDestroy() {
		mNetworkMonitor.close();
		mMessageCenter.fini();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the start
		// intent itself is not read.
		return START_STICKY;
	}

	private void queue(MsgObj msg) {
		// Every back-end call passes through here; uploads report false from proccess when a
		// request fails, while gathers always report true.
		I2WEventWorker.getInstance().queueI2WEventWorker(msg);
	}

	private void queueGather() {
		queue(new MsgObj() {
			@Override
			public boolean proccess() {
				gather();
				return true;
			}
		});
	}

	@Override
	public void onMessage(Intent intent) {
		// Only ACTION_GATHER_INFO is acted on; other intents from MessageCenter are ignored here.
		if (I2WConstants.ACTION_GATHER_INFO.equals(intent.getAction())) {
			queueGather();
		}
	}

	@Override
	public void onNetworkChanged(Boolean isConnected, int type) {
		// Only a change to a connected state queues an upload of the stored events.
		if (isConnected) {
			queue(new MsgObj() {
				@Override
				public boolean proccess() {
					return uploadEvents();
				}
			});
		}
	}

	@Override
	public void onCampaignReady() {
		writeCampaignData();
	}

	/* messages from I2WAPI */

	private void onSDKMessage(String data) {
		// Parses the envelope built by I2WAPI.sendMessage; a malformed envelope is logged and
		// dropped without anything being queued.
		try {
			JSONObject msg = new JSONObject(data);
			final String name = msg.getString(I2WConstants.SDK_MSG_NAME);
			final JSONObject param = msg.getJSONObject(I2WConstants.SDK_MSG_PARAM);
			queue(new MsgObj() {
				@Override
				public boolean proccess() {
					// Names starting with $ are device-side commands that are never stored or
					// uploaded. Every other event is stored before the upload, so a failed upload
					// leaves it in the database for the next attempt.
					if (name.startsWith("$")) {
						handleLocalEvent(name, param);
						return true;
					}
					// ad-impression events also raise the view count of the campaign given by the
					// campid property, which is 0 when that property is missing.
					if (name.equals("ad-impression")) {
						CampaignManager.getInstance().increaseCampaignViews(
								param.optJSONObject(I2WConstants.TRACK_EVENT_PROPERTIES).optInt("campid"));
					}
					DBManager.getInstance().addStoredEvent(name, param.toString());
					return uploadEvents();
				}
			});
		} catch (Exception e) {
			L.e("[I2WService2] Exception at parsing message %s : %s", data, e.toString());
		}
	}

	/**
	 * $push_id saves the ID and forces registration, and $remove_unclaim rewrites the unclaims
	 * file without entries of the given source. Any other $ name updates the member file, setting
	 * firstAdTime for $update_firstAD or points when the properties carry them. $profile also
	 * broadcasts its properties as a profile update.
	 */
	private void handleLocalEvent(String name, JSONObject param) {
		FileManager fm = FileManager.getInstance();
		try {
			JSONObject props = param.optJSONObject(I2WConstants.TRACK_EVENT_PROPERTIES);
			if (name.equals("$push_id")) {
				DBManager.getInstance().setMemberInfo(I2WConstants.REGISTER_APP_PUSH_ID,
						param.getString(I2WConstants.REGISTER_APP_PUSH_ID));
				// Registration is forced so the new push ID reaches the back end even on a device
				// that is already registered.
				register(true);
			} else if (name.equals("$remove_unclaim")) {
				JSONArray unclaims = readArray(fm.getValidUnclaimsAbsPath());
				JSONArray kept = new JSONArray();
				// For example, stored sources a, b, a with props source a keep only b.
				for (int i = 0; i < unclaims.length(); i++) {
					if (!unclaims.getJSONObject(i).getString("source").equals(props.getString("source"))) {
						kept.put(unclaims.get(i));
					}
				}
				fm.saveData(fm.getValidUnclaimsAbsPath(), kept.toString());
			} else {
				// readObject gives an empty object when the file cannot be read or parsed, so the
				// update then starts from an empty object.
				JSONObject member = readObject(fm.getValidMemberInfoAbsPath());
				if (name.equals("$update_firstAD")) {
					member.put("firstAdTime", System.currentTimeMillis());
				} else if (props.has("points")) {
					member.put("points", props.getInt("points"));
				}
				fm.saveData(fm.getValidMemberInfoAbsPath(), member.toString());
				if (name.equals("$profile")) {
					broadcast(new Intent(I2WConstants.ACTION_PROFILE_UPDATE).putExtra("profile", props.toString()));
				}
			}
		} catch (Exception e) {
			L.e("[I2WService2] Exception at handling %s : %s", name, e.toString());
		}
	}

	/* back end calls, all run on I2WEventWorker */

	private void register(boolean force) {
		// Posts the device profile to the register URL and saves the UID the server returns. It is
		// skipped unless it is forced, the installed versionCode differs from the one saved on
		// success, or no registration has succeeded yet.
		DBManager db = DBManager.getInstance();
		PropertyManager pm = PropertyManager.getInstance();
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			// For example, a saved versionCode of 12 with 13 installed counts as an upgrade and
			// re-registers.
			boolean upgrade = db.getVersionCode() != pi.versionCode;
			if (!force && !upgrade && db.getPlatformRegisted() != 0) {
				return;
			}
			JSONObject params = new JSONObject();
			params.put(I2WConstants.REGISTER_APP_ID, getUID());
			params.put(I2WConstants.REGISTER_APP_APPID, pm.getAppID());
			params.put(I2WConstants.REGISTER_APP_VCODE, pi.versionCode);
			params.put(I2WConstants.REGISTER_APP_VNAME, pi.versionName);
			params.put(I2WConstants.REGISTER_APP_IMEI, pm.getIMEI());
			params.put(I2WConstants.REGISTER_APP_ANDROID_ID, pm.getAndroidID());
			params.put(I2WConstants.REGISTER_APP_MAC, pm.getMAC());
			params.put(I2WConstants.REGISTER_APP_MANUFACTURER, pm.getManufacturer());
			params.put(I2WConstants.REGISTER_APP_DEVICE_MODEL, pm.getModel());
			params.put(I2WConstants.REGISTER_APP_OS_VERSION, pm.getOSVer());
			params.put(I2WConstants.REGISTER_APP_OS_TYPE, I2WConstants.OS_TYPE_ANDROID);
			params.put(I2WConstants.REGISTER_APP_CARRIER, pm.getOperator());
			params.put(I2WConstants.REGISTER_APP_CREATE_TIME, System.currentTimeMillis());
			params.put(I2WConstants.REGISTER_APP_PUSH_ID, db.getMemberInfo(I2WConstants.REGISTER_APP_PUSH_ID));
			// Reported as an upgrade only when a version change follows an earlier successful
			// registration, so a first registration is never one.
			params.put(I2WConstants.REGISTER_APP_IS_UPGRADE, upgrade && db.getPlatformRegisted() != 0);
			params.put(I2WConstants.REGISTER_APP_SDK_VERSION, I2WSDKVersion.VERSION);

			JSONObject resp = request(post(I2WConfig.PLATFORM_REGISTER_URL, params));
			// Only a successful answer saves the UID and version and sets the registered flag; on
			// failure nothing is stored.
			if (resp != null) {
				FileManager.getInstance().saveData(FileManager.getInstance().getValidUIDAbsPath(),
						resp.getString(I2WConstants.PLATFORM_UID));
				db.setVersion(pi.versionCode, pi.versionName);
				db.setPlatformRegisted(true);
			}
		} catch (Exception e) {
			L.e("[I2WService2] Exception at register : %s", e.toString());
		}
	}

	/**
	 * Sends stored events one at a time, each tagged with the UID, and removes each one once it is
	 * handled. It returns false at the first failed request and leaves that event stored. With no
	 * UID it uploads nothing and returns true. An event whose parameters fail to parse is logged
	 * and then removed, so it cannot block the ones behind it.
	 */
	private boolean uploadEvents() {
		DBManager db = DBManager.getInstance();
		String uid = getUID();
		StoredEvent event;
		while (uid != null && (event = db.getStoredEvent()) != null) {
			try {
				JSONObject params = new JSONObject(event.getParam());
				params.put(I2WConstants.TRACK_EVENT_UID, uid);
				if (request(post(I2WConfig.TRACKING_URL, params)) == null) {
					return false;
				}
			} catch (Exception e) {
				L.e("[I2WService2] Exception at uploading event %s : %s", event.getName(), e.toString());
			}
			db.removeStoredEvent(event.getID());
		}
		return true;
	}

	private void gather() {
		// Registration comes first because every later step needs a UID; without one the gather
		// stops here.
		register(false);
		String uid = getUID();
		if (uid == null) {
			return;
		}
		uploadEvents();
		syncMemberInfo(uid);
		JSONObject queue = request(new HttpGet(I2WConfig.CAMPAIGN_QUEUE_URL + "?uid=" + uid));
		if (queue != null) {
			CampaignManager.getInstance().setCampaignReadyListener(this);
			CampaignManager.getInstance().syncCampaignList(queue.optJSONArray("items"));
		}
		// Campaign data is written even when the queue request failed; onCampaignReady writes it
		// again whenever CampaignManager calls back.
		writeCampaignData();
		syncAssets();
	}

	private void syncMemberInfo(String uid) {
		FileManager fm = FileManager.getInstance();
		// If the request fails, no file is touched and nothing is broadcast.
		JSONObject info = request(new HttpGet(I2WConfig.GET_MEMBER_INFO_URL + "?uid=" + uid));
		if (info == null) {
			return;
		}
		try {
			JSONObject old = readObject(fm.getValidMemberInfoAbsPath());
			JSONObject member = new JSONObject();
			member.put("points", info.getInt("points"));
			member.put("emails", info.optJSONArray("emails"));
			// A server-sent firstAdTime wins; otherwise the locally stored one is kept, such as
			// one set by $update_firstAD.
			member.put("firstAdTime", info.has("firstAdTime") ? info.opt("firstAdTime") : old.opt("firstAdTime"));
			member.put("blacklisted", info.optBoolean("blacklisted"));
			fm.saveData(fm.getValidMemberInfoAbsPath(), member.toString());

			String unclaimsPath = fm.getValidUnclaimsAbsPath();
			// Sources count as added only if an unclaims file could be read before this sync, so a
			// first sync reports none. For example, old [a] and new [a, b] give added [b].
			boolean hadUnclaims = fm.getData(unclaimsPath) != null;
			HashSet<String> known = new HashSet<String>();
			JSONArray oldUnclaims = readArray(unclaimsPath);
			for (int i = 0; i < oldUnclaims.length(); i++) {
				known.add(oldUnclaims.getJSONObject(i).getString("source"));
			}
			JSONArray unclaims = info.optJSONArray("unclaims");
			JSONArray added = new JSONArray();
			for (int i = 0; unclaims != null && i < unclaims.length(); i++) {
				String source = unclaims.getJSONObject(i).getString("source");
				if (hadUnclaims && !known.contains(source)) {
					added.put(source);
				}
			}
			// The stored list is replaced by the server's list, or by an empty array when the
			// server sent none.
			fm.saveData(unclaimsPath, unclaims == null ? "[]" : unclaims.toString());

			if (info.has("serverTime")) {
				// serverTime is in seconds, and the saved offset is server ms minus local ms: 1000
				// s against a local 999500 ms stores 500.
				fm.saveData(fm.getServerDiffTImeAbsPath(),
						String.valueOf(info.getLong("serverTime") * 1000 - System.currentTimeMillis()));
			}
			if (info.has("firstAD")) {
				fm.saveData(fm.getFirstAdAbsPath(), info.getJSONObject("firstAD").toString());
			}

			JSONObject profile = new JSONObject();
			profile.put("points", member.getInt("points"));
			profile.put("serverTime", info.optInt("serverTime"));
			// Both broadcasts reach I2WAPI's receiver, which syncs profiles and re-adds the
			// unclaims whose sources are listed in added.
			broadcast(new Intent(I2WConstants.ACTION_PROFILE_UPDATE).putExtra("profile", profile.toString()));
			broadcast(new Intent(I2WConstants.ACTION_UNCLAIM_UPDATE).putExtra("added", added.toString()));
		} catch (Exception e) {
			L.e("[I2WService2] Exception at syncMemberInfo : %s", e.toString());
		}
	}

	/**
	 * Writes every campaign that CampaignManager holds to the campaign file as one JSON array,
	 * then tells listeners to refresh.
	 */
	private void writeCampaignData() {
		JSONArray campaigns = new JSONArray();
		for (CampaignProfile cp : CampaignManager.getInstance().getCampaigns()) {
			campaigns.put(cp.getJSON());
		}
		FileManager fm = FileManager.getInstance();
		fm.saveData(fm.getValidCampaignAbsPath(), campaigns.toString());
		broadcast(new Intent(I2WConstants.ACTION_CAMPAIGN_REFRESH));
	}

	private void syncAssets() {
		DBManager db = DBManager.getInstance();
		FileManager fm = FileManager.getInstance();
		// Times here are whole seconds since the epoch, which is why the guard time is divided by
		// 1000.
		int now = (int) (System.currentTimeMillis() / 1000);
		boolean assetsOK = fm.getData(fm.getAssetsOKAbsPath()) != null;
		// Skips everything, even the version request, when assets were completed before and the
		// last check is younger than the guard time.
		if (assetsOK && now - db.getVersionByName(I2WConstants.RESOURCE_LAST_UPDATE) < I2WConstants.RESOURCE_GUARD_TIME / 1000) {
			return;
		}
		JSONObject resp = request(new HttpGet(I2WConfig.RESOURCE_VERSION_URL));
		if (resp == null) {
			return;
		}
		try {
			int version = resp.getInt("version");
			// Downloads again when assets were never completed or the server's version differs
			// from the stored one.
			if (!assetsOK || version != db.getVersionByName(I2WConstants.RESOURCE_VERSION_NAME)) {
				JSONArray items = resp.getJSONArray("items");
				new File(fm.getAssetsAbsPath()).mkdirs();
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					byte[] data = download(new HttpGet(item.getString("url")));
					// A failed download stops before the OK marker, version and check time are
					// saved, so the next sync fetches every item again.
					if (data == null) {
						return;
					}
					OutputStream out = new FileOutputStream(fm.getAssetsAbsPath() + "/" + item.getString("name"));
					out.write(data);
					out.close();
				}
				fm.saveData(fm.getAssetsOKAbsPath(), String.valueOf(version));
				db.setVersionByName(version, I2WConstants.RESOURCE_VERSION_NAME);
			}
			// The check time is saved after any readable version answer, even when nothing was
			// downloaded, and this starts a new guard period.
			db.setVersionByName(now, I2WConstants.RESOURCE_LAST_UPDATE);
		} catch (Exception e) {
			L.e("[I2WService2] Exception at syncAssets : %s", e.toString());
		}
	}

	/* helpers */

	private String getUID() {
		// An empty UID file counts as no UID, so callers only test for null.
		String uid = FileManager.getInstance().getData(FileManager.getInstance().getValidUIDAbsPath());
		return StringTool.isNullEmpty(uid) ? null : uid;
	}

	private void broadcast(Intent intent) {
		// Restricting the broadcast to this package keeps other apps from receiving it.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Missing or malformed files read as an empty object or array instead of throwing.
	 */
	private static JSONObject readObject(String path) {
		try {
			return new JSONObject(FileManager.getInstance().getData(path));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static JSONArray readArray(String path) {
		try {
			return new JSONArray(FileManager.getInstance().getData(path));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	private static HttpPost post(String url, JSONObject params) throws Exception {
		HttpPost post = new HttpPost(url);
		StringEntity entity = new StringEntity(params.toString(), "UTF-8");
		entity.setContentType("application/json");
		post.setEntity(entity);
		return post;
	}

	/**
	 * Returns the body only for a 2xx status; any other status gives null, as does an exception,
	 * which is also logged.
	 */
	private static byte[] download(HttpUriRequest request) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			byte[] body = EntityUtils.toByteArray(response.getEntity());
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				return null;
			}
			return body;
		} catch (Exception e) {
			L.e("[I2WService2] Request %s failed : %s", request.getURI(), e.toString());
			return null;
		}
	}

	// the answer of a back end call, or null when it failed
	private static JSONObject request(HttpUriRequest request) {
		byte[] data = download(request);
		try {
			// A failed download leaves data null, so the String constructor throws and the method
			// returns null. A body that is not a JSON object, or that has an error key, also
			// counts as failure.
			JSONObject resp = new JSONObject(new String(data, "UTF-8"));
			return resp.has("error") ? null : resp;
		} catch (Exception e) {
			return null;
		}
	}
}
