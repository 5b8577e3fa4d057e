/*
 * Builds the detail screen for one about category: a horizontally sliding page holding the same
 * navigation bar as the about list, titled with the record's name, over a white scroll view that
 * shows the record's content text. The public build method creates the container, and
 * buildAboutSimpleItem fills it and applies the corner mask. The only interaction is the back
 * button, which reports to EventDelegate.onBack. The record must be non-null, because its name and
 * content are read directly while the views are built.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.AboutCategoryRecord;
import com.torrobex.sdk.ui.LayoutManager.LayoutID;

public class AboutSimplePage {

    /**
     * The only callback is onBack, fired by the back button's click; a null delegate is tolerated
     * and the click then does nothing.
     */
    public static interface EventDelegate {
        public void onBack();
    }

    /**
     * Returns a detached, full-size layout for the given record, which the caller adds to its
     * hierarchy, for example as the page that follows the about list.
     */
    public static RelativeLayout build(
            Context ctx,
            AboutCategoryRecord acr,
            final EventDelegate delegate) {

        final LayoutManager lm = LayoutManager.getInstance();

        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The detail page slides horizontally, while the about list page slides vertically; both
        // are sized from BODY_WIDTH and BODY_HEIGHT.
        RelativeLayout layout =
            new SlidingPage(ctx,
                lm.getMetric(LayoutID.BODY_WIDTH),
                lm.getMetric(LayoutID.BODY_HEIGHT),
                SlidingPage.Orientation.HORIZONTAL);

        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setLayoutParams(layoutParams);

        buildAboutSimpleItem(ctx, layout, acr, delegate);

        return layout;
    }

    private static void buildAboutSimpleItem(
            Context ctx,
            ViewGroup root,
            AboutCategoryRecord acr,
            final EventDelegate delegate) {

        final AssetsManager am = AssetsManager.getInstance();
        final LayoutManager lm = LayoutManager.getInstance();

        RelativeLayout.LayoutParams navParams =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    lm.getMetric(LayoutID.HOME_INNER_NAV_HEIGHT));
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
        // Shows the pressed image on ACTION_DOWN and the normal one again on ACTION_UP or
        // ACTION_CANCEL. Returning false lets the click listener still receive the tap.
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

        // The record is dereferenced here with no null check, so a null record throws before any
        // view is attached to the root.
        final String categoryName = acr.getName();

        RelativeLayout.LayoutParams titleParams =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView title = new TextView(ctx);
        title.setTextColor(Color.WHITE);
        // The title size is in raw pixels, taken from the same nav title metric the about list
        // page uses.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutID.HOME_INNER_NAV_TITLE_TEXT_SIZE));
        title.setText(categoryName);
        title.setLayoutParams(titleParams);
        nav.addView(title);

        // Content Scroll View

        int contentHeight = lm.getMetric(LayoutID.BODY_HEIGHT) -
            lm.getMetric(LayoutID.HOME_INNER_NAV_HEIGHT);

        RelativeLayout.LayoutParams contentScrollViewParams =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    contentHeight);

        contentScrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The scroll view is aligned to the parent's top, like the nav, so it clears the nav bar
        // only through ABOUT_SIMPLE_CONTENT_TOP_MARGIN.
        contentScrollViewParams.topMargin = lm.getMetric(
                LayoutID.ABOUT_SIMPLE_CONTENT_TOP_MARGIN);

        ScrollView bodyScrollView = new ScrollView(ctx);
        bodyScrollView.setBackgroundColor(Color.WHITE);
        // The same padding metric is used on all four sides, which insets the text evenly inside
        // the white background.
        bodyScrollView.setPadding(
                lm.getMetric(LayoutID.ABOUT_SIMPLE_CONTENT_PADDING),
                lm.getMetric(LayoutID.ABOUT_SIMPLE_CONTENT_PADDING),
                lm.getMetric(LayoutID.ABOUT_SIMPLE_CONTENT_PADDING),
                lm.getMetric(LayoutID.ABOUT_SIMPLE_CONTENT_PADDING));
        bodyScrollView.setLayoutParams(contentScrollViewParams);

        RelativeLayout.LayoutParams contentParams =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The text wraps to its content height, so the scroll view scrolls only when the text is
        // taller than the scroll area minus its padding.
        TextView content = new TextView(ctx);
        content.setTextColor(0xFFA6A6A6);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutID.ABOUT_SIMPLE_CONTENT_TEXT_SIZE));
        content.setText(acr.getContent());
        content.setLayoutParams(contentParams);
        // A ScrollView accepts a single direct child, so the content TextView must stay its only
        // child.
        bodyScrollView.addView(content);

        // Assemble
        root.addView(nav);
        root.addView(bodyScrollView);

        // The mask is applied after the nav and scroll view are both attached to the root.
        CornerMaskHelper.ApplyCornerMask(ctx, root);
    }

}
