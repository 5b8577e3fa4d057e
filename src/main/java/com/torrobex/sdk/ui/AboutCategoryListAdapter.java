/*
 * Backs a list of about categories. A single shared adapter starts a CMS category fetch when it is
 * built, swaps in the fetched list, and asks the list to redraw on the UI thread. Each row is
 * built in code, with a title on the left and an arrow icon on the right, and a row tap passes
 * that row's record to the registered OnItemSelectListener. The context must be an Activity that
 * also implements IDataObserver. fini runs on a fetch error or when the observer signals teardown;
 * it drops the shared instance, so the next getInstance builds a fresh adapter and fetches again.
 */
package com.torrobex.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.manager.CMSManager;
import com.torrobex.sdk.manager.CMSManager.OnAboutCategoryLoadedListener;
import com.torrobex.sdk.manager.DataManager;
import com.torrobex.sdk.manager.DataManager.IDataObserver;
import com.torrobex.sdk.model.AboutCategoryRecord;
import com.torrobex.sdk.ui.LayoutManager.LayoutID;
import com.torrobex.sdk.utility.L;

import java.util.ArrayList;
import java.util.List;

public class AboutCategoryListAdapter extends BaseAdapter
        implements DataManager.FiniListener {

    /**
     * Ids given to the row container and title in createView, so getView can find those views
     * again on recycled rows.
     */
    private static final int VIEW_ID_LAYOUT = 12001;
    private static final int VIEW_ID_TITLE = 12002;

    /**
     * Callbacks for a tapped category and for a failed category fetch.
     */
    public interface OnItemSelectListener {
        public void onSelect(AboutCategoryRecord acr);
        public void onError();
    }

    /**
     * Shared instance handed out by getInstance and cleared by fini.
     */
    private static AboutCategoryListAdapter mInstance;
    private Context mContext;
    private List<AboutCategoryRecord> mList;
    private OnItemSelectListener mListener;

    /**
     * Only the first call since the last fini creates the adapter and uses ctx; later calls return
     * the existing adapter and ignore ctx.
     */
    public static AboutCategoryListAdapter getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new AboutCategoryListAdapter(ctx);
        }
        return mInstance;
    }

    public AboutCategoryListAdapter(Context ctx) {
        mContext = ctx;
        mList = new ArrayList<AboutCategoryRecord>();
        // The fetch starts once per adapter, here; until onLoaded replaces mList the list is empty
        // and getCount returns 0.
        CMSManager.getInstance().fetchAboutCategory(new OnAboutCategoryLoadedListener() {
            @Override
            public void onLoaded(List<AboutCategoryRecord> acrs) {
                mList = acrs;
                // A null context means fini already ran, so a late result is stored but no redraw
                // is posted; otherwise the redraw is posted to the Activity's UI thread.
                if (mContext != null) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            @Override
            public void onError() {
                // The listener is told only while the adapter is still live. The shared instance
                // is then dropped, so a later getInstance starts a new fetch.
                if (mContext != null && mListener != null) {
                    mListener.onError();
                }
                AboutCategoryListAdapter.fini();
            }
        });
        ((IDataObserver)ctx).onAddFiniListener(this);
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
        // Indexes past the end give null rather than throwing.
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
            final AboutCategoryRecord acr = mList.get(index);
            v.setVisibility(View.VISIBLE);

            RelativeLayout layout = (RelativeLayout) v.findViewById(VIEW_ID_LAYOUT);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelect(acr);
                    }
                }
            });

            TextView title = (TextView) v.findViewById(VIEW_ID_TITLE);
            title.setText(acr.getName());
        }
        return v;
    }

    private View createView() {
        final AssetsManager am = AssetsManager.getInstance();
        final LayoutManager lm = LayoutManager.getInstance();

        LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                lm.getMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_HEIGHT));

        final RelativeLayout layout = new RelativeLayout(mContext);
        layout.setId(VIEW_ID_LAYOUT);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOnClickListener(null);
        // Tints the row on press and restores white on release or cancel; returning false leaves
        // the event unconsumed, so the click listener set in getView still fires.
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
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.leftMargin = lm.getMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_TITLE_LEFT_MARGIN);

        TextView title = new TextView(mContext);
        title.setIncludeFontPadding(false);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setId(VIEW_ID_TITLE);
        title.setTextColor(Color.rgb(23, 157, 235));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_TITLE_TEXT_SIZE));
        title.setLayoutParams(titleParams);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_ICON_WIDTH),
                lm.getMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_ICON_HEIGHT));
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParams.rightMargin = lm.getMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_RIGHT_MARGIN);

        ImageView icon = new ImageView(mContext);
        icon.setImageDrawable(am.getThemeDrawable("btn_list_back_nm.png"));
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setLayoutParams(iconParams);

        layout.addView(title);
        layout.addView(icon);

        return layout;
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
