/*
 * Fills a list with one row per unclaimed record from DataManager, plus one trailing blank row.
 * createView builds each row in code and tags its children with the VIEW_ID constants, and getView
 * looks them up by those ids to write the reward text, icon, time and point digits. updatePoints
 * then lays the digits out from the right edge. A long that resetServerTime reads from a file goes
 * into every time format, and it is reread on construction and on each notifyDataSetChanged.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.I2WUserDataManager;
import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.manager.DataManager;
import com.torrobex.sdk.manager.FileManager;
import com.torrobex.sdk.model.UnclaimedRecord;
import com.torrobex.sdk.utility.DateTimeFormater;
import com.torrobex.sdk.utility.StringTool;
import com.torrobex.sdk.utility.UITracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class UnclaimedListAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Ids set on a row's children in createView and looked up in getView and updatePoints; they
     * only need to be unique within one row, since each lookup starts from that row.
     */
    private static final int VIEW_ID_ICON = 1;
    private static final int VIEW_ID_TITLE = 2;
    private static final int VIEW_ID_TIME = 3;
    private static final int VIEW_ID_PLUS = 4;
    private static final int VIEW_ID_D0 = 5;
    private static final int VIEW_ID_D1 = 6;
    private static final int VIEW_ID_D2 = 7;

    /**
     * Scratch fields overwritten by every getView call; they hold no per-row state and only
     * reflect the last row bound.
     */
    UnclaimedRecord ur = null;
    ImageView icon = null;
    TextView title = null;
    TextView time = null;

    /**
     * serverTime starts at 0 and keeps its previous value when the file text is null, empty or not
     * a valid long.
     */
    String serverTimeStr = null;
    long serverTime = 0;

    public UnclaimedListAdapter(Context ctx) {
        mContext = ctx;
        resetServerTime();
    }

    /**
     * Rereads the long from the file at getServerDiffTImeAbsPath; parse failures are swallowed, so
     * rows keep the last good value instead of the adapter throwing.
     */
    public void resetServerTime() {
        serverTimeStr = FileManager.getInstance().getData(FileManager.getInstance().getServerDiffTImeAbsPath());

        if(!StringTool.isNullEmpty(serverTimeStr)) {
            try {
                serverTime = Long.parseLong(serverTimeStr);
            } catch (NumberFormatException e) {

            } catch (Exception e) {

            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Each data change also rereads the file value, so later getView calls format times
        // against the fresh value.
        resetServerTime();
    }

    @Override
    public int getCount() {
        // The extra 1 adds a spacer row past the last record, which getView draws invisible; for
        // example, 3 records give a count of 4, with index 3 blank.
        return DataManager.getInstance().getUnclaimCount() + 1;
    }

    @Override
    public Object getItem(int index) {
        // Passes the index straight to DataManager with no bounds check; getView does not call
        // this.
        return DataManager.getInstance().getUnclaim(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View v, ViewGroup vg) {
        DataManager dm = DataManager.getInstance();

        // A recycled row already has its children and ids, so only a null convertView needs
        // createView.
        if(v == null) {
            v = createView();
        }

        // An index at or past the record count is the spacer row; INVISIBLE rather than GONE keeps
        // its height in the list.
        if(index >= dm.getUnclaimCount()) {
            v.setVisibility(View.INVISIBLE);
        } else {
            ur = dm.getUnclaim(index);

            // A recycled view may have been the hidden spacer row, so visibility is restored here,
            // and the background alpha is forced back to opaque.
            v.getBackground().setAlpha(255);
            v.setVisibility(View.VISIBLE);

            icon = (ImageView) v.findViewById(VIEW_ID_ICON);
            title = (TextView) v.findViewById(VIEW_ID_TITLE);
            time = (TextView) v.findViewById(VIEW_ID_TIME);

            title.setText(ur.getRewardText());
            UrlImageViewHelper.setUrlDrawable(icon, ur.getIconUrl(), null, null);
            // The cast to long comes before the multiply, so seconds become milliseconds without
            // int overflow: 1,700,000,000 times 1000 is far past int's maximum of 2,147,483,647.
            time.setText(DateTimeFormater.format(serverTime, (long)ur.getCompletionTime() * 1000));
            updatePoints(v, ur.getRewardPoints());

            // The shared listener is not told which record was tapped, so every visible row
            // triggers the same claim() call.
            icon.setOnClickListener(click);
            title.setOnClickListener(click);
            time.setOnClickListener(click);
            v.setOnClickListener(click);
        }

        return v;
    }

    /**
     * Shows points as up to three digit images plus a plus sign, all pinned to the parent's right
     * edge, so each rightMargin sets the offset from that edge. For 253, d0 = 3, d1 = floor(25.3)
     * % 10 = 5 and d2 = floor(2.53) = 2, which gives the images nb_3, nb_5 and nb_2.
     */
    private void updatePoints(View v, int points) {
        AssetsManager am = AssetsManager.getInstance();
        LayoutManager lm = LayoutManager.getInstance();

        int d0 = points % 10;
        int d1 = (int)Math.floor(points / 10.0f) % 10;
        int d2 = (int)Math.floor(points / 100.0f);
        int pointsWidth = lm.getMetric(LayoutManager.LayoutID.AD_POINTS_WIDTH);
        int margin = lm.getMetric(LayoutManager.LayoutID.AD_POINTS_LEFT_MARGIN);
        int topMargin = lm.getMetric(LayoutManager.LayoutID.AD_POINTS_TOP_MARGIN);
        int rightMargin0 = 0;
        int rightMargin1 = 0;
        int rightMargin2 = 0;
        int rightMargin3 = 0;

        ImageView iv0 = (ImageView) v.findViewById(VIEW_ID_D0);
        ImageView iv1 = (ImageView) v.findViewById(VIEW_ID_D1);
        ImageView iv2 = (ImageView) v.findViewById(VIEW_ID_D2);
        ImageView iv3 = (ImageView) v.findViewById(VIEW_ID_PLUS);

        RelativeLayout.LayoutParams rl0 = (RelativeLayout.LayoutParams) iv0.getLayoutParams();
        RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) iv1.getLayoutParams();
        RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams) iv2.getLayoutParams();
        RelativeLayout.LayoutParams rl3 = (RelativeLayout.LayoutParams) iv3.getLayoutParams();

        // Drawables are set for all three digits even when some stay hidden; below 100, d2 is 0.
        iv0.setImageDrawable(am.getThemeDrawable("nb_" + d0 + ".png"));
        iv1.setImageDrawable(am.getThemeDrawable("nb_" + d1 + ".png"));
        iv2.setImageDrawable(am.getThemeDrawable("nb_" + d2 + ".png"));

        // Each branch starts from a right margin chosen by digit count and steps one image width
        // plus the gap per slot leftward. With a width of 20, a gap of 2 and a start of 10, three
        // digits sit at 10, 32 and 54, and the plus sits at 76.
        if(points >= 100) {
            iv0.setVisibility(View.VISIBLE);
            iv1.setVisibility(View.VISIBLE);
            iv2.setVisibility(View.VISIBLE);

            rightMargin0 = lm.getMetric(LayoutManager.LayoutID.AD_POINTS3_RIGHT_MARGIN);
            rightMargin1 = rightMargin0 + pointsWidth + margin;
            rightMargin2 = rightMargin1 + pointsWidth + margin;
            rightMargin3 = rightMargin2 + pointsWidth + margin;
        } else if(points >= 10) {
            iv0.setVisibility(View.VISIBLE);
            iv1.setVisibility(View.VISIBLE);
            iv2.setVisibility(View.GONE);

            rightMargin0 = lm.getMetric(LayoutManager.LayoutID.AD_POINTS2_RIGHT_MARGIN);
            rightMargin1 = rightMargin0 + pointsWidth + margin;
            rightMargin3 = rightMargin1 + pointsWidth + margin;
        } else {
            iv0.setVisibility(View.VISIBLE);
            iv1.setVisibility(View.GONE);
            iv2.setVisibility(View.GONE);

            rightMargin0 = lm.getMetric(LayoutManager.LayoutID.AD_POINTS1_RIGHT_MARGIN);
            rightMargin3 = rightMargin0 + pointsWidth + margin;
        }

        rl0.rightMargin = rightMargin0;
        rl0.topMargin = topMargin;
        rl1.rightMargin = rightMargin1;
        rl1.topMargin = topMargin;
        rl2.rightMargin = rightMargin2;
        rl2.topMargin = topMargin;
        rl3.rightMargin = rightMargin3;
        rl3.topMargin = topMargin;
    }

    /**
     * Builds one row in code: a RelativeLayout of the HOME_UNCLAIMED_ITEM_HEIGHT metric, with icon
     * and title at the top left, the time at the bottom left and four equal images at the top
     * right. Digit images start GONE until updatePoints shows them, while the plus image gets its
     * drawable here and is never hidden.
     */
    private View createView() {
        AssetsManager am = AssetsManager.getInstance();
        LayoutManager lm = LayoutManager.getInstance();

        // root
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, lm.getMetric(LayoutManager.LayoutID.HOME_UNCLAIMED_ITEM_HEIGHT));
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setBackgroundDrawable(am.getThemeDrawable("unclaimed_item_border.png"));
        // No listener yet; getView attaches the shared one when it binds a record.
        layout.setOnClickListener(null);
        layout.setLayoutParams(layoutParams);

        // icon
        RelativeLayout.LayoutParams rlIcon = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.HOME_UNCLAIMED_ITEM_ICON_SIZE), lm.getMetric(LayoutManager.LayoutID.HOME_UNCLAIMED_ITEM_ICON_SIZE));
        rlIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlIcon.leftMargin = lm.getMetric(LayoutManager.LayoutID.HOME_UNCLAIMED_ITEM_ICON_LEFT_MARGIN);
        rlIcon.topMargin = lm.getMetric(LayoutManager.LayoutID.HOME_UNCLAIMED_ITEM_ICON_TOP_MARGIN);
        ImageView icon = new ImageView(mContext);
        icon.setId(VIEW_ID_ICON);
        icon.setScaleType(ScaleType.FIT_XY);
        icon.setLayoutParams(rlIcon);

        // title
        RelativeLayout.LayoutParams rlTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlTitle.leftMargin = lm.getMetric(LayoutManager.LayoutID.HOME_UNCLAIMED_ITEM_TITLE_LEFT_MARGIN);
        rlTitle.topMargin = lm.getMetric(LayoutManager.LayoutID.HOME_UNCLAIMED_ITEM_TITLE_TOP_MARGIN);
        TextView title = new TextView(mContext);
        title.setId(VIEW_ID_TITLE);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm.getMetric(LayoutManager.LayoutID.HOME_UNCLAIMED_ITEM_TITLE_TEXT_SIZE));
        title.setSingleLine();
        title.setLayoutParams(rlTitle);

        // time
        RelativeLayout.LayoutParams rlTime = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlTime.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlTime.leftMargin = lm.getMetric(LayoutManager.LayoutID.HOME_UNCLAIMED_ITEM_TIME_LEFT_MARGIN);
        rlTime.bottomMargin = lm.getMetric(LayoutManager.LayoutID.HOME_UNCLAIMED_ITEM_TIME_BOTTOM_MARGIN);
        TextView time = new TextView(mContext);
        time.setId(VIEW_ID_TIME);
        time.setTextColor(Color.WHITE);
        time.setSingleLine();
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm.getMetric(LayoutManager.LayoutID.HOME_UNCLAIMED_ITEM_TIME_TEXT_SIZE));
        time.setLayoutParams(rlTime);

        // D0
        RelativeLayout.LayoutParams rl0 = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.AD_POINTS_WIDTH), lm.getMetric(LayoutManager.LayoutID.AD_POINTS_HEIGHT));
        // All four point images share the same right and top alignment, so they overlap until
        // updatePoints gives each its own rightMargin.
        rl0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ImageView iv0 = new ImageView(mContext);
        iv0.setId(VIEW_ID_D0);
        iv0.setVisibility(View.GONE);
        iv0.setScaleType(ScaleType.FIT_XY);
        iv0.setLayoutParams(rl0);

        // D1
        RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.AD_POINTS_WIDTH), lm.getMetric(LayoutManager.LayoutID.AD_POINTS_HEIGHT));
        rl1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ImageView iv1 = new ImageView(mContext);
        iv1.setId(VIEW_ID_D1);
        iv1.setVisibility(View.GONE);
        iv1.setScaleType(ScaleType.FIT_XY);
        iv1.setLayoutParams(rl1);

        // D2
        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.AD_POINTS_WIDTH), lm.getMetric(LayoutManager.LayoutID.AD_POINTS_HEIGHT));
        rl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ImageView iv2 = new ImageView(mContext);
        iv2.setId(VIEW_ID_D2);
        iv2.setVisibility(View.GONE);
        iv2.setScaleType(ScaleType.FIT_XY);
        iv2.setLayoutParams(rl2);

        // PLUS
        RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(lm.getMetric(LayoutManager.LayoutID.AD_POINTS_WIDTH), lm.getMetric(LayoutManager.LayoutID.AD_POINTS_HEIGHT));
        rl3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ImageView iv3 = new ImageView(mContext);
        iv3.setId(VIEW_ID_PLUS);
        iv3.setImageDrawable(am.getThemeDrawable("nb_plus.png"));
        iv3.setScaleType(ScaleType.FIT_XY);
        iv3.setLayoutParams(rl3);

        layout.addView(icon);
        layout.addView(title);
        layout.addView(time);
        layout.addView(iv0);
        layout.addView(iv1);
        layout.addView(iv2);
        layout.addView(iv3);

        return layout;
    }

    /**
     * Ignores the tapped view: it records the CLAIM action, then calls claim() on the user data
     * manager.
     */
    class UnclaimClick implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            UITracker.getInstance().trackAction("CLAIM");
            I2WUserDataManager.getInstance().claim();
        }
    }

    /**
     * One listener instance is shared by every row and child view.
     */
    UnclaimClick click = new UnclaimClick();
}
