/*
 * Supplies rows for a product list: one shared adapter instance holds the product records of a
 * single category and builds each row view in code. setCategory either reuses a list cached for
 * that category id or starts an asynchronous fetch. A fetch result replaces the list and refreshes
 * it on the UI thread only if that category is still the current one. getView fills a row with
 * icon, name, price and points, and updatePoints draws the points as one image per decimal digit.
 * The instance registers for a finish callback when built; when finished, or after a failed fetch,
 * it drops its context and the shared instance.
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
import com.torrobex.sdk.model.ProductRecord;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.SoftReferenceHashTable;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter implements DataManager.FiniListener {
    /**
     * Fixed ids for the views built by createView, so getView and updatePoints can find them again
     * in a recycled row; D0 to D3 hold the ones, tens, hundreds and thousands digit images of the
     * points.
     */
    private final static int VIEW_ID_LAYOUT = 4001;
    private final static int VIEW_ID_ICON = VIEW_ID_LAYOUT + 1;
    private final static int VIEW_ID_TITLE = VIEW_ID_LAYOUT + 2;
    private final static int VIEW_ID_PRICE = VIEW_ID_LAYOUT + 3;
    private final static int VIEW_ID_DETAIL = VIEW_ID_LAYOUT + 4;
    private final static int VIEW_ID_D0 = VIEW_ID_LAYOUT + 5;
    private final static int VIEW_ID_D1 = VIEW_ID_LAYOUT + 6;
    private final static int VIEW_ID_D2 = VIEW_ID_LAYOUT + 7;
    private final static int VIEW_ID_D3 = VIEW_ID_LAYOUT + 8;
    /**
     * Activity the rows are built with; fini sets it to null, after which a completed fetch no
     * longer posts a refresh.
     */
    private Context mContext;
    /**
     * Products shown for the current category. getCount, getItem and getView all read it, so it
     * must be set by setCategory before the list asks for rows.
     */
    private List<ProductRecord> mList;
    /**
     * Product lists keyed by category id, filled by every completed fetch, including fetches for a
     * category that is no longer current.
     */
    private SoftReferenceHashTable<Integer, List<ProductRecord>> mCachedProductList;
    private OnItemSelectListener mListener;
    /**
     * Category most recently passed to setCategory; a fetch result is only shown when its category
     * still equals this.
     */
    private int mCatid;

    public interface OnItemSetChangedListener {
        void onItemSetChanged(List<ProductRecord> products);
    }


    public interface OnItemSelectListener {
        void onSelect(ProductRecord pr);
        void onError();
    }

    /**
     * Shared instance handed out by getInstance and cleared by fini.
     */
    private static ProductListAdapter mInstance = null;

    /**
     * Creates the instance on the first call only; later calls return the same adapter with its
     * original context, whatever ctx is passed, until fini clears it.
     */
    public static ProductListAdapter getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new ProductListAdapter(ctx);
        }

        return mInstance;
    }

    /**
     * The context must implement DataManager.IDataObserver or the cast below throws; the adapter
     * registers itself with it as a finish listener.
     */
    public ProductListAdapter(Context ctx) {
        mContext = ctx;
        mCachedProductList = new SoftReferenceHashTable<Integer, List<ProductRecord>>();
        ((DataManager.IDataObserver) ctx).onAddFiniListener(this);
    }


    /**
     * Switches the list to the given category. A cached list is used directly; otherwise the list
     * is emptied at once, so no rows show, and the products are fetched.
     */
    public void setCategory(int catid) {
        mCatid = catid;

        List<ProductRecord> list = mCachedProductList.get(catid);

        if (list == null) {
            mList = new ArrayList<ProductRecord>();
            CMSManager.getInstance().fetchProductList(catid,
                    new CMSManager.OnProductLoadedListener() {
                @Override
                public void onLoaded(int catid, List<ProductRecord> products) {
                    // Caches the result before the category check, so switching back to this
                    // category later needs no new fetch.
                    mCachedProductList.put(catid, products);

                    // Drops a late answer for a category that is no longer current. For example,
                    // request category 3, then 5, and 3 answers last: its list is cached but not
                    // shown.
                    if (mCatid == catid) {
                        mList = products;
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
                    // Reports the failure to the current select listener, then drops the shared
                    // instance so the next getInstance builds a fresh adapter.
                    if (mContext != null && mListener != null) {
                        mListener.onError();
                    }
                    fini();
                }
            });
        } else {
            mList = list;
        }
    }


    /**
     * Replaces any earlier listener; with one shared instance, only the listener set last receives
     * selections and errors.
     */
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null instead of throwing.
        if (position >= mList.size()) {
            return null;
        }

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change meaning whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a row only when there is none to recycle; a recycled row already has every child
        // and id in place.
        if (convertView == null) {
            convertView = createView();
        }

        // A row requested beyond the list is hidden rather than filled.
        if (position >= mList.size()) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            AssetsManager am = AssetsManager.getInstance();
            final ProductRecord pr = mList.get(position);

            convertView.setVisibility(View.VISIBLE);
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(VIEW_ID_LAYOUT);
            // Set again on every bind, so a click reports the product now in this recycled row,
            // not the one the row was first built for.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelect(pr);
                    }
                }
            });

            ImageView icon = (ImageView) convertView.findViewById(VIEW_ID_ICON);
            TextView title = (TextView) convertView.findViewById(VIEW_ID_TITLE);
            TextView price = (TextView) convertView.findViewById(VIEW_ID_PRICE);

            // Loads the icon from its URL and shows a theme placeholder until the image arrives.
            UrlImageViewHelper.setUrlDrawable(icon, pr.getIcon(),
                    am.getThemeDrawable("product_list_load.png"), null);
            title.setText(pr.getName());
            // The price is formatted as a whole number into a fixed label.
            price.setText(String.format("市價 %d 元", pr.getPrice()));
            updatePoints(convertView, pr.getPoints());
        }

        return convertView;
    }


    /**
     * Draws the points as right-aligned digit images and shows only as many digits as the value
     * needs.
     */
    private void updatePoints(View view, int points) {
        LayoutManager lm = LayoutManager.getInstance();
        // Negative points are shown by their magnitude.
        points = Math.abs(points);

        // Splits the value into digits. For example, 1234 gives d0=4, d1=3, d2=2 and d3=1; d3 is
        // not reduced modulo 10.
        int d0 = points % 10;
        int d1 = (int) Math.floor(points/10.0f) % 10;
        int d2 = (int) Math.floor(points/100.0f) % 10;
        int d3 = (int) Math.floor(points/1000.0f);
        int width = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS_WIDTH);
        int hmargin = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS_LEFT_MARGIN);
        int vmargin = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS_TOP_MARGIN);
        // Margins of digits that stay hidden remain 0.
        int r0 = 0, r1 = 0, r2 = 0, r3 = 0;

        ImageView d0view = (ImageView) view.findViewById(VIEW_ID_D0);
        ImageView d1view = (ImageView) view.findViewById(VIEW_ID_D1);
        ImageView d2view = (ImageView) view.findViewById(VIEW_ID_D2);
        ImageView d3view = (ImageView) view.findViewById(VIEW_ID_D3);
        RelativeLayout.LayoutParams d0p = (RelativeLayout.LayoutParams) d0view.getLayoutParams();
        RelativeLayout.LayoutParams d1p = (RelativeLayout.LayoutParams) d1view.getLayoutParams();
        RelativeLayout.LayoutParams d2p = (RelativeLayout.LayoutParams) d2view.getLayoutParams();
        RelativeLayout.LayoutParams d3p = (RelativeLayout.LayoutParams) d3view.getLayoutParams();

        // Each digit shows the theme image whose name ends in that digit.
        d0view.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("blue_nb_" + d0 + ".png"));
        d1view.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("blue_nb_" + d1 + ".png"));
        d2view.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("blue_nb_" + d2 + ".png"));
        d3view.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("blue_nb_" + d3 + ".png"));

        // digits are right-aligned; each higher digit sits one slot further left
        if (points >= 1000) {
            d0view.setVisibility(View.VISIBLE);
            d1view.setVisibility(View.VISIBLE);
            d2view.setVisibility(View.VISIBLE);
            d3view.setVisibility(View.VISIBLE);
            // The first margin depends on how many digits are shown, and each next digit adds one
            // digit width plus spacing. For example, r0=10, width=20 and hmargin=2 give r1=32,
            // r2=54 and r3=76.
            r0 = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS4_RIGHT_MARGIN);
            r1 = r0 + width + hmargin;
            r2 = r1 + width + hmargin;
            r3 = r2 + width + hmargin;
        } else if (points >= 100) {
            d0view.setVisibility(View.VISIBLE);
            d1view.setVisibility(View.VISIBLE);
            d2view.setVisibility(View.VISIBLE);
            d3view.setVisibility(View.GONE);
            r0 = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS3_RIGHT_MARGIN);
            r1 = r0 + width + hmargin;
            r2 = r1 + width + hmargin;
        } else if (points >= 10) {
            d0view.setVisibility(View.VISIBLE);
            d1view.setVisibility(View.VISIBLE);
            d2view.setVisibility(View.GONE);
            d3view.setVisibility(View.GONE);
            r0 = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS2_RIGHT_MARGIN);
            r1 = r0 + width + hmargin;
        } else {
            d0view.setVisibility(View.VISIBLE);
            d1view.setVisibility(View.GONE);
            d2view.setVisibility(View.GONE);
            d3view.setVisibility(View.GONE);
            r0 = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS1_RIGHT_MARGIN);
        }

        // Margins are written for all four views on every bind, so values from an earlier product
        // do not linger in a recycled row.
        d0p.rightMargin = r0; d0p.topMargin = vmargin;
        d1p.rightMargin = r1; d1p.topMargin = vmargin;
        d2p.rightMargin = r2; d2p.topMargin = vmargin;
        d3p.rightMargin = r3; d3p.topMargin = vmargin;
    }


    /**
     * Builds one row in code: a white RelativeLayout of fixed height holding an icon, title,
     * price, points logo, detail image and four digit slots, all sized from LayoutManager metrics.
     */
    private View createView() {
        final AssetsManager am = AssetsManager.getInstance();
        final LayoutManager lm = LayoutManager.getInstance();
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_HEIGHT));
        final RelativeLayout layout = new RelativeLayout(mContext);
        layout.setId(VIEW_ID_LAYOUT);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.setOnClickListener(null);
        // Tints the row while pressed and restores white on release or cancel; returning false
        // leaves the event to the click listener set in getView.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layout.setBackgroundColor(0xFFCCECFF);
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    layout.setBackgroundColor(0xFFFFFFFF);
                }

                return false;
            }
        });

        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_ICON_SIZE),
                lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_ICON_SIZE));
        pParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_ICON_LEFT_MARGIN);
        pParams.topMargin = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_ICON_TOP_MARGIN);
        ImageView icon = new ImageView(mContext);
        icon.setId(VIEW_ID_ICON);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setLayoutParams(pParams);

        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_TITLE_WIDTH),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_TITLE_LEFT_MARGIN);
        tParams.topMargin = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_TITLE_TOP_MARGIN);
        TextView title = new TextView(mContext);
        title.setIncludeFontPadding(false);
        // A long name stays on one line and ends in an ellipsis.
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setId(VIEW_ID_TITLE);
        title.setTextColor(0xFF179DEB);
        // The text size is taken from the metric as raw pixels.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_TITLE_TEXT_SIZE));
        title.setLayoutParams(tParams);

        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_PRICE_LEFT_MARGIN);
        cParams.topMargin = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_PRICE_TOP_MARGIN);
        TextView price = new TextView(mContext);
        price.setId(VIEW_ID_PRICE);
        price.setTextColor(0xFFA6A6A6);
        price.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_PRICE_TEXT_SIZE));
        price.setLayoutParams(cParams);

        RelativeLayout.LayoutParams plParams = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS_LOGO_SIZE),
                lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS_LOGO_SIZE));
        plParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        plParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        plParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS_LOGO_LEFT_MARGIN);
        plParams.topMargin = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS_LOGO_TOP_MARGIN);
        ImageView plogo = new ImageView(mContext);
        plogo.setScaleType(ImageView.ScaleType.FIT_XY);
        plogo.setLayoutParams(plParams);
        plogo.setImageDrawable(am.getThemeDrawable("list_ddad_logo.png"));

        RelativeLayout.LayoutParams dParams = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_DETAIL_BUTTON_WIDTH),
                lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_DETAIL_BUTTON_HEIGHT));
        dParams.addRule(RelativeLayout.CENTER_VERTICAL);
        dParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dParams.rightMargin = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_DETAIL_BUTTON_RIGHT_MARGIN);
        ImageView detail = new ImageView(mContext);
        detail.setId(VIEW_ID_DETAIL);
        detail.setImageDrawable(am.getThemeDrawable("btn_list_back_nm.png"));
        detail.setPadding(0, 0, 0, 0);
        detail.setScaleType(ImageView.ScaleType.FIT_XY);
        detail.setLayoutParams(dParams);

        int pw = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS_WIDTH);
        int ph = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_POINTS_HEIGHT);
        // All four digit slots share one size and start at the top right with no margin;
        // updatePoints then shifts each slot left and shows it as needed.
        RelativeLayout.LayoutParams d0Params = new RelativeLayout.LayoutParams(pw, ph);
        d0Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d0Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ImageView d0 = new ImageView(mContext);
        d0.setId(VIEW_ID_D0);
        d0.setVisibility(View.GONE);
        d0.setScaleType(ImageView.ScaleType.FIT_XY);
        d0.setLayoutParams(d0Params);

        RelativeLayout.LayoutParams d1Params = new RelativeLayout.LayoutParams(pw, ph);
        d1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ImageView d1 = new ImageView(mContext);
        d1.setId(VIEW_ID_D1);
        d1.setVisibility(View.GONE);
        d1.setScaleType(ImageView.ScaleType.FIT_XY);
        d1.setLayoutParams(d1Params);

        RelativeLayout.LayoutParams d2Params = new RelativeLayout.LayoutParams(pw, ph);
        d2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d2Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ImageView d2 = new ImageView(mContext);
        d2.setId(VIEW_ID_D2);
        d2.setVisibility(View.GONE);
        d2.setScaleType(ImageView.ScaleType.FIT_XY);
        d2.setLayoutParams(d2Params);

        RelativeLayout.LayoutParams d3Params = new RelativeLayout.LayoutParams(pw, ph);
        d3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d3Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ImageView d3 = new ImageView(mContext);
        d3.setId(VIEW_ID_D3);
        d3.setVisibility(View.GONE);
        d3.setScaleType(ImageView.ScaleType.FIT_XY);
        d3.setLayoutParams(d3Params);

        // Children are added in this order, so later ones draw over earlier ones where they
        // overlap.
        layout.addView(icon);
        layout.addView(title);
        layout.addView(price);
        layout.addView(plogo);
        layout.addView(detail);
        layout.addView(d0);
        layout.addView(d1);
        layout.addView(d2);
        layout.addView(d3);

        return layout;
    }


    /**
     * Static, so it clears whichever instance is current. The old adapter's context is nulled, so
     * its pending fetches no longer post a refresh, and the next getInstance builds a new adapter.
     */
    public static void fini() {
        if (mInstance != null) {
            mInstance.mContext = null;
            mInstance = null;
        }
    }


    @Override
    public void onFini() {
        // Logs the class name, then releases the shared instance.
        L.dd("fini " + this.getClass().getSimpleName());
        fini();
    }
}
