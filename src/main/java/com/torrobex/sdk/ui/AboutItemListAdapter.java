/*
 * Backs an expandable list of about items for one about id. setAboutID picks the id and serves its
 * items from a per-id cache, or fetches them from the CMS on a miss. getView shows each row as a
 * header with a title and an arrow, plus a divider and HTML content that appear only for the
 * active item. Tapping a header toggles which single item is active and tells the
 * OnItemSelectListener. Because getView reads the active state only when rows rebind, the change
 * shows after notifyDataSetChanged, which AboutItemPage's listener calls. Like the category
 * adapter, it is a shared instance that fini drops on a fetch error or teardown.
 */
package com.torrobex.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.manager.CMSManager;
import com.torrobex.sdk.manager.CMSManager.OnAboutItemLoadedListener;
import com.torrobex.sdk.manager.DataManager;
import com.torrobex.sdk.manager.DataManager.IDataObserver;
import com.torrobex.sdk.model.AboutItemRecord;
import com.torrobex.sdk.ui.LayoutManager.LayoutID;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.SoftReferenceHashTable;

import java.util.ArrayList;
import java.util.List;

public class AboutItemListAdapter extends BaseAdapter
        implements DataManager.FiniListener {

    /**
     * Ids set on the row's parts in createView and looked up in getView, so recycled rows can be
     * rebound.
     */
    private static final int VIEW_ID_LAYOUT = 13001;
    private static final int VIEW_ID_TITLE = 13002;
    private static final int VIEW_ID_CONTENT = 13003;
    private static final int VIEW_ID_DIVIDER = 13004;
    private static final int VIEW_ID_ICON = 13005;

    public interface OnItemSelectListener {
        public void onSelect(AboutItemRecord air);
        public void onError();
    }

    private static AboutItemListAdapter mInstance;
    private Context mContext;
    private List<AboutItemRecord> mList;
    /**
     * Item id of the expanded row, or -1 when none is expanded; at most one row is expanded at a
     * time.
     */
    private int mActiveItemID;
    /**
     * About id whose items mList shows; fetch results for any other id are cached but not shown.
     */
    private int mAboutID;
    private OnItemSelectListener mListener;
    /**
     * Item lists already loaded, keyed by about id, so coming back to an id reuses its list
     * instead of fetching again.
     */
    private SoftReferenceHashTable<Integer, List<AboutItemRecord>> mCachedAboutItemList;

    public static AboutItemListAdapter getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new AboutItemListAdapter(ctx);
        }
        return mInstance;
    }

    /**
     * Unlike the category adapter, no fetch starts here; nothing loads until setAboutID is called.
     * Throws ClassCastException unless ctx implements IDataObserver.
     */
    public AboutItemListAdapter(Context ctx) {
        mContext = ctx;
        mList = new ArrayList<AboutItemRecord>();
        mCachedAboutItemList = new SoftReferenceHashTable<Integer, List<AboutItemRecord>>();
        ((IDataObserver)ctx).onAddFiniListener(this);
    }

    public void setAboutID(int aboutid) {
        mAboutID = aboutid;
        // Switching ids collapses any expanded row, so an item id from the previous id never stays
        // active.
        mActiveItemID = -1;
        List<AboutItemRecord> list = mCachedAboutItemList.get(mAboutID);
        // On a cache miss the list is emptied first, so rows from the previous id are not shown
        // while the fetch runs.
        if (list == null) {
            mList = new ArrayList<AboutItemRecord>();
            CMSManager.getInstance().fetchAboutItem(mAboutID, new OnAboutItemLoadedListener() {
                @Override
                public void onLoaded(int aboutid, List<AboutItemRecord> air) {
                    // The result is cached under the id the callback reports, not under the
                    // current mAboutID. Example: setAboutID(3), then setAboutID(5) before 3 loads;
                    // when 3's items arrive they are cached under 3, and mList keeps showing 5's.
                    mCachedAboutItemList.put(aboutid, air);
                    if (mAboutID == aboutid) {
                        mList = air;
                        // A null context means fini already ran, so no redraw is posted to the
                        // Activity's UI thread.
                        if (mContext != null) {
                            ((Activity)mContext).runOnUiThread(new Runnable() {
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
                    // The listener is told only while the adapter is live; the shared instance is
                    // then dropped, so the next getInstance builds a new one.
                    if (mContext != null && mListener != null) {
                        mListener.onError();
                    }
                    AboutItemListAdapter.fini();
                }
            });
        } else {
            // A cache hit swaps in the stored list directly, with no fetch.
            mList = list;
        }

    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int index) {
        return (index >= mList.size()) ? null : mList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View v, ViewGroup parent) {
        if (v == null) {
            v = createView();
        }

        // An index beyond the current list yields an invisible placeholder row instead of an
        // exception.
        if (index >= mList.size()) {
            v.setVisibility(View.INVISIBLE);
        } else {
            final AssetsManager am = AssetsManager.getInstance();
            final AboutItemRecord air = mList.get(index);
            v.setVisibility(View.VISIBLE);

            RelativeLayout layout = (RelativeLayout) v.findViewById(VIEW_ID_LAYOUT);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle example: with the active id at -1, tapping item 7 makes 7 active;
                    // tapping 7 again returns to -1; tapping 9 while 7 is active moves the
                    // expansion to 9.
                    if (mActiveItemID == air.getItemID()) {
                        mActiveItemID = -1;
                    } else {
                        mActiveItemID = air.getItemID();
                    }
                    // Only the state changes here; the row's look updates when the listener
                    // triggers a rebind.
                    if (mListener != null) {
                        mListener.onSelect(air);
                    }
                }
            });

            TextView title = (TextView) v.findViewById(VIEW_ID_TITLE);
            title.setText(air.getTitle());

            ImageView icon = (ImageView) v.findViewById(VIEW_ID_ICON);

            TextView content = (TextView) v.findViewById(VIEW_ID_CONTENT);
            // Content is parsed as HTML on every bind, even while it is hidden.
            content.setText(Html.fromHtml(air.getContent()));

            View divider = v.findViewById(VIEW_ID_DIVIDER);
            // Expanded rows get the blue title, a visible divider and content, and the up arrow.
            // Other rows revert to the grey title, hidden parts and the down arrow, which also
            // resets recycled views that were last bound expanded.
            if (mActiveItemID == air.getItemID()) {
                title.setTextColor(Color.rgb(23, 157, 235));
                divider.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                icon.setImageDrawable(am.getThemeDrawable("btn_list_up.png"));
            } else {
                title.setTextColor(Color.rgb(93, 93, 93));
                divider.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                icon.setImageDrawable(am.getThemeDrawable("btn_list_down.png"));
            }
        }
        return v;
    }

    /**
     * Builds a vertical outer layout holding three parts: a fixed-height header (title top-left,
     * arrow top-right), a divider line, and the content text. Only the header shows until getView
     * expands the row.
     */
    private View createView() {
        final AssetsManager am = AssetsManager.getInstance();
        final LayoutManager lm = LayoutManager.getInstance();

        LayoutParams outerLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LinearLayout outerLayout = new LinearLayout(mContext);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        outerLayout.setLayoutParams(outerLayoutParams);
        outerLayout.setOnClickListener(null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_HEIGHT));

        final RelativeLayout layout = new RelativeLayout(mContext);
        layout.setId(VIEW_ID_LAYOUT);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOnClickListener(null);
        // Tints the header on press and restores white on release or cancel; returning false lets
        // the click listener from getView still fire.
        layout.setOnTouchListener(new RelativeLayout.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layout.setBackgroundColor(Color.rgb(204, 236, 255));
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    layout.setBackgroundColor(Color.WHITE);
                }
                return false;
            }
        });
        layout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.topMargin = lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_TITLE_TOP_MARGIN);
        titleParams.leftMargin = lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_TITLE_LEFT_MARGIN);

        TextView title = new TextView(mContext);
        title.setIncludeFontPadding(false);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setId(VIEW_ID_TITLE);
        title.setTextColor(Color.rgb(93, 93, 93));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_TITLE_TEXT_SIZE));
        title.setLayoutParams(titleParams);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_ICON_WIDTH),
                lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_ICON_HEIGHT));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParams.topMargin = lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_ICON_TOP_MARGIN);
        iconParams.rightMargin = lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_ICON_RIGHT_MARGIN);

        ImageView icon = new ImageView(mContext);
        icon.setId(VIEW_ID_ICON);
        icon.setImageDrawable(am.getThemeDrawable("btn_list_down.png"));
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setLayoutParams(iconParams);

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_MARGIN));
        View divider = new View(mContext);
        divider.setId(VIEW_ID_DIVIDER);
        divider.setBackgroundColor(Color.rgb(223, 223, 223));
        divider.setLayoutParams(dividerParams);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView content = new TextView(mContext);
        content.setIncludeFontPadding(false);
        content.setPadding(
                lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_CONTENT_SIDE_PADDING),
                lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_CONTENT_TOP_PADDING),
                lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_CONTENT_SIDE_PADDING),
                lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_CONTENT_BOTTOM_PADDING));
        content.setId(VIEW_ID_CONTENT);
        content.setTextColor(Color.rgb(166, 166, 166));
        // Content reuses the title text-size metric, so both texts are the same size.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_TITLE_TEXT_SIZE));
        content.setLayoutParams(contentParams);

        layout.addView(title);
        layout.addView(icon);
        outerLayout.addView(layout);
        outerLayout.addView(divider);
        outerLayout.addView(content);

        // Divider and content start collapsed, matching the initial down arrow.
        divider.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        return outerLayout;
    }

    /**
     * Clearing mContext also stops a pending fetch callback of the old instance from posting
     * redraws or reporting errors.
     */
    public static void fini() {
        if (mInstance != null) {
            mInstance.mContext = null;
            mInstance = null;
        }
    }

    @Override
    public void onFini() {
        L.dd("fini " + getClass().getSimpleName());
        fini();
    }

}
