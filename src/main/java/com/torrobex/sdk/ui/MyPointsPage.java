/*
 * Builds the points-history page in code and returns it as a vertically oriented SlidingPage sized
 * from LayoutManager body metrics. build creates the page, and buildMyPoints fills it with a top
 * bar holding a back button and a title, followed by either a list of records or a reminder panel.
 * The list path hands the records to MyPointsListAdapter inside a BouncedListView and applies a
 * corner mask. The empty path reads DataManager to choose its message. The only callback to the
 * caller is EventDelegate.onBack, fired when the back button is clicked.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.graphics.Color;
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
import com.torrobex.sdk.manager.DataManager;
import com.torrobex.sdk.model.PointsRecord;

import java.util.List;

public class MyPointsPage {

    /**
     * A null delegate is accepted; the back button then does nothing.
     */
    public interface EventDelegate {
        public void onBack();
    }

    public static RelativeLayout build(Context ctx, EventDelegate delegate, List<PointsRecord> list) {
        LayoutManager          lm   = LayoutManager.getInstance();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                             RelativeLayout.LayoutParams.MATCH_PARENT);

        // The page fills its parent and is centred in it when that parent is a RelativeLayout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout page = new SlidingPage(ctx,
                                             lm.getMetric(LayoutManager.LayoutID.BODY_WIDTH),
                                             lm.getMetric(LayoutManager.LayoutID.BODY_HEIGHT),
                                             SlidingPage.Orientation.VERTICAL);

        page.setBackgroundColor(Color.TRANSPARENT);
        page.setLayoutParams(params);

        MyPointsPage.buildMyPoints(ctx, page, delegate, list);

        return page;
    }

    private static void buildMyPoints(Context ctx, ViewGroup vg, final EventDelegate delegate, List<PointsRecord> list) {
        // am and delegate are final because the anonymous touch and click listeners below capture
        // them.
        final AssetsManager am = AssetsManager.getInstance();
        LayoutManager       lm = LayoutManager.getInstance();
        DataManager         dm = DataManager.getInstance();

        // Top Bar
        RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_HEIGHT));
        navParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout nav = new RelativeLayout(ctx);
        nav.setBackgroundDrawable(am.getThemeDrawable("blue_top_nav.9.png"));
        nav.setLayoutParams(navParams);

        // Back Button
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_WIDTH),
                lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_HEIGHT));
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backButtonParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_LEFT_MARGIN);
        backButtonParams.topMargin  = lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_TOP_MARGIN);

        ImageButton backButton = new ImageButton(ctx);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setImageDrawable(am.getThemeDrawable("btn_back_nm.png"));
        backButton.setPadding(0, 0, 0, 0);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setLayoutParams(backButtonParams);
        // This listener only swaps between the pressed and normal images, and CANCEL restores the
        // normal image when the gesture is taken away. Returning false leaves the event
        // unconsumed, so the button's own handling still runs and the click listener fires on
        // release.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_back_at.png"));
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                           event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_back_nm.png"));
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

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                  RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView title = new TextView(ctx);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_TITLE_TEXT_SIZE));
        title.setText("我的點點");
        title.setLayoutParams(titleParams);
        nav.addView(title);

        vg.addView(nav);

        // Null and empty lists take the same path: a white panel with the list's position and
        // height stands in for the ListView, so the page keeps its shape.
        if (list == null || list.size() == 0) {
            RelativeLayout.LayoutParams emptyBackgroundParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT, lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_HEIGHT));
            emptyBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            emptyBackgroundParams.topMargin = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_TOP_MARGIN);
            RelativeLayout emptyBackground = new RelativeLayout(ctx);
            emptyBackground.setLayoutParams(emptyBackgroundParams);
            emptyBackground.setBackgroundDrawable(am.getThemeDrawable("white_background.9.png"));

            RelativeLayout.LayoutParams remindParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            remindParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            remindParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            int margin = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_REMIND_MARGIN);
            remindParams.topMargin   = margin;
            remindParams.rightMargin = margin;
            remindParams.leftMargin  = margin;
            TextView remind = new TextView(ctx);
            remind.setTextColor(0xFF717171);
            remind.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm.getMetric(LayoutManager.LayoutID.MYPOINTS_REMIND_TEXT_SIZE));

            // With unclaimed points pending, the message includes the count from getUnclaimPoints
            // through %d, which needs an integer type; otherwise a plain message is shown.
            if (dm.hasUnclaims()) {
                remind.setText(String.format("您有 %d 點尚未領取!點數完成領取後，紀錄才會顯示在這裡。", dm.getUnclaimPoints()));
            } else {
                remind.setText("您尚無點數記錄!");
            }

            remind.setLayoutParams(remindParams);
            emptyBackground.addView(remind);

            vg.addView(emptyBackground);
        } else {
            RelativeLayout.LayoutParams pointsListParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                            lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_HEIGHT));
            pointsListParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pointsListParams.topMargin = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_TOP_MARGIN);
            // BouncedListView receives half the item height, rounded down. Example: an item height
            // of 90 gives 45, and 91 gives floor(45.5) = 45.
            ListView pointsList = new BouncedListView(ctx, (int)Math.floor(0.5 * lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_HEIGHT)));
            pointsList.setBackgroundDrawable(am.getThemeDrawable("white_background.9.png"));
            pointsList.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Dividers are a flat light-grey colour, and their thickness is the item-margin
            // metric, so the gap between rows shows that grey.
            pointsList.setDivider(new ColorDrawable(0xFFDFDFDF));
            pointsList.setDividerHeight(lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_MARGIN));
            pointsList.setAdapter(new MyPointsListAdapter(ctx, list));
            pointsList.setLayoutParams(pointsListParams);
            vg.addView(pointsList);
            // The corner mask is applied to the whole page container, and only on the path that
            // shows the list.
            CornerMaskHelper.ApplyCornerMask(ctx, vg);
        }
    }
}
