/*
 * Supplies rows for a ringtone ListView from the ringtone list of one music category, fetched
 * through CMSManager and kept in a per-category cache so returning to a category reuses the
 * earlier result. setMusicCategory chooses the category; on a cache miss the list is emptied and
 * refilled when the fetch callback arrives, and notifyDataSetChanged is then posted to the UI
 * thread of the context, which must be an Activity. Rows are built in code by createView and
 * filled in getView, with three invisible blank rows after the records. Taps go to the
 * OnItemSelectListener, and one static instance is shared until fini or a failed fetch clears it.
 */
package com.torrobex.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.manager.CMSManager;
import com.torrobex.sdk.manager.DataManager;
import com.torrobex.sdk.model.RingtoneRecord;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.SoftReferenceHashTable;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

public class RingtoneListAdapter extends BaseAdapter implements DataManager.FiniListener {
    /**
     * Fixed ids given to the row container and its children in createView, so getView can find
     * them again with findViewById in a recycled row.
     */
    private static final int VIEW_ID_LAYOUT = 0x2EE1;
    private static final int VIEW_ID_NAME = 0x2EE2;
    private static final int VIEW_ID_ICON = 0x2EE3;
    private static final int VIEW_ID_AUTHOR = 0x2EE4;
    private static final int VIEW_ID_ARROW = 0x2EE5;
    // Blank rows appended after the last ringtone
    private static final int OVERSCROLLl_ITEMS = 3;

    /**
     * Records currently shown; it is swapped for another list rather than edited, and is empty
     * while a fetch for the chosen category is pending.
     */
    private List<RingtoneRecord> mList;
    private Context mContext;
    /**
     * Category most recently passed to setMusicCategory; fetch callbacks compare against it to
     * drop results for a category no longer shown.
     */
    private int mMCatid;
    private OnItemSelectListener mListener;
    /**
     * Shared instance handed out by getInstance; set back to null by fini and by a failed fetch,
     * after which the next getInstance builds a new adapter with an empty cache.
     */
    private static RingtoneListAdapter mInstance;
    /**
     * Ringtone lists keyed by category id; a get that returns null in setMusicCategory starts a
     * new fetch.
     */
    private SoftReferenceHashTable<Integer, List<RingtoneRecord>> mCachedRingtoneList;

