/*
 * Builds the product list page for one category: a horizontally sliding container with a
 * navigation bar (back button and category title) above a list of that category's products. The
 * list is backed by the shared ProductListAdapter, which is pointed at the category. Its listener
 * forwards selections and load errors to the page's EventDelegate, and the back button forwards
 * onBack the same way. Each forward is skipped when the delegate is null.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.CategoryRecord;
import com.torrobex.sdk.model.ProductRecord;

public class ProductPage {
    /**
     * Callbacks through which the page reports user actions and failures to its owner.
     */
    public interface EventDelegate {
        public void onItemSelected(ProductRecord pr);
        public void onBack();
        public void onError();
    }


    /**
     * build product list page
     * @param ctx activity
     * @param cr category info
     * @param delegate event delegate
     * @return page view
     */
    public static RelativeLayout build(final Context ctx, CategoryRecord cr, final EventDelegate delegate) {
        // The page fills its parent and is centred; the sliding container is sized from the body
        // width and height metrics.
        LayoutManager lm = LayoutManager.getInstance();
        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        final RelativeLayout layout = new SlidingPage(ctx,
                lm.getMetric(LayoutManager.LayoutID.BODY_WIDTH),
                lm.getMetric(LayoutManager.LayoutID.BODY_HEIGHT),
                SlidingPage.Orientation.HORIZONTAL);
        layout.setBackgroundColor(0x00000000);
        layout.setLayoutParams(pParams);

        buildProduct(ctx, layout, cr, delegate);

        return layout;
    }


    /**
     * Adds the navigation bar and the product list to root, then applies the corner mask.
     */
    private static void buildProduct(final Context ctx, final ViewGroup root,
                                     final CategoryRecord cr, final EventDelegate delegate) {
        final AssetsManager am = AssetsManager.getInstance();
        final LayoutManager lm = LayoutManager.getInstance();

        // navigation bar
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_HEIGHT));
        lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        final RelativeLayout nav = new RelativeLayout(ctx);
        nav.setBackgroundDrawable(am.getThemeDrawable("blue_top_nav.9.png"));
        nav.setLayoutParams(lParams);

        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_WIDTH),
                lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_HEIGHT));
        pParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_LEFT_MARGIN);
        pParams.topMargin = lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_TOP_MARGIN);
        ImageButton back = new ImageButton(ctx);
        back.setBackgroundColor(0x00000000);
        back.setImageDrawable(am.getThemeDrawable("btn_back_nm.png"));
        back.setPadding(0, 0, 0, 0);
        back.setScaleType(ImageView.ScaleType.FIT_XY);
        back.setLayoutParams(pParams);
        // Shows the pressed image on touch down and the normal one on release or cancel; returning
        // false lets the click listener below still fire.
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton)v).setImageDrawable(am.getThemeDrawable("btn_back_at.png"));
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                           event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageButton)v).setImageDrawable(am.getThemeDrawable("btn_back_nm.png"));
                }

                return false;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onBack();
                }
            }
        });
        nav.addView(back);

        pParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView tv = new TextView(ctx);
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_TITLE_TEXT_SIZE));
        // cr must not be null: its name titles the bar and its id selects the products.
        tv.setText(cr.getName());
        tv.setLayoutParams(pParams);
        nav.addView(tv);

        // The adapter is shared, so this page re-targets the instance any earlier page used and
        // replaces that page's listener.
        final ProductListAdapter productAdapter = ProductListAdapter.getInstance(ctx);
        // Shows a cached list at once, or empties the list and fills it when the fetch completes.
        productAdapter.setCategory(cr.getCategoryID());
        productAdapter.setOnItemSelectListener(new ProductListAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(ProductRecord pr) {
                if (delegate != null) {
                    delegate.onItemSelected(pr);
                }
            }

            @Override
            public void onError() {
                if (delegate != null) {
                    delegate.onError();
                }
            }
        });

        pParams = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.BODY_WIDTH),
                lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_HEIGHT));
        pParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pParams.topMargin = lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_TOP_MARGIN);
        // The list view receives half the item height, floored; for example, 121 px gives 60.
        ListView productList = new BouncedListView(ctx, (int) Math.floor(0.5 * lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_HEIGHT)));
        productList.setBackgroundDrawable(am.getThemeDrawable("white_background.9.png"));
        productList.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        productList.setDivider(new ColorDrawable(0xFFDFDFDF));
        // Rows are separated by a grey line as thick as the item margin metric.
        productList.setDividerHeight(lm.getMetric(LayoutManager.LayoutID.PRODUCT_LIST_ITEM_MARGIN));
        productList.setLayoutParams(pParams);
        productList.setAdapter(productAdapter);

        // The nav is added first; the list is aligned to the top of root and placed by its own top
        // margin, not positioned relative to the nav.
        root.addView(nav);
        root.addView(productList);

        // Applied only after both children have been added to root.
        CornerMaskHelper.ApplyCornerMask(ctx, root);
    }

}
