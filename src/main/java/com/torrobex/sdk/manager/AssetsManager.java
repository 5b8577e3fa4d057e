/*
 * Loads image files from the SDK folder on external storage as Drawables, memoizing each under its
 * name in a soft-reference table together with its decoded pixel size. Theme images come from the
 * assets folder at full resolution and may become nine-patches. Campaign creatives come from the
 * campaigns folder, are addressed by the last segment of their name and are sampled down on small
 * screens. Both preload methods skip this cache: they hand file names to the preload worker as one
 * ImageMsg, which fills BitmapManager's maps and reports each file to a callback.
 */
package com.torrobex.sdk.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;

import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.I2WPreLoadWorker;
import com.torrobex.sdk.interfaces.TorroBexCallBack;
import com.torrobex.sdk.interfaces.MsgObj;
import com.torrobex.sdk.model.CampaignProfile;
import com.torrobex.sdk.ui.LayoutManager;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.SoftReferenceHashTable;
import com.torrobex.sdk.utility.StringTool;
import com.torrobex.sdk.utility.SystemTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AssetsManager {

    /**
     * The instance of AssetsManager.
     */
    private static AssetsManager mInstance;

    /**
     * Mark if external storage is available when initializing.
     */
    boolean mStorageAvailable;

    /**
     * Temporary storage to cache the fetched drawables.
     */
    SoftReferenceHashTable<String, Object> mCache;

    /**
     * Use to cache the size of each bitmap.
     */
    HashMap<String, Size> mSizeCache;

    /**
     * The options to decode a bitmap.
     */
    BitmapFactory.Options mDecodeOptions;

    /**
     * The absolute path of assets folder.
     */
    String mAssetsRoot;

    /**
     * The absolute path of campaign assets folder.
     */
    String mCampaignsRoot;

    /**
     * Storage is checked only here. When it is unavailable, the roots and both caches stay null,
     * and each method that reads the caches or lists a folder returns early on mStorageAvailable.
     */
    private AssetsManager() {

        if (SystemTool.isExternalStorageAvailable()) {
            this.mStorageAvailable = true;
            this.mAssetsRoot = new StringBuilder(Environment.getExternalStorageDirectory().getPath())
                    .append(I2WConfig.SDK_FOLDER)
                    .append("assets/")
                    .toString();

            this.mCampaignsRoot = new StringBuilder(Environment.getExternalStorageDirectory().getPath())
                    .append(I2WConfig.SDK_FOLDER)
                    .append("campaigns/")
                    .toString();

            this.mCache = new SoftReferenceHashTable<String, Object>();
            this.mSizeCache = new HashMap<String, Size>();
        } else {
            this.mStorageAvailable = false;
        }

        initializeDecodeOptions();
    }

    /**
     * Lazy, synchronized creation: the storage check and the sample size are fixed by whichever
     * call comes first.
     */
    public static synchronized AssetsManager getInstance() {
        if (mInstance == null) {
            mInstance = new AssetsManager();
        }
        return mInstance;
    }

    @SuppressWarnings("deprecation")
    private void initializeDecodeOptions() {
        LayoutManager lm = LayoutManager.getInstance();

        int width = lm.getMetric(LayoutManager.LayoutID.SCREEN_WIDTH);
        int height = lm.getMetric(LayoutManager.LayoutID.SCREEN_HEIGHT);

        // Sample bitmaps down on screens smaller than 768x1280
        int sampleSize = 1;
        // Only a screen at least 768 wide and 1280 tall decodes at full size. Otherwise the ratio
        // follows orientation: 480x800 portrait gives round(768/480) = 2, 800x480 landscape gives
        // round(1280/480) = 3, and 1280x800 landscape fails the first test and gives
        // round(1280/800) = 2.
        if (1280 <= height && 768 <= width) {
            sampleSize = 1;
        } else {
            if (width > height) {
                sampleSize = Math.round( 1280f / (float) (height));
            } else {
                sampleSize = Math.round( 768f / (float) (width));
            }
        }

        this.mDecodeOptions = new BitmapFactory.Options();
        // These options reach only campaign decoding, in getCampaignDrawable and the campaign
        // preload; theme images decode without them.
        this.mDecodeOptions.inSampleSize = sampleSize;

        if (I2WConfig.DEBUG_MODE) {
            L.v("[AssetsManager] Bitmap sample size = %d", sampleSize);
        }
    }

     /**
     * Get the width of the Drawable which cached with the given name previously.
     *
     * @param name
     *            The name (inside the assets folder) of the Drawable object.
     * @return
     *            Return the width of the drawablle, return 0 either no such key exists or
     *            external storage is unavailable.
     */
    public int getThemeIntrinsicWidth(String name) {
        // A size exists only after getThemeDrawable or getCampaignDrawable has decoded the name.
        // For campaigns it is the sampled size, so with sample size 2 a 1000x600 file reports
        // 500x300.
        int size = 0;

        if (this.mStorageAvailable) {
            if ( this.mSizeCache.containsKey(name) ) {
                Size s = this.mSizeCache.get(name);
                size = s.mWidth;
            }
        }
        return size;
    }

     /**
     * Get the height of the Drawable which cached with the given name previously.
     *
     * @param name
     *            The name (inside the assets folder) of the Drawable object.
     * @return
     *            Return the height of the drawablle, return 0 either no such key exists or
     *            external storage is unavailable.
     */
    public int getThemeIntrinsicHeight(String name) {
        int size = 0;
        if (this.mStorageAvailable) {
            if ( this.mSizeCache.containsKey(name) ) {
                Size s = this.mSizeCache.get(name);
                size = s.mHeight;
            }
        }
        return size;
    }

    /**
     * Get the local path of a campaign creative.
     *
     * @param name
     *            The creative name; only its last path segment is used.
     * @return
     *            The absolute path inside the campaign assets folder.
     */
    public String getCampaignCreativePath(String name) {
        // Only the final segment is kept, so "promo/2/banner.png" and "banner.png" map to the same
        // file. split drops trailing empty strings, so "a/b/" resolves to "b".
        String[] tokens = name.split("/");
        return new StringBuilder(this.mCampaignsRoot)
                                .append(tokens[tokens.length - 1])
                                .toString();
    }

    public Drawable getCampaignDrawable(String name) {
        Drawable returnedDrawable = null;

        if (!this.mStorageAvailable) {
            return returnedDrawable;
        }

        // The table holds soft references, so an entry can be cleared between the two get calls.
        // When the second read returns null, the stale name and size are dropped and the file is
        // decoded again.
        if (mCache.get(name) != null) {
            returnedDrawable = (Drawable) mCache.get(name);
            if (returnedDrawable == null) {
                mCache.remove(name);
                mSizeCache.remove(name);
            }
        }

        if (returnedDrawable == null) {
            int width = 0;
            int height = 0;
            try {
                Bitmap bm = null;

                String[] tokens = name.split("/");
                String assetPath = new StringBuilder(this.mCampaignsRoot)
                                        .append(tokens[tokens.length - 1])
                                        .toString();

                // decodeFile returns null for a missing or undecodable file. getWidth then throws,
                // the catch logs it, and the method returns null without caching anything, so the
                // next call tries the file again.
                bm = BitmapFactory.decodeFile(assetPath, this.mDecodeOptions);
                width = bm.getWidth();
                height = bm.getHeight();
                returnedDrawable = new BitmapDrawable(bm);
            } catch (Exception e) {
                L.d("Catch exception while fetching assets[%s] : %s", name, e.toString());
            }

            if (returnedDrawable != null) {
                mCache.put(name, returnedDrawable);
                mSizeCache.put(name, new Size(width, height));
            }
        }

        return returnedDrawable;
    }

    public Drawable getThemeDrawable(String name) {
        Drawable returnedDrawable = null;

        if (!this.mStorageAvailable) {
            return returnedDrawable;
        }

        if (mCache.get(name) != null) {
            returnedDrawable = (Drawable) mCache.get(name);
            if (returnedDrawable == null) {
                mCache.remove(name);
                mSizeCache.remove(name);
            }
        }

        if (returnedDrawable == null) {
            int width = 0;
            int height = 0;
            try {
                Bitmap bp = null;

                // Theme names are appended whole, keeping any subfolders, and are decoded without
                // mDecodeOptions, so they always load at full resolution.
                String assetPath = new StringBuilder(mAssetsRoot).append(name).toString();
                bp = BitmapFactory.decodeFile(assetPath);
                width = bp.getWidth();
                height = bp.getHeight();

                byte[] ninePatchChunk = bp.getNinePatchChunk();
                // A bitmap carrying a valid nine-patch chunk becomes a NinePatchDrawable with
                // empty padding; any other becomes a plain BitmapDrawable.
                boolean isNinePatch = NinePatch.isNinePatchChunk(ninePatchChunk);

                if (isNinePatch) {
                    returnedDrawable = new NinePatchDrawable(bp, ninePatchChunk, new Rect(), null);
                } else {
                    returnedDrawable = new BitmapDrawable(bp);
                }
            } catch (Exception e) {
                L.d("Catch exception while fetching assets[%s] : %s", name, e.toString());
            }

            if (returnedDrawable != null) {
                mCache.put(name, returnedDrawable);
                mSizeCache.put(name, new Size(width, height));
            }
        }

        return returnedDrawable;
    }

    public void preloadResImage() {
        if (!this.mStorageAvailable) {
            return;
        }

        // list gives bare file names, or null when the folder is missing, in which case nothing is
        // queued. ImageMsg adds the assets root back for TYPE_RES.
        String[] names = new File(mAssetsRoot).list();
        if (names != null) {
            I2WPreLoadWorker.getInstance().queueI2WPreLoadWorker(
                    new ImageMsg(BitmapManager.TYPE_RES, names, null, mPreloadCallBack));
        }
    }

    /**
     * Each campaign adds up to three creatives (image, icon and social image), skipping null or
     * empty ones. The message is queued even when no path was collected.
     */
    public void preLoadCampaingImages(ArrayList<CampaignProfile> mCampaigns) {
        if (!this.mStorageAvailable) {
            return;
        }

        ArrayList<String> paths = new ArrayList<String>();
        for (CampaignProfile cp : mCampaigns) {
            for (String name : new String[] { cp.getImage(), cp.getIcon(), cp.getSocialImage() }) {
                if (!StringTool.isNullEmpty(name)) {
                    paths.add(getCampaignCreativePath(name));
                }
            }
        }
        // Full paths are queued, so BitmapManager's campaign map is keyed by the same path that
        // getCampaignCreativePath yields.
        I2WPreLoadWorker.getInstance().queueI2WPreLoadWorker(
                new ImageMsg(BitmapManager.TYPE_CAMP, paths.toArray(new String[paths.size()]),
                        mDecodeOptions, mPreloadCallBack));
    }

    /**
     * Preloading only warms BitmapManager's cache; ImageMsg logs each result.
     */
    private TorroBexCallBack mPreloadCallBack = new TorroBexCallBack() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFail() {
        }
    };

    /**
     * Preload work that carries either one name or an array of names, plus the BitmapManager type
     * that picks which map receives the bitmaps.
     */
    class ImageMsg implements MsgObj {

        public String name = null;
        public String[] names = null;
        public int type = 0;
        public TorroBexCallBack torroBexCallBack = null;
        public BitmapFactory.Options mDecodeOptions = null;

        public ImageMsg(int type, String name, BitmapFactory.Options mDecodeOptions,  TorroBexCallBack torroBexCallBack) {
            this.name = name;
            this.type = type;
            this.mDecodeOptions = mDecodeOptions;
            this.torroBexCallBack = torroBexCallBack;
        }

        public ImageMsg(int type, String names[], BitmapFactory.Options mDecodeOptions,  TorroBexCallBack torroBexCallBack) {
            this.names = names;
            this.type = type;
            this.mDecodeOptions = mDecodeOptions;
            this.torroBexCallBack = torroBexCallBack;
        }

        /**
         * Only TYPE_RES names are prefixed with the assets root; the other types expect a full
         * path. An unknown type returns false before any callback is made.
         */
        private boolean proccess(String name) {
            boolean bSuccess = false;
            Bitmap bp = null;
            BitmapManager bm = BitmapManager.getInstance();

            switch (type) {
                case BitmapManager.TYPE_RES:
                    bp =  bm.getResBitmap(mAssetsRoot + name);
                    break;
                case BitmapManager.TYPE_CAMP:
                    bp =  bm.getCampaignBitmap(name, mDecodeOptions);
                    break;
                case BitmapManager.TYPE_DDC:
                    bp =  bm.getDDChannelBitmap(name, mDecodeOptions);
                    break;
                case BitmapManager.TYPE_PRADA:
                    bp =  bm.getPradaBitmap(name, mDecodeOptions);
                    break;
                default:
                    return bSuccess;
            }

            if (bp != null && !bp.isRecycled()) {
                if (I2WConfig.DEBUG_MODE) {
                    L.d("bp", "[" + name + "] Success");
                }
                // The callback is called without a null check, so every message must be built with
                // one.
                torroBexCallBack.onSuccess();
                bSuccess = true;
            } else {
                if (I2WConfig.DEBUG_MODE) {
                    L.w("bp", "[" + name + "] fail !");
                }
                torroBexCallBack.onFail();
            }

            return bSuccess;
        }

        @Override
        public boolean proccess() {

            // In array mode the result is true whatever each file did, and per-file outcomes reach
            // the caller only through the callback. Null or empty names are skipped without a
            // callback.
            if (this.names != null) {
                for (String name : this.names) {
                    if (StringTool.isNullEmpty(name)) continue;
                    proccess(name);
                }
                return true;
            } else {
                return proccess(name);
            }
        }

        @Override
        public String toString() {
            return new StringBuilder("type[").append(type).append("]")
                    .append("name[").append(name).append("]")
                    .toString();
        }
    }

    /**
     * Pixel dimensions of a decoded bitmap, stored per name in mSizeCache.
     */
    private class Size {

        public int mWidth;
        public int mHeight;

        public Size(int witdh, int height) {
            this.mWidth = witdh;
            this.mHeight = height;
        }
    }

    /**
     * Drops the Drawable and its size so the next fetch decodes the file again; BitmapManager's
     * maps are left untouched.
     */
    public void clearCache(String name) {
        if (this.mStorageAvailable) {
            mCache.remove(name);
            mSizeCache.remove(name);
        }
    }

}
