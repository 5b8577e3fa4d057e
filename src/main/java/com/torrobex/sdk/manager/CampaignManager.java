/*
 * Keeps an in-memory set of ready ad campaigns keyed by campaign id, backed by database records
 * and creative files in a campaigns folder on external storage. init loads the stored records,
 * puts ready ones that still pass validation into the active map, queues the rest as pending, and
 * starts a background fetch thread. That thread waits until onMessage reports a usable network,
 * takes the head of the pending queue, fetches its profile over HTTP when its params are empty,
 * downloads any missing creatives, marks the record ready and moves it into the active map.
 * syncCampaignList reconciles the database with a server list, queuing new ids and removing ids
 * the server no longer sends. The manager's own monitor guards the active map and the network
 * wait, while a separate queue lock guards the pending list.
 */
package com.torrobex.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.model.CampaignProfile;
import com.torrobex.sdk.model.StoredCampaign;
import com.torrobex.sdk.utility.HttpHandler;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.SystemTool;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that observes broadcast messages, acting only on connectivity changes to wake or hold
 * the fetch thread.
 */
public class CampaignManager implements MessageCenter.IMessageObserver {

    /**
     * Created lazily by getInstance and never reset, so fini followed by init reuses the same
     * object.
     */
    private static CampaignManager mInstance = null;

    private Context mContext;
    /**
     * Active campaigns keyed by id; null until init succeeds and again after fini, which is why
     * the public readers check for null first.
     */
    private LinkedHashMap<Integer, CampaignProfile> mCampaigns = null;
    /**
     * Monitor for mPendingCampaigns: getPendingCampaign waits on it when the queue is empty and
     * addPendingCampaign notifies it; it exists only after init has run with external storage
     * available.
     */
    private Object mQueueLock = null;
    /**
     * Pending records that are not ready yet; the head is read without being removed and leaves
     * the queue only after fetchCampaign returns true, so a failing head is retried after the
     * backoff.
     */
    private ArrayList<StoredCampaign> mPendingCampaigns = null;

    /**
     * Set by fini; the fetch loop checks it only at the top of each iteration.
     */
    private boolean mStopped = false;

    private AsyncHttpClient mHttpClient = null;
    private HttpHandler mHttpHandler = null;

    /**
     * Starts false, so the fetch thread blocks in wait() until the first connectivity message
     * reports a connected or connecting network.
     */
    private boolean mNetworkAvailable   = false;

    /**
     * Raised by suspendFetchingTemporarily and lowered by the fetch thread after it has slept once
     * for SUSPEND_FETCHING_TIME.
     */
    private boolean mPauseFetchingThread = false;

    public static synchronized CampaignManager getInstance() {
        if (mInstance == null) {
            mInstance = new CampaignManager();
        }

        return mInstance;
    }

    private CampaignManager() {

        mHttpClient = new AsyncHttpClient();
        mHttpHandler = new HttpHandler();
    }

