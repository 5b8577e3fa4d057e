/*
 * Shows the loaded categories as a list with three categories per row, each drawn as an icon above
 * a title. One shared adapter is created on first request. Its constructor starts a category
 * fetch, and the loaded list replaces the empty one and triggers a refresh on the UI thread.
 * getView fills prebuilt rows by slicing the list three items at a time. Touching a cell swaps in
 * its pressed icon and colour, and a click reports the record to the registered listener. fini,
 * which runs on a load error or on the data manager's finish callback, drops the shared instance
 * so the next request builds a new one and fetches again.
 */
package com.torrobex.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.torrobex.sdk.model.CategoryRecord;
import com.torrobex.sdk.utility.L;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends  BaseAdapter implements DataManager.FiniListener{

    /**
     * Shared adapter: getInstance creates it once and returns it until fini sets this back to
     * null.
     */
    private static CategoryListAdapter          mInstance = null; 
    private OnItemSelectListener                mListener = null;
    /**
     * Context passed to the first getInstance call; contexts passed to later calls are ignored.
     * fini sets it to null, which stops the load callback from posting a refresh.
     */
    private Context                             mContext = null;
    /**
     * Starts empty, so getCount is 0 until the fetch callback replaces the whole list.
     */
    private List<CategoryRecord>                mList = null;

    /**
     * Ids of a row's three cells. getView finds cell i by VIEW_ID_LEFT_LAYOUT + i, so these three
     * values must stay consecutive.
     */
    private static final int VIEW_ID_LEFT_LAYOUT = 3001;
    private static final int VIEW_ID_MIDDLE_LAYOUT = 3002;
    private static final int VIEW_ID_RIGHT_LAYOUT = 3003; 
    /**
     * Icon and title ids repeat in every cell. Lookups are made on the cell rather than the row,
     * so each one finds that cell's own child.
     */
    private static final int VIEW_ID_ICON = 3004;
    private static final int VIEW_ID_TITLE = 3005;

    /**
     * The first caller's ctx must be an Activity that also implements DataManager.IDataObserver,
     * because the constructor casts it to both types.
     */
    public static CategoryListAdapter getInstance(Context ctx) {
        if (mInstance == null)  {
            mInstance = new CategoryListAdapter(ctx);
        }

        return mInstance;
    }


    private CategoryListAdapter(Context ctx) {
        super();

        mContext = ctx;
        mList = new ArrayList<CategoryRecord>();

        // The fetch starts as soon as the adapter is built. Until it completes, the list stays
        // empty and no rows are shown.
        CMSManager.getInstance().fetchCategoryList(new CMSManager.OnCategoryLoadedListener(){

            @Override
            public void onLoaded(List<CategoryRecord> categoryList) {
                mList = categoryList;

                // Adapter change notifications must be made on the UI thread, so the refresh is
                // posted through the Activity. It is skipped once fini has cleared the context.
                if (mContext != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            CategoryListAdapter.this.notifyDataSetChanged();

                        }
                    });
                }
            }

            @Override
            public void onError() {
                // Reports the failure, then clears the shared instance so a later getInstance
                // retries the fetch.
                if (mContext != null && mListener != null)
                    mListener.onError();
                fini();
            }});

        ((DataManager.IDataObserver) ctx).onAddFiniListener(this);
    }


    public void setOnItemSelectListener(OnItemSelectListener listener){
        mListener = listener;
    }

    @Override
    public int getCount() {
        // Counts rows, not items: 7 categories give ceil(7 / 3.0) = 3 rows, 6 give 2, and an empty
        // list gives 0.
        return (int) Math.ceil(mList.size() / 3.);
    }

    @Override
    public Object getItem(int position) {
        // Rows have no single item object. Selection is delivered through OnItemSelectListener
        // instead, so callers must not rely on this value.
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * Maps category ids 1, 2, 3, 5, 6, 7, 8, 11, 12, 13 and 14 to a pressed or normal theme
     * drawable. Any other id returns null, which leaves the cell without an icon.
     */
    private Drawable getIcon(int catid, boolean active){
        AssetsManager am = AssetsManager.getInstance();

        if (active) {
            switch(catid) {
            case 1:
                return am.getThemeDrawable("btn_store_music_at.png");
            case 2:
                return am.getThemeDrawable("btn_store_game_at.png");
            case 3:
                return am.getThemeDrawable("btn_store_mos_at.png");
            case 5:
                return am.getThemeDrawable("btn_store_pizza_at.png");
            case 6:
                return am.getThemeDrawable("btn_store_85c_at.png");
            case 7:
                return am.getThemeDrawable("btn_store_kfc_at.png");
            case 8:
                return am.getThemeDrawable("btn_store_domino_at.png");
            case 11:
                return am.getThemeDrawable("btn_store_hd_at.png");
            case 12:
                return am.getThemeDrawable("btn_store_family_at.png");
            case 13:
                return am.getThemeDrawable("btn_store_hl_at.png");
            case 14:
                return am.getThemeDrawable("btn_store_711_at.png");
            }

        } else {
            switch(catid) {
            case 1:
                return am.getThemeDrawable("btn_store_music_nm.png");
            case 2:
                return am.getThemeDrawable("btn_store_game_nm.png");
            case 3:
                return am.getThemeDrawable("btn_store_mos_nm.png");
            case 5:
                return am.getThemeDrawable("btn_store_pizza_nm.png");
            case 6:
                return am.getThemeDrawable("btn_store_85c_nm.png");
            case 7:
                return am.getThemeDrawable("btn_store_kfc_nm.png");
            case 8:
                return am.getThemeDrawable("btn_store_domino_nm.png");
            case 11:
                return am.getThemeDrawable("btn_store_hd_nm.png");
            case 12:
                return am.getThemeDrawable("btn_store_family_nm.png");
            case 13:
                return am.getThemeDrawable("btn_store_hl_nm.png");
            case 14:
                return am.getThemeDrawable("btn_store_711_nm.png");
            }
        }

        return null;
    }


    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        if (view == null) {
            view = createView();
        }

        if (pos >= mList.size()) {
            view.setVisibility(View.INVISIBLE);
        } else {
            // each row shows up to three categories
            int startIndex = pos * 3;
            for (int i = 0; i < 3; i++) {
                // Row pos covers items pos*3 to pos*3+2. With 7 items, row 2 starts at index 6:
                // the left cell shows item 6, and the middle and right cells are set to GONE.
                RelativeLayout cell = (RelativeLayout) view.findViewById(VIEW_ID_LEFT_LAYOUT+i);
                if (startIndex+i >= mList.size()) {
                    cell.setVisibility(View.GONE);
                } else {
                    // A recycled row may have had this cell hidden for an earlier, shorter row, so
                    // visibility is set on every bind.
                    cell.setVisibility(View.VISIBLE);

                    final ImageView icon = (ImageView) cell.findViewById(VIEW_ID_ICON);
                    final TextView title   =(TextView) cell.findViewById(VIEW_ID_TITLE);
                    final CategoryRecord cr = mList.get(startIndex+i);

                    icon.setImageDrawable(getIcon(cr.getCategoryID(), false));
                    title.setText(cr.getName());

                    // Listeners are set again on every bind, so a recycled cell always refers to
                    // the record it now shows. Returning false lets the click listener below still
                    // receive the gesture.
                    cell.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent e) {
                            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                                icon.setImageDrawable(getIcon(cr.getCategoryID(), true));
                                // Pressed look: the active icon and a blue title, restored to the
                                // normal icon and white on up or cancel.
                                title.setTextColor(0xFF0E7FC1);
                            } else if (e.getAction() == MotionEvent.ACTION_UP
                                    || e.getAction() == MotionEvent.ACTION_CANCEL) {
                                icon.setImageDrawable(getIcon(cr.getCategoryID(), false));
                                title.setTextColor(0xFFFFFFFF);
                            }

                            return false;
                        }});
                    cell.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Reads the listener at click time, so a listener set after the row
                            // was bound still receives the selection.
                            if (mListener != null)
                                mListener.onSelect(cr);
                        }});
                }
            }
        }

        return view;
    }


    /**
     * Adds the icon and the title to a cell. Both align to the cell's top edge, and the title is
     * pushed below the icon only by its top margin, so that metric must be at least the icon
     * height.
     */
    private void createSubLayout(ViewGroup parent) {
        LayoutManager lm =LayoutManager.getInstance();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_ITEM_ICON_SIZE),
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_ITEM_ICON_SIZE));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin   = 0;

        ImageView cate = new ImageView(mContext);
        cate.setId(VIEW_ID_ICON);
        cate.setScaleType(ImageView.ScaleType.FIT_XY);
        cate.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin   = lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_ITEM_TITLE_TOP_MARGIN);

        TextView title = new TextView(mContext);
        title.setId(VIEW_ID_TITLE);
        title.setIncludeFontPadding(false);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_ITEM_TITLE_TEXT_SIZE));
        title.setLayoutParams(lp);

        parent.addView(cate);
        parent.addView(title);
    }


    /**
     * Builds an empty row sized to the row-height metric, holding three cells, each as wide as the
     * icon and as tall as the row. The left cell is pinned to the left edge, the middle one is
     * centred, and the right one is pinned to the right edge. getView fills the cells later.
     */
    private View createView() {

        LayoutManager lm = LayoutManager.getInstance();

        AbsListView.LayoutParams alp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_ITEM_HEIGHT));

        RelativeLayout view = new RelativeLayout(mContext);
        view.setBackgroundColor(0x00000000);
        view.setOnClickListener(null);
        view.setLayoutParams(alp);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_ITEM_ICON_SIZE),
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_ITEM_HEIGHT));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.leftMargin = 0;

        RelativeLayout left = new RelativeLayout(mContext);
        left.setId(VIEW_ID_LEFT_LAYOUT);
        left.setBackgroundColor(0x00000000);
        left.setOnClickListener(null);
        left.setLayoutParams(lp);
        createSubLayout(left);

        lp = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_ITEM_ICON_SIZE),
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_ITEM_HEIGHT));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout middle = new RelativeLayout(mContext);
        middle.setId(VIEW_ID_MIDDLE_LAYOUT);
        middle.setBackgroundColor(0x00000000);
        middle.setOnClickListener(null);
        middle.setLayoutParams(lp);
        createSubLayout(middle);

        lp = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_ITEM_ICON_SIZE),
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_ITEM_HEIGHT));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.rightMargin = 0;

        RelativeLayout right = new RelativeLayout(mContext);
        right.setId(VIEW_ID_RIGHT_LAYOUT);
        right.setBackgroundColor(0x00000000);
        right.setOnClickListener(null);
        right.setLayoutParams(lp);
        createSubLayout(right);

        view.addView(left);
        view.addView(middle);
        view.addView(right);

        return view;
    }


    public interface OnItemSelectListener {
        public void onSelect(CategoryRecord cr);
        public void onError();
    }

    /**
     * Also reachable without an instance. It clears the context before dropping the shared
     * reference, so an in-flight load callback on the old object no longer posts a refresh.
     */
    public static void fini() {
        if (mInstance != null) {
            mInstance.mContext = null;
            mInstance = null;
        }
    }

    @Override
    public void onFini() {
        // Called through the finish listener that the constructor registered.
        L.dd("fini "+getClass().getSimpleName());
        fini();
    }
}
