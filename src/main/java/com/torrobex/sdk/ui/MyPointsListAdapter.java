/*
 * Binds a list of PointsRecord entries to list rows that are built entirely in code. getView
 * reuses a recycled row or builds one with createView. It then fills the icon, title, date and
 * time, and passes a signed point value to updatePoints. updatePoints splits the magnitude into up
 * to four digit images plus a sign image, picks blue or red drawings by sign, and places them from
 * the right edge using LayoutManager metrics. The fixed view IDs set in createView are the only
 * link to the lookups in getView and updatePoints, so the two must stay in step.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.PointsRecord;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyPointsListAdapter extends BaseAdapter {
    private Context           mContext  = null;
    /**
     * Kept by reference, not copied, so getCount, getItem and getView all read whatever the
     * caller's list holds at the time of each call.
     */
    private List<PointsRecord> mList     = null;

    // UI ID
    private static final int VIEW_ID_ICON  = 2001;
    private static final int VIEW_ID_TITLE = 2002;
    private static final int VIEW_ID_DATE  = 2003;
    private static final int VIEW_ID_TIME  = 2004;
    private static final int VIEW_ID_SIGN  = 2005;
    /**
     * D0 holds the ones digit, D1 the tens, D2 the hundreds and D3 the thousands; updatePoints
     * relies on this mapping when it assigns images and margins.
     */
    private static final int VIEW_ID_D0    = 2006;
    private static final int VIEW_ID_D1    = 2007;
    private static final int VIEW_ID_D2    = 2008;
    private static final int VIEW_ID_D3    = 2009;

    public MyPointsListAdapter(Context ctx, List<PointsRecord> list) {
        mContext = ctx;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end yields null instead of an exception.
        if (position >= mList.size()) {
            return null;
        }

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID names a slot, not a particular record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // A recycled row already has every child under its fixed ID, so only a new row needs
        // createView. Everything below rewrites the row's content, so nothing from its previous
        // record is left behind.
        if (convertView == null) {
            view = createView();
        } else {
            view = convertView;
        }

        // Past the end, the row is kept but hidden with INVISIBLE, so it still takes up its
        // height.
        if (position >= mList.size()) {
            view.setVisibility(View.INVISIBLE);
        } else {
            PointsRecord record = mList.get(position);
            view.setVisibility(View.VISIBLE);

            ImageView iconView  = (ImageView) view.findViewById(VIEW_ID_ICON);
            TextView titleView  = (TextView)  view.findViewById(VIEW_ID_TITLE);
            titleView.setText(record.getTitle());
            TextView dateView   = (TextView)  view.findViewById(VIEW_ID_DATE);
            TextView timeView   = (TextView)  view.findViewById(VIEW_ID_TIME);

            // UrlImageViewHelper loads the icon URL into the view, with no default drawable and no
            // callback.
            UrlImageViewHelper.setUrlDrawable(iconView, record.getIcon(), null, null);

            // The record time is treated as seconds and scaled to milliseconds; the long literal
            // keeps the multiplication in long arithmetic, so large second counts do not wrap as
            // int.
            Date date = new Date(record.getTime() * 1000L);
            SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/MM/dd");
            // "a KK:mm" prints the AM/PM marker first and then the hour as 0 to 11, so 13:05
            // becomes PM 01:05; both formats use the default locale and time zone.
            SimpleDateFormat timeFmt = new SimpleDateFormat("a KK:mm");
            dateView.setText(dateFmt.format(date));
            timeView.setText(timeFmt.format(date));

            int points = record.getPoints();
            // Redemptions are negated so that updatePoints picks the red images and the minus
            // sign; every other type stays positive. Example: a REDEEM record of 250 is passed on
            // as -250.
            if (record.getType().equals("REDEEM")) {
                points = points * -1;
            }
            updatePoints(view, points);
        }

        return view;
    }

    /**
     * Every digit's visibility and every margin is reset on each call, which recycled rows need so
     * that an earlier, longer number leaves no stale digits.
     */
    private void updatePoints(View view, int points) {
        LayoutManager lm      = LayoutManager.getInstance();
        // Digits come from the magnitude, while colour and sign come from points itself. Example:
        // -1234 gives absp 1234, so d0 = 4, d1 = 3, d2 = 2 and d3 = 1.
        int           absp    = Math.abs(points);
        int           d0      = absp % 10;
        int           d1      = (int)(Math.floor(absp / 10f) % 10);
        int           d2      = (int)(Math.floor(absp / 100f) % 10);
        int           d3      = (int)(Math.floor(absp / 1000f));
        int           width   = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_POINTS_WIDTH);
        int           hmargin = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_POINTS_LEFT_MARGIN);
        int           vmargin = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_POINTS_TOP_MARGIN);
        int           r0      = 0;
        int           r1      = 0;
        int           r2      = 0;
        int           r3      = 0;
        int           rSign   = 0;
        ImageView     d0View  = (ImageView) view.findViewById(VIEW_ID_D0);
        ImageView     d1View  = (ImageView) view.findViewById(VIEW_ID_D1);
        ImageView     d2View  = (ImageView) view.findViewById(VIEW_ID_D2);
        ImageView     d3View  = (ImageView) view.findViewById(VIEW_ID_D3);
        ImageView     sView   = (ImageView) view.findViewById(VIEW_ID_SIGN);
        RelativeLayout.LayoutParams d0Params = (RelativeLayout.LayoutParams)d0View.getLayoutParams();
        RelativeLayout.LayoutParams d1Params = (RelativeLayout.LayoutParams)d1View.getLayoutParams();
        RelativeLayout.LayoutParams d2Params = (RelativeLayout.LayoutParams)d2View.getLayoutParams();
        RelativeLayout.LayoutParams d3Params = (RelativeLayout.LayoutParams)d3View.getLayoutParams();
        RelativeLayout.LayoutParams sParams  = (RelativeLayout.LayoutParams)sView.getLayoutParams();

        // Zero counts as non-negative, so 0 is drawn as a blue plus and a single 0. Each file name
        // is built from its digit, so 7 selects blue_nb_7.png or red_nb_7.png.
        if (points >= 0) {
            d0View.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("blue_nb_" + d0 + ".png"));
            d1View.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("blue_nb_" + d1 + ".png"));
            d2View.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("blue_nb_" + d2 + ".png"));
            d3View.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("blue_nb_" + d3 + ".png"));
            sView.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("blue_nb_plus.png"));
        } else {
            d0View.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("red_nb_" + d0 + ".png"));
            d1View.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("red_nb_" + d1 + ".png"));
            d2View.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("red_nb_" + d2 + ".png"));
            d3View.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("red_nb_" + d3 + ".png"));
            sView.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("red_nb_minus.png"));
        }

        // digits are laid out right to left, with the sign after the highest digit
        if (absp >= 1000) {
            // The ones digit sits at the four-digit starting margin, and each higher digit, then
            // the sign, is one width plus hmargin further left. Example: r0 = 10, width = 20 and
            // hmargin = 2 give r1 = 32, r2 = 54, r3 = 76 and rSign = 98.
            d0View.setVisibility(View.VISIBLE);
            d1View.setVisibility(View.VISIBLE);
            d2View.setVisibility(View.VISIBLE);
            d3View.setVisibility(View.VISIBLE);
            r0 = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_POINTS4_RIGHT_MARGIN);
            r1 = r0 + width + hmargin;
            r2 = r1 + width + hmargin;
            r3 = r2 + width + hmargin;
            rSign = r3 + width + hmargin;
        } else if (absp >= 100) {
            d0View.setVisibility(View.VISIBLE);
            d1View.setVisibility(View.VISIBLE);
            d2View.setVisibility(View.VISIBLE);
            // Unused digits become GONE and keep a margin of 0, and the sign moves in to sit just
            // left of the highest digit shown.
            d3View.setVisibility(View.GONE);
            r0 = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_POINTS3_RIGHT_MARGIN);
            r1 = r0 + width + hmargin;
            r2 = r1 + width + hmargin;
            rSign = r2 + width + hmargin;
        } else if (absp >= 10) {
            d0View.setVisibility(View.VISIBLE);
            d1View.setVisibility(View.VISIBLE);
            d2View.setVisibility(View.GONE);
            d3View.setVisibility(View.GONE);
            r0 = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_POINTS2_RIGHT_MARGIN);
            r1 = r0 + width + hmargin;
            rSign = r1 + width + hmargin;
        } else {
            d0View.setVisibility(View.VISIBLE);
            d1View.setVisibility(View.GONE);
            d2View.setVisibility(View.GONE);
            d3View.setVisibility(View.GONE);
            r0 = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_POINTS1_RIGHT_MARGIN);
            // Below 10, only the ones digit shows, which also covers 0.
            rSign = r0 + width + hmargin;
        }

        // These are the params objects already attached to the views, so the new margins take
        // effect when the row is next laid out.
        d0Params.rightMargin = r0;
        d0Params.topMargin = vmargin;

        d1Params.rightMargin = r1;
        d1Params.topMargin = vmargin;

        d2Params.rightMargin = r2;
        d2Params.topMargin = vmargin;

        d3Params.rightMargin = r3;
        d3Params.topMargin = vmargin;

        sParams.rightMargin = rSign;
        sParams.topMargin = vmargin;
    }

    /**
     * Builds one empty row with only geometry, colours and text sizes set; getView and
     * updatePoints supply every piece of content later.
     */
    private View createView() {
        RelativeLayout layout = null;
        AssetsManager am      = AssetsManager.getInstance();
        LayoutManager lm      = LayoutManager.getInstance();
        // ListView children take AbsListView.LayoutParams: the width fills the list and the height
        // comes from the item-height metric.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_HEIGHT));

        layout = new RelativeLayout(mContext);
        layout.setBackgroundDrawable(am.getThemeDrawable("item_background.png"));
        // Setting any click listener, even null, makes an Android view clickable, so the row
        // itself takes taps.
        layout.setOnClickListener(null);
        layout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams iconParams  = null;
        ImageView     icon         = null;
        iconParams = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_ICON_SIZE), lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_ICON_SIZE));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_ICON_LEFT_MARGIN);
        iconParams.topMargin  = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_ICON_TOP_MARGIN);
        icon = new ImageView(mContext);
        icon.setId(VIEW_ID_ICON);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setLayoutParams(iconParams);

        RelativeLayout.LayoutParams titleParams = null;
        TextView      title        = null;
        titleParams = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_TITLE_WIDTH), RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_TITLE_LEFT_MARGIN);
        titleParams.topMargin  = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_TITLE_TOP_MARGIN);
        title = new TextView(mContext);
        title.setIncludeFontPadding(false);
        // The title stays on one line and ends with an ellipsis once it exceeds the fixed title
        // width; without font padding, the top margin places the text directly.
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setId(VIEW_ID_TITLE);
        title.setTextColor(0xFFA6A6A6);
        // COMPLEX_UNIT_PX treats the metric as raw pixels, with no scaling for density or font
        // settings.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_TITLE_TEXT_SIZE));
        title.setLayoutParams(titleParams);

        RelativeLayout.LayoutParams dateParams  = null;
        TextView      date         = null;
        dateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dateParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dateParams.rightMargin = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_DATE_RIGHT_MARGIN);
        dateParams.topMargin   = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_DATE_TOP_MARGIN);
        date = new TextView(mContext);
        date.setId(VIEW_ID_DATE);
        date.setTextColor(0xFFA6A6A6);
        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_DATE_TEXT_SIZE));
        date.setLayoutParams(dateParams);

        RelativeLayout.LayoutParams timeParams  = null;
        TextView      time         = null;
        timeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeParams.rightMargin  = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_TIME_RIGHT_MARGIN);
        timeParams.bottomMargin = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_TIME_BOTTOM_MARGIN);
        time = new TextView(mContext);
        time.setId(VIEW_ID_TIME);
        time.setTextColor(0xFFA6A6A6);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_TIME_TEXT_SIZE));
        time.setLayoutParams(timeParams);

        // All digit and sign images share one size; updatePoints spaces them by this same width.
        int w = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_POINTS_WIDTH);
        int h = lm.getMetric(LayoutManager.LayoutID.MYPOINTS_LIST_ITEM_POINTS_HEIGHT);

        RelativeLayout.LayoutParams d0Params  = null;
        ImageView     d0View       = null;
        d0Params = new RelativeLayout.LayoutParams(w, h);
        // Each digit and the sign is anchored to the parent's top-right corner, so their
        // left-to-right order comes only from the right margins that updatePoints sets.
        d0Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d0Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        d0View   = new ImageView(mContext);
        d0View.setId(VIEW_ID_D0);
        // Digits start GONE and the sign starts visible; updatePoints sets each digit's visibility
        // every time a row is bound.
        d0View.setVisibility(View.GONE);
        d0View.setScaleType(ImageView.ScaleType.FIT_XY);
        d0View.setLayoutParams(d0Params);

        RelativeLayout.LayoutParams d1Params  = null;
        ImageView     d1View       = null;
        d1Params = new RelativeLayout.LayoutParams(w, h);
        d1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        d1View   = new ImageView(mContext);
        d1View.setId(VIEW_ID_D1);
        d1View.setVisibility(View.GONE);
        d1View.setScaleType(ImageView.ScaleType.FIT_XY);
        d1View.setLayoutParams(d1Params);

        RelativeLayout.LayoutParams d2Params  = null;
        ImageView     d2View       = null;
        d2Params = new RelativeLayout.LayoutParams(w, h);
        d2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d2Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        d2View   = new ImageView(mContext);
        d2View.setId(VIEW_ID_D2);
        d2View.setVisibility(View.GONE);
        d2View.setScaleType(ImageView.ScaleType.FIT_XY);
        d2View.setLayoutParams(d2Params);

        RelativeLayout.LayoutParams d3Params  = null;
        ImageView     d3View       = null;
        d3Params = new RelativeLayout.LayoutParams(w, h);
        d3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d3Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        d3View   = new ImageView(mContext);
        d3View.setId(VIEW_ID_D3);
        d3View.setVisibility(View.GONE);
        d3View.setScaleType(ImageView.ScaleType.FIT_XY);
        d3View.setLayoutParams(d3Params);

        RelativeLayout.LayoutParams signParams = null;
        ImageView     signView     = null;
        signParams = new RelativeLayout.LayoutParams(w, h);
        signParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        signParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        signView   = new ImageView(mContext);
        signView.setId(VIEW_ID_SIGN);
        signView.setScaleType(ImageView.ScaleType.FIT_XY);
        signView.setLayoutParams(signParams);

        layout.addView(icon);
        layout.addView(title);
        layout.addView(date);
        layout.addView(time);
        layout.addView(d0View);
        layout.addView(d1View);
        layout.addView(d2View);
        layout.addView(d3View);
        layout.addView(signView);

        return layout;
    }
}