    /**
     * Returns before storing the context when external storage is unavailable, leaving every
     * collection null; any exception during loading is logged and also skips starting the fetch
     * thread.
     */
    public void init(Context ctx) {

        if (SystemTool.isExternalStorageAvailable() == false) {
            return;
        }

        mContext = ctx;

        try {
            String rootPath = Environment.getExternalStorageDirectory().getPath();
            File campaignFolder = new File(rootPath + I2WConfig.SDK_FOLDER + "campaigns");
            // Creates the creative folder and any missing parents; an existing folder is left as
            // it is.
            campaignFolder.mkdirs();
            DBManager db = DBManager.getInstance();
            ArrayList<StoredCampaign> camps = db.getCampaignList();

            mCampaigns = new LinkedHashMap<Integer, CampaignProfile>();
            mQueueLock = new Object();
            mPendingCampaigns = new ArrayList<StoredCampaign>();

            if (camps != null) {

                for (StoredCampaign sc : camps) {

                    // Ready records already hold params and creatives, but they are revalidated
                    // here because the end time may have passed or the installed packages may have
                    // changed since they were stored.
                    if (sc.getReady()) {

                        if (!campaignValidation(sc.getParam())) {
                            // Dropped ids are reported through getDroppedCampaign, and the
                            // record's files and database row are deleted so it is not loaded
                            // again.
                            mDroppedCampaign.add(sc.getID());
                            try {
                                JSONObject props = new JSONObject(sc.getParam());
                                CampaignProfile cp = new CampaignProfile(props);
                                removeCampaign(cp);
                            } catch (Exception e) {
                                L.e("[CampaignManager] Exception at removing campaign : %s", e.toString());
                            }
                            continue;
                        }

                        try {
                            JSONObject props = new JSONObject(sc.getParam());
                            CampaignProfile cp = new CampaignProfile(props);
                            // Carries the stored view count into the profile, since getCampaigns
                            // sorts on the profiles.
                            cp.setViewed(sc.getViews());

                            mCampaigns.put(sc.getID(), cp);
                        } catch (JSONException e) {
                            L.e("[CampaignManager] Exception at parsing campaign[%d] params : %s",
                                sc.getID(), e.toString());
                        }
                    } else {
                        // Records that are not ready go to the pending queue for the fetch thread
                        // to complete.
                        addPendingCampaign(sc);
                    }
                }
            }

            // Each successful init starts a new fetch thread.
            startFetchingThread();

        } catch (Exception e) {
            L.d("[CampaignManager] Exception at init : %s", e.toString());
        }
    }

    /**
     * Frees the collections only when storage is available, matching init, which creates them only
     * in that case; the fetch thread sees mStopped on its next loop iteration.
     */
    public void fini() {

        if (SystemTool.isExternalStorageAvailable()) {
            mCampaigns.clear();
            mCampaigns = null;

            mPendingCampaigns.clear();
            mPendingCampaigns = null;

            mQueueLock = null;
        }

        mHttpHandler.stop();
        mStopped = true;

        mHttpClient = null;
        mHttpHandler = null;
        mContext = null;
    }

    /**
     * Returns 0 before init or after fini, when the map is null.
     */
    public int getCampaignCount() {
        int count = 0;

        if (mCampaigns != null) {
            count = mCampaigns.size();
        }

        return count;
    }

    /**
     * Copies the active profiles, sorts them by CampaignProfile's natural order and keeps the
     * first four; for example six active campaigns are sorted and index 4 is removed twice,
     * leaving four.
     */
    public synchronized ArrayList<CampaignProfile> getCampaigns() {
        ArrayList<CampaignProfile> campaigns = new ArrayList<CampaignProfile>();

        if (mCampaigns == null) {
            return campaigns;
        }

        Iterator it = mCampaigns.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<Integer, CampaignProfile> elems = (Map.Entry<Integer, CampaignProfile>)it.next();
            campaigns.add(elems.getValue());
        }

        Collections.sort(campaigns);

        while (campaigns.size() > 4) {
            campaigns.remove(4);
        }

        if (I2WConfig.DEBUG_MODE) {
            L.e("[CampaignManager] Sorted campaign list :");
            for (CampaignProfile cp : campaigns) {
                L.e("[CampaignManager]   - Campaign[%d] : viewed = %d",
                    cp.getID(), cp.getViewed());
            }
        }

