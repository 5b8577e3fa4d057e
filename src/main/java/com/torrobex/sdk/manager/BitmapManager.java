/*
 * Keeps decoded bitmaps in four concurrent maps, one per image type, each keyed by the file path
 * the bitmap was decoded from. A get returns the stored bitmap when it is present and not
 * recycled; otherwise it decodes the file, stores it and returns it. A put adds a bitmap only when
 * no live one is stored. fini recycles and empties two of the maps and clears the preload queue,
 * leaving resource and campaign bitmaps cached.
 */
package com.torrobex.sdk.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.I2WPreLoadWorker;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.SystemTool;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapManager {

    /**
     * These values pick the map in AssetsManager.ImageMsg, which rejects any other type.
     */
    public static final int TYPE_RES = 0;
    public static final int TYPE_CAMP = 1;
    public static final int TYPE_DDC = 2;
    public static final int TYPE_PRADA = 3;

    private static BitmapManager mInstance;
    private ConcurrentHashMap<String, Bitmap> resImages;
    private ConcurrentHashMap<String, Bitmap> campaignImages;
    private ConcurrentHashMap<String, Bitmap> ddChannelImages;
    private ConcurrentHashMap<String, Bitmap> pradaImages;

    private BitmapManager ()
    {
        resImages    = new ConcurrentHashMap<String, Bitmap>();
        campaignImages    = new ConcurrentHashMap<String, Bitmap>();
        ddChannelImages    = new ConcurrentHashMap<String, Bitmap>();
        pradaImages    = new ConcurrentHashMap<String, Bitmap>();
    }

    public static synchronized BitmapManager getInstance() {
        if (mInstance == null) {
            mInstance = new BitmapManager();
        }
        return mInstance;
    }

    /**
     * Null options mean resource images always decode at full resolution.
     */
    public Bitmap getResBitmap(String name) {
        return get(resImages, name, null);
    }

    public Bitmap getCampaignBitmap(String name, BitmapFactory.Options mDecodeOptions)
    {
        return get(campaignImages, name, mDecodeOptions);
    }

    public Bitmap getDDChannelBitmap(String name, BitmapFactory.Options mDecodeOptions) {
        return get(ddChannelImages, name, mDecodeOptions);
    }

    public Bitmap getPradaBitmap(String name, BitmapFactory.Options mDecodeOptions) {
        return get(pradaImages, name, mDecodeOptions);
    }

    /**
     * Only the DD channel and Prada maps are recycled. Resource and campaign bitmaps survive, and
     * pending preload messages are dropped from the worker queue.
     */
    public synchronized void fini() {
        fini(this.ddChannelImages);
        fini(this.pradaImages);

        I2WPreLoadWorker.getInstance().clearQ();
    }


    public void putResBitmap(String name, Bitmap bm)
    {
        put(resImages, name, bm);
    }

    public void putCampaignBitmap(String name, Bitmap bm) {
        put(campaignImages, name, bm);
    }

    public void putDDChannelBitmap(String name, Bitmap bm) {
        put(ddChannelImages, name, bm);
    }

    public void putPradaBitmap(String name, Bitmap bm) {
        put(pradaImages, name, bm);
    }

    public boolean isResHasBitmap(String name)
    {
        return hasBitmap(resImages, name);
    }

    public boolean isCampaignHasBitmap(String name) {
        return hasBitmap(campaignImages, name);
    }

    public boolean isDDChannelHasBitmap(String name) {
        return hasBitmap(ddChannelImages, name);
    }

    public boolean isPradaHasBitmap(String name) {
        return hasBitmap(pradaImages, name);
    }

    private boolean hasBitmap(ConcurrentHashMap<String, Bitmap> images, String name) {
        Bitmap bp = null;

        if (images.containsKey(name)) {
            bp = images.get(name);
        }

        if (bp != null && !bp.isRecycled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A recycled bitmap already in the map counts as absent and is replaced; a live one is kept,
     * so the first stored live bitmap wins.
     */
    private void put(ConcurrentHashMap<String, Bitmap> images, String name, Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            if (!hasBitmap(images, name)) {
                images.put(name, bm);
            }
        }
    }

    private Bitmap get(ConcurrentHashMap<String, Bitmap> images, String name, BitmapFactory.Options mDecodeOptions)
    {
        Bitmap bp = null;

        // Storage is checked on every call, and without it null is returned even when a bitmap is
        // cached.
        if (!SystemTool.isExternalStorageAvailable()) return bp;

        bp = images.get(name);

        // A recycled entry is treated as a miss and is overwritten by the fresh decode.
        if (bp == null || bp.isRecycled()) {
            try {
                if (mDecodeOptions != null) {
                    bp = BitmapFactory.decodeFile(name, mDecodeOptions);
                } else {
                    bp = BitmapFactory.decodeFile(name);
                }

                // A failed decode returns null and stores nothing, so the next call tries the file
                // again. OutOfMemoryError is caught as well, leaving the caller with null.
                if (bp != null) {
                    images.put(name, bp);
                }

            } catch (OutOfMemoryError e) {
                L.e("Catch exception while fetching assets[%s] : %s", name, e.toString());
            } catch (RuntimeException e) {
                L.e("Catch exception while fetching assets[%s] : %s", name, e.toString());
            } catch (Exception e) {
                L.e("Catch exception while fetching assets[%s] : %s", name, e.toString());
            }
        }
        return bp;
    }

    /**
     * Each live bitmap is recycled before the map is cleared, so any reference a caller still
     * holds can no longer be drawn.
     */
    private void fini(ConcurrentHashMap<String, Bitmap> images) {
        synchronized (images) {
            Enumeration<String> enumHM = images.keys();
            while (enumHM.hasMoreElements()) {
                String name = enumHM.nextElement();
                Bitmap bp = images.get(name);

                if (bp != null && !bp.isRecycled()) {
                    bp.recycle();

                    if (I2WConfig.DEBUG_MODE) {
                        L.d("bp", "recycle " + name);
                    }
                }
            }

            images.clear();
        }
    }
}
