/*
 * Builds the category screen as a vertical SlidingPage the size of the body. Inside it are a top
 * navigation bar, with a back button and a centred title, and below that a list driven by the
 * shared CategoryListAdapter. Back taps, category selections and load errors are forwarded to the
 * caller's EventDelegate, and every forward is skipped when the delegate is null.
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

public class CategoryPage  {

    public interface EventDelegate {
        public void onBack();
        public void onItemSelected(CategoryRecord cr);
        public void onError();
    }

    /**
     * Returns the page ready to add to a parent. ctx is passed to CategoryListAdapter.getInstance,
     * so it must meet that method's requirements.
     */
    public static RelativeLayout build(Context ctx, EventDelegate delegate) {
        LayoutManager lm = LayoutManager.getInstance();

        RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        SlidingPage root = new SlidingPage(ctx,
                lm.getMetric(LayoutManager.LayoutID.BODY_WIDTH),
                lm.getMetric(LayoutManager.LayoutID.BODY_HEIGHT),
                SlidingPage.Orientation.VERTICAL);
        root.setBackgroundColor(0x00000000);
        root.setLayoutParams(lp);

        buildCategory(ctx, root, delegate);

        return root;
    }

    /**
     * Adds the navigation bar first and the list second. The list is placed by its top margin
     * rather than by a rule relative to the bar, so that margin must clear the bar's height.
     */
    private  static void buildCategory(Context ctx, final ViewGroup parent, final EventDelegate delegate) {

        final AssetsManager am = AssetsManager.getInstance();
        final LayoutManager lm = LayoutManager.getInstance();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_HEIGHT));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout nav = new RelativeLayout(ctx);
        nav.setBackgroundDrawable(am.getThemeDrawable("white_topnav.9.png"));
        nav.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_WIDTH),
                lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_HEIGHT));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.leftMargin = lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_LEFT_MARGIN);
        lp.topMargin  = lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_TOP_MARGIN);
        ImageButton btnBack = new ImageButton(ctx);
        btnBack.setBackgroundColor(0x00000000);
        btnBack.setImageDrawable(am.getThemeDrawable("btn_back2_nm.png"));
        btnBack.setPadding(0, 0, 0, 0);
        btnBack.setScaleType(ImageView.ScaleType.FIT_XY);
        btnBack.setLayoutParams(lp);
        // Returning false lets the click listener receive the same gesture. This handler only
        // swaps between the pressed and normal back drawables.
        btnBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton)v).setImageDrawable(am.getThemeDrawable("btn_back2_at.png"));
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageButton)v).setImageDrawable(am.getThemeDrawable("btn_back2_nm.png"));
                }

                return false;
            }});
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onBack();
                }
            }});

        nav.addView(btnBack);

        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView title = new TextView(ctx);
        title.setTextColor(0xFF189DEC);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_TITLE_TEXT_SIZE));
        title.setText("\u9ede\u9ede\u5c0f\u92ea");
        title.setLayoutParams(lp);

        nav.addView(title);

        // The adapter is shared, so its fetch runs only once per instance. Setting the listener
        // here replaces any listener set by an earlier page, and only the most recently built page
        // receives selections and errors.
        CategoryListAdapter categoryAdapter = CategoryListAdapter.getInstance(ctx);

        categoryAdapter.setOnItemSelectListener(new CategoryListAdapter.OnItemSelectListener(){
            @Override
            public void onSelect(CategoryRecord cr) {
                if (delegate != null)
                    delegate.onItemSelected(cr);
            }

            @Override
            public void onError() {
                if (delegate != null)
                    delegate.onError();
            }

        });

        lp = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.BODY_WIDTH),
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_HEIGHT));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_TOP_MARGIN);
        ListView categoryList = new ListView(ctx);
        categoryList.setBackgroundDrawable(am.getThemeDrawable("blue_background.9.png"));
        categoryList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The divider uses the same colour as the title, and its height comes from the item-margin
        // metric, which spaces the three-cell rows apart.
        categoryList.setDivider(new ColorDrawable(0xFF189DEC));
        categoryList.setDividerHeight(lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_ITEM_MARGIN));
        categoryList.setAdapter(categoryAdapter);
        // Bottom padding is 0 while the top and sides use metrics. Together with
        // setClipToPadding(false), rows can scroll through the top padding instead of being cut at
        // it.
        categoryList.setPadding(
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_SIDE_PADDING),
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_TOP_PADDING),
                lm.getMetric(LayoutManager.LayoutID.CATEGORY_LIST_SIDE_PADDING), 0);
        categoryList.setClipToPadding(false);
        categoryList.setLayoutParams(lp);

        parent.addView(nav);
        parent.addView(categoryList);
    }

}
