package com.torrobex.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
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
import com.torrobex.sdk.model.AboutCategoryRecord;
import com.torrobex.sdk.ui.LayoutManager.LayoutID;

public class AboutPage {
    /**
     * Callbacks raised by the page: onBack comes from the back button, while onItemSelected and
     * onError are forwarded from the category adapter's listener. Every call site checks for null
     * first, so passing a null delegate leaves the page working but inert.
     */
    public static interface EventDelegate {
        public void onError();
        public void onBack();
        public void onItemSelected(AboutCategoryRecord record);
    }

    /**
     * Returns a detached layout that fills its parent and is centred in it; the caller must add it
     * to a view hierarchy for it to appear.
     */
    public static RelativeLayout build(
            Context ctx,
            final EventDelegate delegate) {

        final LayoutManager lm = LayoutManager.getInstance();

        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The sliding container is sized from the BODY_WIDTH and BODY_HEIGHT metrics and slides
        // vertically, unlike the detail page, which slides horizontally.
        RelativeLayout layout =
            new SlidingPage(ctx,
                lm.getMetric(LayoutID.BODY_WIDTH),
                lm.getMetric(LayoutID.BODY_HEIGHT),
                SlidingPage.Orientation.VERTICAL);

        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setLayoutParams(layoutParams);

        // The children are added only after the container's own params are set, so it is fully
        // configured before it is populated.
        buildAbout(ctx, layout, delegate);

        return layout;
    }

    private static void buildAbout(
            Context ctx,
            ViewGroup root,
            final EventDelegate delegate) {

        final AssetsManager am = AssetsManager.getInstance();
        final LayoutManager lm = LayoutManager.getInstance();

        RelativeLayout.LayoutParams navParams =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    lm.getMetric(LayoutID.HOME_INNER_NAV_HEIGHT));
        // The navigation bar is pinned to the top and spans the full width, with a fixed height
        // from HOME_INNER_NAV_HEIGHT.
        navParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Navigation
        RelativeLayout nav = new RelativeLayout(ctx);
        nav.setBackgroundDrawable(am.getThemeDrawable("blue_top_nav.9.png"));
        nav.setLayoutParams(navParams);

        RelativeLayout.LayoutParams backButtonParams =
            new RelativeLayout.LayoutParams(
                    lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_WIDTH),
                    lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_HEIGHT)
                    );

        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backButtonParams.leftMargin = lm.getMetric(
                LayoutID.HOME_INNER_NAV_BACK_BUTTON_LEFT_MARGIN);
        backButtonParams.topMargin = lm.getMetric(
                LayoutID.HOME_INNER_NAV_BACK_BUTTON_TOP_MARGIN);

        ImageButton backButton = new ImageButton(ctx);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setImageDrawable(
                am.getThemeDrawable("btn_back_nm.png"));
        backButton.setPadding(0, 0, 0, 0);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setLayoutParams(backButtonParams);
        // Swaps the pressed image in on ACTION_DOWN and restores the normal image on ACTION_UP or
        // ACTION_CANCEL, so a drag off the button still resets it.
        backButton.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton) v).setImageDrawable(
                            am.getThemeDrawable("btn_back_at.png"));
                } else if (e.getAction() == MotionEvent.ACTION_UP
                        || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageButton) v).setImageDrawable(
                            am.getThemeDrawable("btn_back_nm.png"));
                }

                // Returning false leaves the event unconsumed, so the button's own click handling
                // still runs and the click listener below fires.
                return false;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onBack();
                }
            }
        });
        nav.addView(backButton);

        RelativeLayout.LayoutParams titleParams =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView title = new TextView(ctx);
        title.setTextColor(Color.WHITE);
        // Sizes given in COMPLEX_UNIT_PX are raw pixels, so the metric is used exactly and is not
        // scaled by density or font settings.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutID.HOME_INNER_NAV_TITLE_TEXT_SIZE));
        title.setText("關於我們");
        title.setLayoutParams(titleParams);
        nav.addView(title);

        // Category List

        AboutCategoryListAdapter acatAdapter =
            AboutCategoryListAdapter.getInstance(ctx);

        // The listener is set on the adapter returned by getInstance every time the page is built,
        // and it only relays selections and errors to the delegate.
        acatAdapter.setOnItemSelectListener(new AboutCategoryListAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(AboutCategoryRecord acr) {
                if (delegate != null) {
                    delegate.onItemSelected(acr);
                }
            }

            @Override
            public void onError() {
                if (delegate != null) {
                    delegate.onError();
                }
            }
        });

        RelativeLayout.LayoutParams aboutCategoryListParams =
            new RelativeLayout.LayoutParams(
                    lm.getMetric(LayoutID.BODY_WIDTH),
                    lm.getMetric(LayoutID.ABOUT_CATEGORY_LIST_HEIGHT));

        // Both the nav bar and the list align to the parent's top, so the list's vertical offset
        // comes only from ABOUT_CATEGORY_LIST_TOP_MARGIN.
        aboutCategoryListParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        aboutCategoryListParams.topMargin = lm.getMetric(
                LayoutID.ABOUT_CATEGORY_LIST_TOP_MARGIN);

        ListView acatList = new ListView(ctx);
        acatList.setBackgroundDrawable(am.getThemeDrawable(
                "white_background.9.png"));
        acatList.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        acatList.setDivider(new ColorDrawable(0xFFDFDFDF));
        acatList.setDividerHeight(lm.getMetric(
                    LayoutID.MUSIC_CATEGORY_LIST_ITEM_MARGIN));
        acatList.setAdapter(acatAdapter);
        acatList.setLayoutParams(aboutCategoryListParams);

        // Copyright Mark

        RelativeLayout.LayoutParams markParams =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

        markParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        markParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        markParams.bottomMargin = lm.getMetric(
                LayoutID.ABOUT_CATEGORY_MARK_BOTTOM_MARGIN);

        TextView mark = new TextView(ctx);
        // A single line keeps the mark to one row; it is pinned to the bottom, centred
        // horizontally, and raised by ABOUT_CATEGORY_MARK_BOTTOM_MARGIN.
        mark.setSingleLine();
        mark.setTextColor(0xFFA6A6A6);
        mark.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutID.ABOUT_CATEGORY_MARK_TEXT_SIZE));
        // The literal text is passed through Html.fromHtml, so any markup or entities in it are
        // rendered rather than shown as raw text.
        mark.setText(Html.fromHtml("©Copyright 2014, studio.example"));
        mark.setLayoutParams(markParams);

        // Assemble
        root.addView(nav);
        // The children are added in this order: nav, list, then mark. Where they overlap in the
        // RelativeLayout, later children draw on top of earlier ones.
        root.addView(acatList);
        root.addView(mark);

        // The corner mask is applied to the root only after all three children are attached.
        CornerMaskHelper.ApplyCornerMask(ctx, root);
    }
}