        return campaigns;
    }
    /**
     * Deletes each creative file, named by the last segment of its URL, and then the database row;
     * it leaves mCampaigns untouched, so callers remove the map entry themselves.
     */
    private void removeCampaign(CampaignProfile cp) {

        DBManager db = DBManager.getInstance();

        String rootPath = Environment.getExternalStorageDirectory().getPath();
        String campaignPath = rootPath + I2WConfig.SDK_FOLDER + "campaigns/";

        // Remove database record and creatives
        String imageUrl = cp.getImage();
        String iconUrl = cp.getIcon();
        String socialUrl = cp.getSocialImage();

        // Each creative is optional; a null URL means nothing was downloaded for it.
        if (imageUrl != null) {
            String imagePath = campaignPath + getCreativeFileName(imageUrl);
            File image = new File(imagePath);
            if (image.exists()) {
                image.delete();
            }
        }

        if (iconUrl != null) {
            String iconPath = campaignPath + getCreativeFileName(iconUrl);
            File icon = new File(iconPath);
            if (icon.exists()) {
                icon.delete();
            }
        }

        if (socialUrl != null) {
            String socialImagePath = campaignPath + getCreativeFileName(socialUrl);
            File socialImage = new File(socialImagePath);
            if (socialImage.exists()) {
                socialImage.delete();
            }
        }

        db.removeCampaign(cp.getID());
    }

    /**
     * Drops every active campaign whose end time, in seconds, is before now; keys are collected
     * first and removed after the loop so the map is not changed while it is being iterated.
     */
    private synchronized void removeExpiredCampaigns() {

        if ((mCampaigns == null) ||
            (mCampaigns.size() == 0)) {
            return;
        }

        // Unix time in seconds, the unit the end time is compared in.
        int now = (int)Math.floor(System.currentTimeMillis() / 1000);

        ArrayList<Integer> campToRemove = new ArrayList<Integer>();

        Iterator it = mCampaigns.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<Integer, CampaignProfile> elems = (Map.Entry<Integer, CampaignProfile>)it.next();
            CampaignProfile cp = elems.getValue();

            if (cp.getEndTime() < now) {
                removeCampaign(cp);
                campToRemove.add(elems.getKey());
            }
        }

        // Remove active queue
        for (Integer campid : campToRemove) {
            mCampaigns.remove(campid);
        }
    }

    /**
     * The fetch thread checks this flag after its network wait, so the pause begins before the
     * next pending campaign is processed.
     */
    public void suspendFetchingTemporarily(){
        mPauseFetchingThread = true;
        if (I2WConfig.DEBUG_MODE) {
            L.d("FM", "mPauseFetchingThread ..." + mPauseFetchingThread);
        }
    }

    /**
     * Runs the fetch loop on its own thread, since each fetch blocks on HTTP requests and
     * downloads.
     */
    private void startFetchingThread() {

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                // The first pass with a network only prunes expired campaigns, then loops again to
                // recheck the stop flag and the network.
                boolean firstTime = true;
                boolean catchException = false;
                while (mStopped == false) {

                    try {
                        // After a failed fetch or an exception, waits up to BACKOFF milliseconds
                        // on the manager monitor; a connectivity notifyAll can end the wait early.
                        if (catchException) {
                            synchronized (CampaignManager.this) {
                                CampaignManager.this.wait(I2WConfig.BACKOFF);
                                catchException = false;
                            }
                        }

                        // Blocks until onConnectivityChanged sets the flag and notifies; continue
                        // then rechecks mStopped before any work is done.
                        synchronized (CampaignManager.this) {
                            if (mNetworkAvailable == false) {
                                CampaignManager.this.wait();
                                continue;
                            }
                        }


                        if (firstTime) {
                            removeExpiredCampaigns();
                            firstTime = false;
                            continue;
                        }



                        if(mPauseFetchingThread){
                            try {
                                if (I2WConfig.DEBUG_MODE) {
                                    L.e("[CampaignManager] Stop campaign fetching temporarily");
                                }

                                Thread.sleep(I2WConfig.SUSPEND_FETCHING_TIME);
                            } catch (Exception e) {}

                            if (I2WConfig.DEBUG_MODE) {
                                L.e("[CampaignManager] Resume campaign fetching");
                            }
                            mPauseFetchingThread = false;
                        }

                        // Blocks on the queue lock when the queue is empty and returns null after
                        // being woken, so the loop simply starts over and reads the newly added
                        // head on the next pass.
                        StoredCampaign sc = getPendingCampaign();

                        if (sc == null) {
                            if (I2WConfig.DEBUG_MODE) {
                                L.d("FM", "sc == null ...");
                            }
                            continue;
                        }

                        // Also returns true when the campaign was dropped as invalid, so dropped
                        // campaigns leave the queue as well.
                        boolean fetchResult = fetchCampaign (sc);
                        if (fetchResult) {
                            if (I2WConfig.DEBUG_MODE) {
                                L.d("FM", "fetch OK ..." );
                            }
                            removePendingCampaign(sc.getID());
                            // The listener fires at most once: after the first successful fetch
                            // that leaves at least one active campaign, after which it is cleared.
                            if ((mCampaignReadyListener != null) && (mCampaigns.size() > 0)) {
                                mCampaignReadyListener.onCampaignReady();
                                mCampaignReadyListener = null;
                            }
                        } else {
                            if (I2WConfig.DEBUG_MODE) {
                                L.d("FM", "fetch catchException ...");
                            }
                            catchException = true;
                        }

                        // Throttles fetching once more than CAMPAIGN_FETCH_MAX_COUNT campaigns are
                        // active by sleeping CAMPAIGN_FETCH_INTERVAL before the next item.
                        if (mCampaigns.size() > I2WConfig.CAMPAIGN_FETCH_MAX_COUNT) {
                            try {
                                if (I2WConfig.DEBUG_MODE) {
                                    L.e("[CampaignManager] Sleep for a while campaign fetching ...");
                                }

                                Thread.sleep(I2WConfig.CAMPAIGN_FETCH_INTERVAL);
                            } catch (Exception e) {}
                        }

                    } catch (Exception e) {
                        // Any unexpected error makes the next iteration wait for the backoff
                        // before retrying.
                        catchException = true;
                        L.e("[CampaignManager] Exception at fetching loop : %s", e.toString());
                    }
                }
            }
        });

        t.start();
    }

    /**
     * Valid only when the end time is in the future and the target package rule for the type
     * holds; an empty package name always passes, an unknown type fails, and parse errors are
     * logged and count as invalid.
     */
    private boolean campaignValidation(String params) {

        boolean valid = false;
        try {

            int now = (int)(System.currentTimeMillis() / 1000);

            JSONObject props = new JSONObject(params);
            CampaignProfile profile = new CampaignProfile(props);

            if (profile.getEndTime() > now) {

                String targetPackage = profile.getPackageName();
                // Calling equals on a null package name throws here, and the catch below makes the
                // campaign invalid.
                if (targetPackage.equals("")) {
                    valid = true;
                } else {

                    String type = profile.getType();
                    if (type.equals("APP_BASIC") ||
                        type.equals("APP_SOCIAL") ||
                        type.equals("APP_CROSS_RECOMMEND")) {

                        // Basic types will be dropped if target app is already installed
                        if (SystemTool.isPackageInstalled(mContext, targetPackage) == false) {
                            valid = true;
                        }

                    } else if (type.equals("APP_LINE_REFERRAL")) {

                        // Line referral types will be dropped if Line or target app is not installed
                        if (SystemTool.isPackageInstalled(mContext, "jp.naver.line.android") &&
                            SystemTool.isPackageInstalled(mContext, targetPackage)) {
                            // Requires both the fixed companion package named in the condition and
                            // the target package to be installed.
                            valid = true;
                        }

                    } else if (type.equals("APP_FB_REFERRAL")) {

                        // Facebook referral types will be dropped if Facebook or target app is not installed
                        if (SystemTool.isPackageInstalled(mContext, "com.facebook.katana") &&
                            SystemTool.isPackageInstalled(mContext, targetPackage)) {
                            valid = true;
                        }

                    } else if (type.equals("WEB_REDIRECT")) {
                        // Web redirects pass regardless of which packages are installed.
                        valid = true;
                    }
                }
            }
        } catch (Exception e) {
            L.e("[CampaignManager] Exception at campaignValidation : %s", e.toString());
        }

        return valid;
    }

    /**
     * Returns true when the campaign became ready or was dropped as invalid, and false when it
     * should be retried; only params exactly equal to the empty string trigger the profile
     * request, so null params go straight to the creative check.
     */
    private boolean fetchCampaign(StoredCampaign sc) {

        boolean ok = false;

        if ((sc.getParam() != null) && (sc.getParam().equals(""))) {

            String param = getCampaignProfile(sc.getID());

            if (param == null) {
                // A failed or empty profile response leaves the record pending for a retry after
                // the backoff.
                return ok;
            }

            if (!campaignValidation(param)) {
                mDroppedCampaign.add(sc.getID());
                // The campaign is not in the active map yet, so this takes the branch that removes
                // it from the pending queue and the database.
                removeCampaign(sc.getID());
                return true;
            }

            sc.setParam(param);

            DBManager db = DBManager.getInstance();
            // Persisting the params means a retry after a creative failure skips the profile
            // request.
            db.updateCampaignParam(sc.getID(), param);
        }

        if (checkCreative(sc)) {

            DBManager db = DBManager.getInstance();
            // Marking the record ready lets the next init load it straight into the active map
            // without fetching again.
            db.updateCampaignReady(sc.getID(), 1);

            try {
                JSONObject props = new JSONObject(sc.getParam());
                CampaignProfile cp = new CampaignProfile(props);
                cp.setViewed(sc.getViews());

                synchronized (this) {
                    // Guarded by the manager monitor because getCampaigns and the other
                    // synchronized methods read the map from other threads.
                    mCampaigns.put(sc.getID(), cp);
                }
            } catch (JSONException e) {
                L.e("[CampaignManager] Exception at parsing campaign[%d] params : %s",
                    sc.getID(), e.toString());
            }

            ok = true;
        }

        return ok;
    }

    /**
     * Makes a blocking request through the shared handler and returns the JSON text of the first
     * element of "items"; a failed request, a missing key, an empty array or a parse error all
     * yield null.
     */
    private String getCampaignProfile(int campid) {

        String param = null;

        // Resets the shared handler's previous result; this method and downloadCreative both reuse
        // it, and both are called from the fetch thread.
        mHttpHandler.clear();
        mHttpClient.get(mContext, I2WConfig.CAMPAIGN_URL + "?campid=" + campid, mHttpHandler);
        mHttpHandler.waitResult();

        if (mHttpHandler.getResult()) {

            try {
                JSONObject resp = new JSONObject(mHttpHandler.getResponse());

                if (resp.has("items") == false) {
                    return param;
                }

                JSONArray items = resp.getJSONArray("items");

                if (items.length() == 0) {
                    return param;
                }

                JSONObject campaign = items.getJSONObject(0);

                param = campaign.toString();

            } catch (Exception e) {
                L.e("[CampaignManager] Exception at getCampaignProfile[%d] : %s",
                    campid, e.toString());
            }
        }

        return param;
    }

    /**
     * Returns the last path segment, for example "a/b/icon.png" gives "icon.png"; split drops
     * trailing empty strings, so "a/b/" gives "b", and URLs that end in the same name share one
     * local file.
     */
    private String getCreativeFileName(String url) {

        String [] parts = url.split("/");
        return parts[parts.length - 1];
    }

    /**
     * Downloads with a synchronous client and forwards the outcome into mHttpHandler, so the
     * caller reads the result the same way it does for text requests; name is the full local file
     * path.
     */
    private boolean downloadCreative(final String url, final String name) {

        // The binary handler matches the response content type against these patterns, and ".*"
        // accepts any type.
        String [] ALLOW_TYPES = new String[1];
        ALLOW_TYPES[0] = ".*";

        mHttpHandler.clear();
        new SyncHttpClient().get(url, new BinaryHttpResponseHandler(ALLOW_TYPES) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                try {
                    File resourceFile = new File(name);
                    // Writes the whole body in one call; a write error is reported as a download
                    // failure, so the campaign stays pending.
                    OutputStream out = new FileOutputStream(resourceFile);
                    out.write(binaryData);
                    out.close();

                    mHttpHandler.onSuccess(statusCode, headers, "");
                } catch (Exception e) {
                    if (I2WConfig.DEBUG_MODE) {
                        L.e("[CampaignManager] Exception at downloading [%s] : %s", url, e.toString());
                    }

                    mHttpHandler.onFailure(statusCode, headers, "", null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

                if (I2WConfig.DEBUG_MODE) {
                    L.e("[CampaignManager] Failed to download [%s] : %d", url, statusCode);
                }
                mHttpHandler.onFailure(statusCode, headers, "", null);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }
        });
        mHttpHandler.waitResult();

        return mHttpHandler.getResult();
    }

    /**
     * Downloads only the creatives whose files are missing, so a retry resumes after the ones
     * already saved; any failed download or exception returns false and the whole campaign is
     * retried later.
     */
    private boolean checkCreative(StoredCampaign sc) {

        boolean ok = false;

        try {

            JSONObject props = new JSONObject(sc.getParam());
            CampaignProfile cp = new CampaignProfile(props);

            String imageUrl = cp.getImage();
            String iconUrl = cp.getIcon();
            String socialImageUrl = cp.getSocialImage();

            String rootPath = Environment.getExternalStorageDirectory().getPath();
            String campaignPath = rootPath + I2WConfig.SDK_FOLDER + "campaigns/";

            if (imageUrl != null) {
                String imagePath = campaignPath + getCreativeFileName(imageUrl);
                File image = new File(imagePath);
                if (image.exists() == false) {
                    if (downloadCreative(imageUrl, imagePath) == false) {

                        if (I2WConfig.DEBUG_MODE) {
                            L.e("[CampaignManager] download image[%s] failed", imagePath);
                        }

                        return false;
                    }
                }
            }

            if (iconUrl != null) {
                String iconPath = campaignPath + getCreativeFileName(iconUrl);
                File icon = new File(iconPath);
                if (icon.exists() == false) {
                    if (downloadCreative(iconUrl, iconPath) == false) {

                        if (I2WConfig.DEBUG_MODE) {
                            L.e("[CampaignManager] download icon[%s] failed", iconPath);
                        }

                        return false;
                    }
                }
            }

            if (socialImageUrl != null) {
                String socialImagePath = campaignPath + getCreativeFileName(socialImageUrl);
                File socialImage = new File(socialImagePath);
                if (socialImage.exists() == false) {
                    if (downloadCreative(socialImageUrl, socialImagePath) == false) {

                        if (I2WConfig.DEBUG_MODE) {
                            L.e("[CampaignManager] download socialImage[%s] failed", socialImagePath);
                        }

                        return false;
                    }
                }
            }

            ok = true;
        } catch (Exception e) {

            if (I2WConfig.DEBUG_MODE) {
                L.e("[CampaignManager] Exception at checkCreative[%d] : %s",
                    sc.getID(), e.toString());

                L.e("[CampaignManager] Params : %s", sc.getParam());
            }
        }

        return ok;
    }

    /**
     * notifyAll wakes the fetch thread if it is waiting in getPendingCampaign on an empty queue.
     */
    public void addPendingCampaign(StoredCampaign sc) {
        synchronized (mQueueLock) {
            mPendingCampaigns.add(sc);
            mQueueLock.notifyAll();
        }
    }

    /**
     * Returns the queue head without removing it, or, when the queue is empty, waits until
     * notified and returns null so the caller loops again.
     */
    public StoredCampaign getPendingCampaign() {

        StoredCampaign sc = null;
        synchronized (mQueueLock) {
            if (mPendingCampaigns.size() > 0) {
                sc = mPendingCampaigns.get(0);
            } else {
                try {
                    mQueueLock.wait();
                } catch (Exception e) {
                    L.e("[CampaignManager] Exception at waiting pending campaign : %s", e.toString());
                }
            }
        }

        return sc;
    }

    public void removePendingCampaign(int campid) {

        synchronized (mQueueLock) {
            // Stops after the first match; continuing to iterate after remove would raise a
            // concurrent modification error.
            for (StoredCampaign sc : mPendingCampaigns) {

                if (sc.getID() == campid) {
                    mPendingCampaigns.remove(sc);
                    break;
                }
            }
        }
    }

    /**
     * For an active campaign deletes its files, database row and map entry; otherwise only the
     * pending entry and database row are removed, because no creatives are known.
     */
    public synchronized void removeCampaign(int campid) {

        if (mCampaigns.containsKey(campid)) {
            CampaignProfile cp = mCampaigns.get(campid);
            removeCampaign(cp);
            mCampaigns.remove(campid);
        } else {
            removePendingCampaign(campid);

            DBManager db = DBManager.getInstance();
            db.removeCampaign(campid);
        }
    }

    /**
     * Ids dropped by validation accumulate here until clearDroppedCampaign; the getter hands out
     * the live list rather than a copy.
     */
    private ArrayList<Integer> mDroppedCampaign = new ArrayList<Integer>();
    public void clearDroppedCampaign() {
        mDroppedCampaign.clear();
    }
    public ArrayList<Integer> getDroppedCampaign() {
        return mDroppedCampaign;
    }

    /**
     * One-shot callback, cleared on the fetch thread after it first fires.
     */
    private CampaignReadyListener mCampaignReadyListener = null;
    public void setCampaignReadyListener(CampaignReadyListener listener) {
        mCampaignReadyListener = listener;
    }

    /**
     * Treats every database record as a removal candidate and strikes each id the server sends;
     * unknown ids are stored with empty params and queued, and known ids are left unchanged. For
     * example, database ids {1, 2} and server ids [2, 3] add 3 as pending, keep 2 and remove 1.
     */
    public synchronized void syncCampaignList(JSONArray campaigns) {

        if (mCampaigns == null) {
            return;
        }

        // Sync from server
        DBManager db = DBManager.getInstance();

        ArrayList<StoredCampaign> campsToRemove = db.getCampaignList();


        for (int i = 0; i < campaigns.length(); ++i) {
            try {
                JSONObject camp = campaigns.getJSONObject(i);

                // A malformed entry throws here and is logged, so the remaining entries are still
                // processed.
                int campid = camp.getInt("campid");
                int viewed = camp.getInt("viewed");

                if (campsToRemove != null) {
                    for (StoredCampaign sc : campsToRemove) {
                        if (sc.getID() == campid) {
                            campsToRemove.remove(sc);
                            break;
                        }
                    }
                }

                if (db.checkCampaignExist(campid) == false) {
                    // Empty params make fetchCampaign request the profile before downloading
                    // creatives.
                    db.addCampaign(campid, viewed, 0, "");

                    if (I2WConfig.DEBUG_MODE) {
                        L.d("FM", "addPendingCampaign " + campid);
                    }

                    addPendingCampaign(new StoredCampaign(campid, viewed, 0, ""));
                } else {
                    if (I2WConfig.DEBUG_MODE) {
                       L.d("FM", "is in database .. skip adding pending list");
                    }
                }
            } catch (Exception e) {
                L.e("[CampaignManager] Exception at parsing campaign data : %s", e.toString());
            }
        }

        if (campsToRemove != null) {
            for (StoredCampaign sc : campsToRemove) {
                if (I2WConfig.DEBUG_MODE) {
                   L.d("FM", "removePendingCampaign " + sc.getID());
                }
                // The pending entry is dropped first so the fetch thread cannot pick it up again
                // while it is being deleted.
                removePendingCampaign(sc.getID());
                try {
                    removeCampaign(sc.getID());
                } catch(Exception e) {
                    L.e("[CampaignManager] Exception at removing campaign[%d] : %s",
                        sc.getID(), e.toString());
                }
            }
        }


    }

    /**
     * Increments the view count in memory and in the database; ids that are not in the active map
     * are ignored.
     */
    public synchronized void increaseCampaignViews(int campid) {

        if ((mCampaigns == null) ||
            (!mCampaigns.containsKey(campid))) {
            return;
        }

        CampaignProfile cp = mCampaigns.get(campid);
        cp.setViewed(cp.getViewed() + 1);

        DBManager db = DBManager.getInstance();
        db.updateCampaignViews(campid, cp.getViewed());
    }

    /**
     * Only connectivity broadcasts are handled; other actions are ignored.
     */
    @Override
    public void onMessage(Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            onConnectivityChanged();
        }
    }

    /**
     * No active network clears the flag, and a connected or connecting one sets it and wakes the
     * fetch thread; an active network that is neither leaves the flag as it was.
     */
    private void onConnectivityChanged() {

        try {
            ConnectivityManager connMgr =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            if (activeNetwork == null) {
                mNetworkAvailable = false;
            } else if (activeNetwork.isConnectedOrConnecting()) {

                mNetworkAvailable = true;
                synchronized (this) {
                    notifyAll();
                }
            }
        } catch (Exception e) {
            L.e("[CampaignManager] Catch exception at onConnectivityChanged : %s", e.toString());
        }
    }

    /**
     * Receives a single call when the first campaign becomes ready.
     */
    public interface CampaignReadyListener {

        public void onCampaignReady();
    }

    /**
     * Logs the database rows, the active map and the pending queue at error level for debugging.
     */
    private void dumpDB() {

        L.e("[CampaignManager] Dump database and queue status");

        DBManager db = DBManager.getInstance();
        ArrayList<StoredCampaign> camps = db.getCampaignList();
        if (camps != null) {
            L.e("[CampaignManager]  - Dump db campaigns :");
            for (StoredCampaign sc : camps) {

                L.e("[CampaignManager]    - Campaign[%d][%s][viewed = %d]",
                    sc.getID(), (sc.getReady() ? "Ready" : "NotReady"), sc.getViews());

                L.e("[CampaignManager]      - Params = %s", sc.getParam());
            }
        } else {
            L.e("[CampaignManager]  - DB campaign is null");
        }

        if (mCampaigns != null) {
            L.e("[CampaignManager]  - Dump active campaign queue :");
            Iterator it = mCampaigns.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry<Integer, CampaignProfile> elems = (Map.Entry<Integer, CampaignProfile>)it.next();
                CampaignProfile cp = elems.getValue();

                L.e("[CampaignManager]    - Campaign[%d][viewed = %d]",
                    elems.getKey(), cp.getViewed());

                L.e("[CampaignManager]      - AppName = %s", cp.getAppName());
                L.e("[CampaignManager]      - StartTime = %d", cp.getStartTime());
                L.e("[CampaignManager]      - EndTime = %d", cp.getEndTime());
                L.e("[CampaignManager]      - Type = %s", cp.getType());
                L.e("[CampaignManager]      - Rewards = %d", cp.getReward());
                L.e("[CampaignManager]      - PackageName = %s", cp.getPackageName());
            }
        } else {
            L.e("[CampaignManager]   - Active campaign queue is null");
        }

        if (mPendingCampaigns != null) {
            L.e("[CampaignManager]  - Dump pending campaigns :");
            for (StoredCampaign sc : mPendingCampaigns) {

                L.e("[CampaignManager]    - Campaign[%d][%s][viewed = %d]",
                    sc.getID(), (sc.getReady() ? "Ready" : "NotReady"), sc.getViews());

                L.e("[CampaignManager]      - Params = %s", sc.getParam());
            }
        } else {
            L.e("[CampaignManager]  - Pending campaign is null");
        }
    }
}
