/*
 * Builds the page that lists the items of one about category. build makes a horizontally sliding
 * page sized to the body metrics, and buildAboutItem adds a top bar with a back button and the
 * category title, plus a list backed by the shared AboutItemListAdapter. The adapter is pointed at
 * the category's about id before the list is attached. Its select callback triggers a rebind so
 * tapped items expand or collapse, while fetch errors and back taps go to the EventDelegate. The
 * corner mask is applied after all children are in place.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.AboutCategoryRecord;
import com.torrobex.sdk.model.AboutItemRecord;
import com.torrobex.sdk.ui.LayoutManager.LayoutID;

public class AboutItemPage {

    /**
     * Callbacks to the page's host; every call site checks for a null delegate, so with null these
     * events are dropped.
     */
    public interface EventDelegate {
        public void onBack();
        public void onItemSelected(AboutItemRecord air);
        public void onError();
    }

    /**
     * acr must be non-null, since its name and about id are read. Returns the page for the caller
     * to add to its own view hierarchy.
     */
    public static RelativeLayout build(Context ctx, final AboutCategoryRecord acr,
            final EventDelegate delegate) {
        final LayoutManager lm = LayoutManager.getInstance();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout layout = new SlidingPage(ctx, lm.getMetric(LayoutID.BODY_WIDTH),
                lm.getMetric(LayoutID.BODY_HEIGHT), SlidingPage.Orientation.HORIZONTAL);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setLayoutParams(layoutParams);

        buildAboutItem(ctx, layout, acr, delegate);
        return layout;
    }

    private static void buildAboutItem(Context ctx, ViewGroup root,
            final AboutCategoryRecord acr, final EventDelegate delegate) {
        final AssetsManager am = AssetsManager.getInstance();
        final LayoutManager lm = LayoutManager.getInstance();

        // Top Nav
        RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, lm.getMetric(LayoutID.HOME_INNER_NAV_HEIGHT));
        navParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout nav = new RelativeLayout(ctx);
        nav.setBackgroundDrawable(am.getThemeDrawable("blue_top_nav.9.png"));
        nav.setLayoutParams(navParams);

        // Back Button
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_WIDTH),
                lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_HEIGHT));
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backButtonParams.leftMargin = lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_LEFT_MARGIN);
        backButtonParams.topMargin = lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_TOP_MARGIN);

        ImageButton backButton = new ImageButton(ctx);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setImageDrawable(am.getThemeDrawable("btn_back_nm.png"));
        backButton.setPadding(0, 0, 0, 0);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setLayoutParams(backButtonParams);
        // Swaps to the pressed image on down and back on up or cancel; returning false lets the
        // click listener below still run.
        backButton.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_back_at.png"));
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_back_nm.png"));
                }
                return false;
            }

        });
        backButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onBack();
                }
            }
        });

        nav.addView(backButton);

        // Title
        final String categoryName = acr.getName();

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView title = new TextView(ctx);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutID.HOME_INNER_NAV_TITLE_TEXT_SIZE));
        title.setText(categoryName);
        title.setLayoutParams(titleParams);

        nav.addView(title);

        // The adapter is a shared instance, so reopening the page reuses it. setAboutID runs
        // before setAdapter, so the list first binds the chosen category's items, or an empty list
        // while they load.
        final AboutItemListAdapter aitemAdapter = AboutItemListAdapter.getInstance(ctx);
        aitemAdapter.setAboutID(acr.getAboutID());
        RelativeLayout.LayoutParams aboutItemListParams = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutID.BODY_WIDTH),
                lm.getMetric(LayoutID.ABOUT_ITEM_LIST_HEIGHT));
        aboutItemListParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        aboutItemListParams.topMargin = lm.getMetric(LayoutID.ABOUT_ITEM_LIST_TOP_MARGIN);

        ListView airList = new ListView(ctx);
        airList.setBackgroundDrawable(am.getThemeDrawable("white_background.9.png"));
        airList.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        airList.setDivider(new ColorDrawable(Color.rgb(223, 223, 223)));
        // Divider height uses the same item-margin metric as the divider line inside the adapter's
        // rows.
        airList.setDividerHeight(lm.getMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_MARGIN));
        airList.setAdapter(aitemAdapter);
        airList.setLayoutParams(aboutItemListParams);

        // Replaces any listener left on the shared adapter by an earlier page. onSelect only
        // rebinds the rows, which is what makes the adapter's new active item show as expanded or
        // collapsed.
        aitemAdapter.setOnItemSelectListener(new AboutItemListAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(AboutItemRecord air) {
                aitemAdapter.notifyDataSetChanged();
            }
            @Override
            public void onError() {
                if (delegate != null) {
                    delegate.onError();
                }
            }
        });

        root.addView(nav);
        root.addView(airList);

        // Runs last so the mask is applied with the bar and list already added to root.
        CornerMaskHelper.ApplyCornerMask(ctx, root);
    }
}