    /**
     * Returns the existing instance when there is one, so ctx only matters for the first call
     * after startup, fini or a fetch error.
     */
    public static RingtoneListAdapter getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new RingtoneListAdapter(ctx);
        }
        return mInstance;
    }

    /**
     * ctx must implement DataManager.IDataObserver or the cast below throws ClassCastException;
     * registering as a fini listener lets that observer clear the shared instance through onFini.
     */
    public RingtoneListAdapter(Context ctx) {
        mContext = ctx;
        mList = new ArrayList<RingtoneRecord>();
        mCachedRingtoneList = new SoftReferenceHashTable<Integer, List<RingtoneRecord>>();
        ((DataManager.IDataObserver) ctx).onAddFiniListener(this);
    }

    /**
     * On a cache hit the cached list is shown directly and nothing is fetched; RingtonePage
     * attaches the adapter to its ListView after this call, so the list reads the new data then.
     */
    public void setMusicCategory(int mcatid) {
        mMCatid = mcatid;
        List<RingtoneRecord> list = mCachedRingtoneList.get(mcatid);
        if (list == null) {
            // Empty until the fetch returns, so getCount reports only the three blank rows
            // meanwhile.
            mList = new ArrayList<RingtoneRecord>();
            CMSManager.getInstance().fetchRingtoneList(mcatid, new CMSManager.OnRingtoneLoadedListener() {
                @Override
                public void onLoaded(int mcatid, List<RingtoneRecord> list) {
                    mCachedRingtoneList.put(mcatid, list);
                    // Guard against late replies: if category 5 is requested, then 7 before the
                    // reply for 5 arrives, that reply is cached but mList keeps showing category
                    // 7.
                    if (mMCatid == mcatid) {
                        mList = list;
                        // mContext is null after fini, and then no UI update is attempted;
                        // otherwise runOnUiThread makes notifyDataSetChanged run on the UI thread
                        // whichever thread delivers onLoaded.
                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError() {
                    if (mContext != null && mListener != null) {
                        mListener.onError();
                    }
                    // Dropping the shared instance means the next getInstance starts over with an
                    // empty cache instead of reusing this adapter.
                    RingtoneListAdapter.mInstance = null;
                }
            });
        } else {
            mList = list;
        }
    }

    public void releaseResource() {
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // Three rows beyond the records: with 10 records the list has 13 rows, and positions 10 to
        // 12 are blank.
        return mList.size() + OVERSCROLLl_ITEMS;
    }

    @Override
    public Object getItem(int position) {
        // Null for the trailing blank positions, which hold no record.
        return position >= mList.size() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is built here; a recycled row keeps its children and is refilled below
        // through the fixed ids.
        if (convertView == null) {
            convertView = createView();
        }

        RelativeLayout layout = (RelativeLayout) convertView.findViewById(VIEW_ID_LAYOUT);
        // Trailing rows are hidden but keep their height, leaving empty space after the last
        // ringtone.
        if (position >= mList.size()) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            AssetsManager am = AssetsManager.getInstance();
            final RingtoneRecord rr = mList.get(position);
            convertView.setVisibility(View.VISIBLE);

            // Set again on every bind so a recycled row reports the record at its current
            // position, not the one it showed first.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelect(rr);
                    }
                }
            });

            TextView name = (TextView) convertView.findViewById(VIEW_ID_NAME);
            name.setText(rr.getName());
            TextView author = (TextView) convertView.findViewById(VIEW_ID_AUTHOR);
            author.setText(rr.getAuthor());
            ImageView icon = (ImageView) convertView.findViewById(VIEW_ID_ICON);
            // Shows the theme's loading image in the icon until the image at the record's icon URL
            // has loaded.
            UrlImageViewHelper.setUrlDrawable(icon, rr.getIcon(), am.getThemeDrawable("music_list_load.jpg"), null);
        }
        return convertView;
    }

    /**
     * Builds one fixed-height row with the icon, name and author on the left and an arrow on the
     * right, all sized and placed from LayoutManager metrics. Returns null once the adapter has
     * been finished and its context cleared.
     */
    private View createView() {
        if (mContext == null) {
            return null;
        }
        AssetsManager am = AssetsManager.getInstance();
        LayoutManager lm = LayoutManager.getInstance();

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_HEIGHT));

        final RelativeLayout layout = new RelativeLayout(mContext);
        layout.setId(VIEW_ID_LAYOUT);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.setLayoutParams(layoutParams);
        // No click handler yet; getView attaches one per record.
        layout.setOnClickListener(null);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Highlights the row while pressed and restores it on release or cancel; returning
                // false lets the event go on to the click listener set in getView.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layout.setBackgroundColor(0xFFCCECFF);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    layout.setBackgroundColor(0xFFFFFFFF);
                }
                return false;
            }
        });

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_ICON_SIZE),
                lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_ICON_SIZE));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.topMargin = lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_ICON_TOP_MARGIN);
        iconParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_ICON_LEFT_MARGIN);
        ImageView icon = new ImageView(mContext);
        icon.setId(VIEW_ID_ICON);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setLayoutParams(iconParams);

        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_ARROW_WIDTH),
                lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_ARROW_HEIGHT));
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.topMargin = lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_ARROW_TOP_MARGIN);
        arrowParams.rightMargin = lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_ARROW_RIGHT_MARGIN);
        ImageView arrow = new ImageView(mContext);
        arrow.setId(VIEW_ID_ARROW);
        arrow.setImageDrawable(am.getThemeDrawable("btn_list_back_nm.png"));
        arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        arrow.setLayoutParams(arrowParams);

        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_NAME_WIDTH),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        nameParams.topMargin = lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_NAME_TOP_MARGIN);
        nameParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_NAME_LEFT_MARGIN);
        TextView name = new TextView(mContext);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setIncludeFontPadding(false);
        name.setId(VIEW_ID_NAME);
        name.setTextColor(0xFF179DCB);
        // Metrics are taken as raw pixel sizes.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_NAME_TEXT_SIZE));
        name.setLayoutParams(nameParams);

        RelativeLayout.LayoutParams authorParams = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_AUTHOR_WIDTH),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        authorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        authorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        authorParams.topMargin = lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_AUTHOR_TOP_MARGIN);
        authorParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_AUTHOR_LEFT_MARGIN);
        TextView author = new TextView(mContext);
        author.setSingleLine(true);
        author.setEllipsize(TextUtils.TruncateAt.END);
        author.setIncludeFontPadding(false);
        author.setId(VIEW_ID_AUTHOR);
        author.setTextColor(0xFFA6A6A6);
        author.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_AUTHOR_TEXT_SIZE));
        author.setLayoutParams(authorParams);

        layout.addView(icon);
        layout.addView(arrow);
        layout.addView(name);
        layout.addView(author);
        return layout;
    }

    /**
     * Clearing the context first makes fetches still in flight on the old instance skip their UI
     * update and error report, since both check mContext.
     */
    public static void fini() {
        if (mInstance != null) {
            mInstance.mContext = null;
            mInstance = null;
        }
    }

    @Override
    public void onFini() {
        L.dd("fini " + this.getClass().getSimpleName());
        fini();
    }

    /**
     * Callbacks to the screen: onSelect with the tapped record, onError when the category fetch
     * fails.
     */
    public static interface OnItemSelectListener {
        public void onSelect(RingtoneRecord rr);

        public void onError();
    }
}
