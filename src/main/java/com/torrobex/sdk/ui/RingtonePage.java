/*
 * Builds the screen listing the ringtones of one music category: a navigation bar with a back
 * button and the category name as title, above a ListView backed by the shared
 * RingtoneListAdapter. The whole screen sits in a SlidingPage, so it slides in horizontally when
 * attached. Row taps, back presses and fetch errors go to the caller's EventDelegate, each skipped
 * when the delegate is null.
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
import com.torrobex.sdk.model.MusicCategoryRecord;
import com.torrobex.sdk.model.RingtoneRecord;

public class RingtonePage {

    /**
     * Implemented by the caller to react to this page; onError relays a failed ringtone fetch
     * reported by the adapter.
     */
    public static interface EventDelegate {
        public void onItemSelected(RingtoneRecord rr);

        public void onBack();

        public void onError();
    }

    /**
     * Returns the root layout, filling and centered in its parent, with nav bar and list already
     * added by buildRingtone.
     */
    public static RelativeLayout build(Context ctx, final MusicCategoryRecord mcr, final EventDelegate delegate) {
        LayoutManager lm = LayoutManager.getInstance();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Passing the body width with HORIZONTAL makes the page start one body width to the right
        // and slide into place when attached.
        RelativeLayout layout = new SlidingPage(ctx, lm.getMetric(LayoutManager.LayoutID.BODY_WIDTH), lm.getMetric(LayoutManager.LayoutID.BODY_HEIGHT), SlidingPage.Orientation.HORIZONTAL);
        layout.setBackgroundColor(0x00000000);
        layout.setLayoutParams(layoutParams);

        buildRingtone(ctx, layout, mcr, delegate);
        return layout;
    }

    private static void buildRingtone(Context ctx, ViewGroup root, final MusicCategoryRecord mcr, final EventDelegate delegate) {
        final AssetsManager am = AssetsManager.getInstance();
        LayoutManager lm = LayoutManager.getInstance();

        RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_HEIGHT));
        navParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout nav = new RelativeLayout(ctx);
        nav.setBackgroundDrawable(am.getThemeDrawable("blue_top_nav.9.png"));
        nav.setLayoutParams(navParams);

        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_WIDTH),
                lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_HEIGHT));
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backButtonParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_LEFT_MARGIN);
        backButtonParams.topMargin = lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_BACK_BUTTON_TOP_MARGIN);
        ImageButton backButton = new ImageButton(ctx);
        backButton.setBackgroundColor(0);
        backButton.setImageDrawable(am.getThemeDrawable("btn_back_nm.png"));
        backButton.setPadding(0, 0, 0, 0);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setLayoutParams(backButtonParams);
        // Swaps to the pressed image on down and back on up or cancel; returning false leaves the
        // tap to the click listener set further down.
        backButton.setOnTouchListener(new View.OnTouchListener() {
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
        nav.addView(backButton);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView title = new TextView(ctx);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm.getMetric(LayoutManager.LayoutID.HOME_INNER_NAV_TITLE_TEXT_SIZE));
        title.setText(mcr.getName());
        title.setLayoutParams(titleParams);
        nav.addView(title);

        // The list is placed by a top margin from the parent's top rather than by a rule relative
        // to the nav bar, so the two stay apart only if that margin is at least the nav height.
        RelativeLayout.LayoutParams ringtoneListParams = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.BODY_WIDTH), lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_HEIGHT));
        ringtoneListParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ringtoneListParams.topMargin = lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_TOP_MARGIN);

        ListView ringtoneList = new ListView(ctx);
        ringtoneList.setBackgroundDrawable(am.getThemeDrawable("white_background.9.png"));
        ringtoneList.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ringtoneList.setDivider(new ColorDrawable(0xFFDFDFDF));
        ringtoneList.setDividerHeight(lm.getMetric(LayoutManager.LayoutID.RINGTONE_LIST_ITEM_MARGIN));
        ringtoneList.setLayoutParams(ringtoneListParams);

        // getInstance returns the shared adapter, so ctx here only counts when no instance exists
        // yet; the category is set before setAdapter so the ListView reads its count with the new
        // list in place.
        final RingtoneListAdapter ringtoneAdapter = RingtoneListAdapter.getInstance(ctx);
        ringtoneAdapter.setMusicCategory(mcr.getMusicCatetoryID());
        // Each build replaces the adapter's single listener, so only the most recently built page
        // receives selections and errors.
        ringtoneAdapter.setOnItemSelectListener(new RingtoneListAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(RingtoneRecord rr) {
                if (delegate != null) {
                    delegate.onItemSelected(rr);
                }
            }

            @Override
            public void onError() {
                if (delegate != null) {
                    delegate.onError();
                }
            }
        });
        ringtoneList.setAdapter(ringtoneAdapter);
        // The delegate is told first, then the adapter is asked to release its resources.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delegate != null) {
                    delegate.onBack();
                }
                ringtoneAdapter.releaseResource();
            }
        });

        // The nav bar is added first, so the list, added second, is drawn above it wherever they
        // overlap.
        root.addView(nav);
        root.addView(ringtoneList);
        CornerMaskHelper.ApplyCornerMask(ctx, root);
    }
}
