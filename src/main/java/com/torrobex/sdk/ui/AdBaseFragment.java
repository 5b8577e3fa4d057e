/*
 * Builds one ad page as a fragment: a scrolling campaign image under a top overlay with the
 * campaign icon and app name, and an action button near the bottom whose reward is drawn as digit
 * images plus a plus sign. onCreateView parses the campaign profile from the "PROFILE" argument,
 * then either reuses the previously filled root layout or returns an empty container that is
 * filled at once or after a delay that grows with the distance between index and nowIdx.
 * Subclasses supply the button drawables, its bottom margin and the action; the wallpaper and the
 * button both route clicks to handleAction. On attach the fragment registers a page listener with
 * the host activity's delegate, so page changes and back presses cancel a showing dialog.
 * trackCPAClick sends a campaign event and an ENGAGE_AD action, and stops sending once the
 * campaign event has gone out.
 */
package com.torrobex.sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.I2WAdActivity;
import com.torrobex.sdk.I2WAdEventDelegate;
import com.torrobex.sdk.I2WAdEventDelegate.I2WAdPageEventListener;
import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.manager.PropertyManager;
import com.torrobex.sdk.model.CampaignProfile;
import com.torrobex.sdk.model.UnclaimedRecord;
import com.torrobex.sdk.ui.LayoutManager.LayoutID;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.UITracker;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for ad pages; a subclass supplies the abstract hooks below, and the shared build steps run
 * in the order wallpaper, action layout, corner mask, dialog.
 */
public abstract class AdBaseFragment extends Fragment {

    /**
     * Set by initializeParams; stays null if parsing fails, and then the build's first use of it
     * throws inside the guarded createLayout(RelativeLayout), leaving the page empty.
     */
    protected CampaignProfile mProfile;
    /**
     * Weak, so the filled layout can be reused across view recreation without keeping it alive;
     * once collected, onCreateView builds it again.
     */
    protected WeakReference<RelativeLayout> mRootView;
    /**
     * Assigned only after a successful build, which is why both listener callbacks check it for
     * null.
     */
    protected Dialog mDialog;

    /**
     * Guard that keeps trackCPAClick from reporting the same fragment twice.
     */
    protected boolean mActionTriggered = false;

    public static final String TAG = "black";
    /**
     * index and nowIdx start at 0, so unless they are changed the page is filled synchronously;
     * their difference sets the fill delay in onCreateView.
     */
    public int index = 0;
    public int nowIdx = 0;
    protected I2WAdEventDelegate mDelegate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that is not an I2WAdActivity throws here; the exception is only logged and no
            // listener is registered. mPageEventListener is already set because field initializers
            // run at construction, before onAttach.
            I2WAdActivity act = (I2WAdActivity) activity;
            mDelegate = act.getDelegate();
            mDelegate.setOnPageEventListener(mPageEventListener);
        } catch (Exception e) {
            L.e("[AdHomeFragment] Exception at onAttach : %s", e.toString());
        }
    }

    protected I2WAdPageEventListener mPageEventListener = new I2WAdPageEventListener() {

        @Override
        public void onPageChanged(int index) {
            // Ignores which page became current; any page change cancels a dialog that is showing.
            if (mDialog != null && mDialog.isShow()) {
                mDialog.cancel();
            }
        }

        @Override
        public boolean onCloseAd() {
            // Returns false in every case.
            return false;
        }

        @Override
        public boolean onBackPressed() {
            // Consumes the back press only when it actually cancelled a showing dialog; otherwise
            // returns false so the press is left to the caller.
            if (mDialog != null && mDialog.isShow()) {
                mDialog.cancel();
                return true;
            }
            return false;
        }

        @Override
        public void onFBLoginSuccess() {}

        @Override
        public void onFBLoginFailed() {}

        @Override
        public void onRedeemSuccess() {}

        @Override
        public void onRedeemFailed() {}

        @Override
        public void onActivityStart() {}

        @Override
        public void onActivityStop() {}

        @Override
        public void updateView() {}

        @Override
        public void onShowUnclaim() {}

        @Override
        public void addUnclaim(UnclaimedRecord ur) {}

        @Override
        public void removeUnclaim(int id) {}

        @Override
        public void onShowFirstUnclaimIndicator() {}

        @Override
        public void onClaimSuccess() {
            
        }

        @Override
        public void onClaimFailed() {
            
        }

        @Override
        public void onActivityPause() {
            
        }

        @Override
        public void onReferUrl(int campid, String url) {
            // Forwards to the fragment's overridable method, so a subclass can react to refer URLs
            // without replacing this whole listener.
            AdBaseFragment.this.onReferUrl(campid, url);
        }

    };
    
    /**
     * Does nothing by default.
     */
    protected void onReferUrl(int campid, String url) {
        
    }

    /**
     * Empty page container: full width, BODY_HEIGHT tall, horizontal side padding only.
     * MATCH_PARENT is inherited from ViewGroup.LayoutParams, so taking it through
     * RelativeLayout.LayoutParams gives the same value for these LinearLayout params.
     */
    protected RelativeLayout createLayout() {

        LayoutManager lm = LayoutManager.getInstance();

        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, lm.getMetric(LayoutID.BODY_HEIGHT));

        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setPadding(lm.getMetric(LayoutID.SIDE_PADDING), 0,
                lm.getMetric(LayoutID.SIDE_PADDING), 0);
        layout.setLayoutParams(mainParams);
        layout.setBackgroundColor(Color.TRANSPARENT);

        return layout;
    }

    /**
     * Visible wallpaper height is the body minus the action strip; e.g. body 800 and action 120
     * give a 680-pixel scroll area.
     */
    protected int wallpaperHeight() {
        LayoutManager lm = LayoutManager.getInstance();
        int bodyHeight = lm.getMetric(LayoutID.BODY_HEIGHT);
        int actionHeight = lm.getMetric(LayoutID.AD_GOOGLEPLAY_HEIGHT);
        return bodyHeight - actionHeight;
    }

    /**
     * Full height of the campaign image; when it exceeds wallpaperHeight the ScrollView lets the
     * user scroll through the rest.
     */
    protected int adHeight() {
        LayoutManager lm = LayoutManager.getInstance();
        return lm.getMetric(LayoutID.AD_HEIGHT);
    }

    protected void createWallpaper(RelativeLayout root) {

        LayoutManager lm = LayoutManager.getInstance();
        AssetsManager am = AssetsManager.getInstance();

        // The scroll view takes only the area above the action strip, pinned to the top of the
        // page.
        LayoutParams svParams = new LayoutParams(
                lm.getMetric(LayoutID.AD_WIDTH), wallpaperHeight());
        svParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        ScrollView sv = new ScrollView(getActivity());
        sv.setLayoutParams(svParams);

        LinearLayout.LayoutParams wpParams = new LinearLayout.LayoutParams(
                lm.getMetric(LayoutID.AD_WIDTH), adHeight());

        AdImageView wp = new AdImageView(getActivity(),
                lm.getMetric(LayoutID.AD_WIDTH), adHeight());
        wp.setImageDrawable(am.getCampaignDrawable(mProfile.getImage()));
        // FIT_START keeps the image's aspect ratio and anchors it at the top-left, so the top of
        // the ad is what first shows.
        wp.setScaleType(ScaleType.FIT_START);
        // Tapping the image runs the same handleAction as the action button.
        wp.setOnClickListener(mOnClickListener);
        wp.setLayoutParams(wpParams);

        sv.addView(wp);

        // The overlay is also pinned to the top; because it is added to root after the scroll
        // view, it is drawn over the image.
        LayoutParams overlayParams = new LayoutParams(
                lm.getMetric(LayoutID.AD_WIDTH),
                lm.getMetric(LayoutID.AD_OVERLAY_HEIGHT));
        overlayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout overlay = new RelativeLayout(getActivity());
        overlay.setBackgroundDrawable(am.getThemeDrawable("aff_mask.9.png"));
        overlay.setLayoutParams(overlayParams);

        LayoutParams iconParams = new LayoutParams(
                lm.getMetric(LayoutID.AD_OVERLAY_ICON_SIZE),
                lm.getMetric(LayoutID.AD_OVERLAY_ICON_SIZE));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The icon is centered vertically in the overlay, while the title is placed by explicit
        // top and left margins.
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.leftMargin = lm
                .getMetric(LayoutID.AD_OVERLAY_ICON_LEFT_MARGIN);

        ImageView icon = new ImageView(getActivity());
        icon.setImageDrawable(am.getCampaignDrawable(mProfile.getIcon()));
        icon.setScaleType(ScaleType.FIT_XY);
        icon.setLayoutParams(iconParams);

        LayoutParams titleParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.leftMargin = lm
                .getMetric(LayoutID.AD_OVERLAY_TEXT_LEFT_MARGIN);
        titleParams.topMargin = lm
                .getMetric(LayoutID.AD_OVERLAY_TEXT_TOP_MARGIN);

        TextView title = new TextView(getActivity());
        title.setTextColor(0xffffffff);
        title.setText(mProfile.getAppName());
        title.setIncludeFontPadding(false);
        title.setSingleLine();
        // Size is given in raw pixels because the metric is already a pixel value; a scaled unit
        // would apply the density again.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutID.AD_OVERLAY_TEXT_SIZE));
        title.setLayoutParams(titleParams);

        overlay.addView(icon);
        overlay.addView(title);

        // Adding order matters: scroll view first, overlay second, so the overlay stays on top.
        root.addView(sv);
        root.addView(overlay);
    }

    /**
     * Subclass hooks: bottom margin of the action strip, the button's normal and pressed images,
     * and two dialog texts.
     */
    protected abstract int getActionLayoutBottomMargin();

    protected abstract Drawable getActionNormalDrawable();

    protected abstract Drawable getActionActiveDrawable();

    protected abstract String getDialogActionNormal();

    protected abstract String getDialogActionActive();

    /**
     * Runs for every click on the wallpaper or the action button; trackCPAClick is available to
     * record the engagement once.
     */
    protected abstract void handleAction();

    protected void createActionLayout(RelativeLayout root) {

        final LayoutManager lm = LayoutManager.getInstance();

        // Action container is exactly the button's size and sits at the parent's bottom, raised by
        // the subclass's margin.
        LayoutParams actionLayoutParams = new LayoutParams(
                lm.getMetric(LayoutID.AD_GOOGLEPLAY_WIDTH),
                lm.getMetric(LayoutID.AD_GOOGLEPLAY_HEIGHT));
        actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        actionLayoutParams.bottomMargin = getActionLayoutBottomMargin();

        RelativeLayout actionLayout = new RelativeLayout(getActivity());
        actionLayout.setPadding(0, 0, 0, 0);
        actionLayout.setBackgroundColor(Color.TRANSPARENT);
        actionLayout.setLayoutParams(actionLayoutParams);

        LayoutParams actionParams = new LayoutParams(
                lm.getMetric(LayoutID.AD_GOOGLEPLAY_WIDTH),
                lm.getMetric(LayoutID.AD_GOOGLEPLAY_HEIGHT));
        actionParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        final ImageButton actionButton = new ImageButton(getActivity());

        actionButton.setPadding(0, 0, 0, 0);
        actionButton.setScaleType(ScaleType.FIT_XY);
        actionButton.setBackgroundColor(Color.TRANSPARENT);
        actionButton.setImageDrawable(getActionNormalDrawable());
        actionButton.setLayoutParams(actionParams);
        // Swaps to the pressed image on ACTION_DOWN and back on UP or CANCEL; returning false
        // leaves the event unconsumed, so the button's own click handling still fires
        // mOnClickListener.
        actionButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    actionButton.setImageDrawable(getActionActiveDrawable());
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    actionButton.setImageDrawable(getActionNormalDrawable());
                }

                return false;
            }
        });
        actionButton.setOnClickListener(mOnClickListener);

        actionLayout.addView(actionButton);

        // Reward digits go into the action container after the button, so they are drawn over it.
        createPoints(actionLayout, mProfile.getReward());

        root.addView(actionLayout);

    }

    /**
     * Called on every onCreateView, so the profile is re-parsed each time; missing arguments, a
     * missing key or bad JSON are all caught and logged, leaving mProfile as it was.
     */
    protected void initializeParams() {
        try {
            mProfile = new CampaignProfile(new JSONObject(getArguments()
                    .getString("PROFILE")));
        } catch (Exception e) {
            L.e("[AdBaseFragment] Exception at parsing profile : %s",
                    e.toString());
        }
    }

    /**
     * Fills a container in a fixed order; any exception skips the remaining steps, so mDialog and
     * mRootView stay unset and the next onCreateView builds a fresh layout. Both catch branches
     * just log, and only in DEBUG_MODE.
     */
    public void createLayout(RelativeLayout layout) {
        try{
        createWallpaper(layout);
        createActionLayout(layout);

        CornerMaskHelper.ApplyCornerMask(this.getActivity(), layout);

        mDialog = new Dialog(layout);
        // Stored only when every step above succeeded, so only a complete layout is ever reused.
        mRootView = new WeakReference<RelativeLayout>(layout);
        }
        catch (RuntimeException err) {
            if (I2WConfig.DEBUG_MODE) {
                L.e("", err);
            }
        } catch (Exception err) {
            if (I2WConfig.DEBUG_MODE) {
                L.e("", err);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg,
            Bundle savedState) {

        initializeParams();
        RelativeLayout layout;
        // mRootView is null until the first successful fill.
        if (mRootView == null) {
            layout = null;
        } else {
            layout = mRootView.get();
        }

        if (layout == null) {
            
            // The empty container is returned at once; for pages away from the current one its
            // content arrives later.
            layout = createLayout();
            
            Handler handler = new Handler();
            cv = new CreateV();
            cv.layout = layout;
            handler.removeCallbacks(cv);
            // Pages away from the current one are filled in later, further ones later still
            if(nowIdx!=index){
               
               // The Handler is created on the calling thread, the UI thread for onCreateView, so
               // the fill runs there; e.g. nowIdx 3 and index 1 give a 2 × 500 = 1000 ms delay.
               handler.postDelayed(cv, Math.abs(nowIdx-index)*500);
            }
            else{
                // The current page is filled synchronously before the view is returned.
                createLayout(layout);
            }
            
        } else {
            // A reused layout may still hang off the previous container; a view can have only one
            // parent, so it is detached before being returned for re-adding.
            ViewParent parent = layout.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(layout);
            }
        }

        return layout;
    }
    
    /**
     * Holds the most recently scheduled deferred fill.
     */
    CreateV cv = null;
    
    

    /**
     * Deferred fill; if the fragment has been detached by the time it runs, getActivity is null
     * and the container stays empty, with mRootView still unset.
     */
    class CreateV implements Runnable {
        RelativeLayout layout;
        @Override
        public void run() {
            if(getActivity()!=null)
              createLayout(layout);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * One listener shared by the wallpaper image and the action button.
     */
    protected OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            handleAction();
        }
    };

    /**
     * Picks the layout by digit count: 7 uses one digit, 45 uses two, 250 uses three; any value of
     * 100 or more takes the three-digit path.
     */
    private void createPoints(ViewGroup root, int points) {

        if (points >= 100) {
            createPoints3(root, points);
        } else if (points >= 10) {
            createPoints2(root, points);
        } else {
            createPoints1(root, points);
        }
    }

    /**
     * Draws the single digit nearest the right edge and a plus sign one slot further left.
     */
    private void createPoints1(ViewGroup root, int points) {

        AssetsManager am = AssetsManager.getInstance();
        LayoutManager lm = LayoutManager.getInstance();

        int pointsWidth = lm.getMetric(LayoutID.AD_POINTS_WIDTH);
        int pointsHeight = lm.getMetric(LayoutID.AD_POINTS_HEIGHT);
        int pointsLeftMargin = lm.getMetric(LayoutID.AD_POINTS_LEFT_MARGIN);
        int pointsTopMargin = lm.getMetric(LayoutID.AD_POINTS_TOP_MARGIN);

        int d0RightMargin = lm.getMetric(LayoutID.AD_POINTS1_RIGHT_MARGIN);

        // Each slot to the left adds one digit width and one gap; e.g. margin 10, width 20, gap 4
        // put the plus at 34.
        int plusRightMargin = d0RightMargin + pointsWidth + pointsLeftMargin;

        ImageView d0View = new ImageView(getActivity());
        // The value itself picks the theme image, one image per digit 0 to 9.
        d0View.setImageDrawable(am.getThemeDrawable("nb_" + points + ".png"));

        LayoutParams d0Params = new LayoutParams(pointsWidth, pointsHeight);
        d0Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d0Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        d0Params.rightMargin = d0RightMargin;
        d0Params.topMargin = pointsTopMargin;

        d0View.setScaleType(ScaleType.FIT_XY);

        d0View.setLayoutParams(d0Params);

        ImageView plusView = new ImageView(getActivity());
        plusView.setImageDrawable(am.getThemeDrawable("nb_plus.png"));

        LayoutParams plusParams = new LayoutParams(pointsWidth, pointsHeight);
        plusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        plusParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        plusParams.rightMargin = plusRightMargin;
        plusParams.topMargin = pointsTopMargin;

        plusView.setScaleType(ScaleType.FIT_XY);

        plusView.setLayoutParams(plusParams);

        root.addView(d0View);
        root.addView(plusView);

    }

    /**
     * Two digits right to left: ones, tens, then the plus sign.
     */
    private void createPoints2(ViewGroup root, int points) {

        AssetsManager am = AssetsManager.getInstance();
        LayoutManager lm = LayoutManager.getInstance();

        // For 45: d0 = 45 % 10 = 5 and d1 = floor(4.5) = 4.
        int d0 = points % 10;
        int d1 = (int) Math.floor(points / 10f);

        int pointsWidth = lm.getMetric(LayoutID.AD_POINTS_WIDTH);
        int pointsHeight = lm.getMetric(LayoutID.AD_POINTS_HEIGHT);
        int pointsLeftMargin = lm.getMetric(LayoutID.AD_POINTS_LEFT_MARGIN);
        int pointsTopMargin = lm.getMetric(LayoutID.AD_POINTS_TOP_MARGIN);

        int d0RightMargin = lm.getMetric(LayoutID.AD_POINTS2_RIGHT_MARGIN);

        int d1RightMargin = d0RightMargin + pointsWidth + pointsLeftMargin;
        // Slots step left by width plus gap; with margin 10, width 20, gap 4 the tens sit at 34
        // and the plus at 58.
        int plusRightMargin = d1RightMargin + pointsWidth + pointsLeftMargin;

        ImageView d0View = new ImageView(getActivity());
        d0View.setImageDrawable(am.getThemeDrawable("nb_" + d0 + ".png"));

        LayoutParams d0Params = new LayoutParams(pointsWidth, pointsHeight);
        d0Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d0Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        d0Params.rightMargin = d0RightMargin;
        d0Params.topMargin = pointsTopMargin;

        d0View.setScaleType(ScaleType.FIT_XY);

        d0View.setLayoutParams(d0Params);

        ImageView d1View = new ImageView(getActivity());
        d1View.setImageDrawable(am.getThemeDrawable("nb_" + d1 + ".png"));

        LayoutParams d1Params = new LayoutParams(pointsWidth, pointsHeight);
        d1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        d1Params.rightMargin = d1RightMargin;
        d1Params.topMargin = pointsTopMargin;

        d1View.setScaleType(ScaleType.FIT_XY);

        d1View.setLayoutParams(d1Params);

        ImageView plusView = new ImageView(getActivity());
        plusView.setImageDrawable(am.getThemeDrawable("nb_plus.png"));

        LayoutParams plusParams = new LayoutParams(pointsWidth, pointsHeight);
        plusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        plusParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        plusParams.rightMargin = plusRightMargin;
        plusParams.topMargin = pointsTopMargin;

        plusView.setScaleType(ScaleType.FIT_XY);

        plusView.setLayoutParams(plusParams);

        root.addView(d0View);
        root.addView(d1View);
        root.addView(plusView);

    }

    /**
     * Three digits right to left: ones, tens, hundreds, then the plus sign.
     */
    private void createPoints3(ViewGroup root, int points) {

        AssetsManager am = AssetsManager.getInstance();
        LayoutManager lm = LayoutManager.getInstance();

        // For 250: d0 = 0, d1 = floor(25.0) % 10 = 5, d2 = floor(2.5) = 2.
        int d0 = points % 10;
        int d1 = (int) Math.floor(points / 10f) % 10;
        int d2 = (int) Math.floor(points / 100f);

        int pointsWidth = lm.getMetric(LayoutID.AD_POINTS_WIDTH);
        int pointsHeight = lm.getMetric(LayoutID.AD_POINTS_HEIGHT);
        int pointsLeftMargin = lm.getMetric(LayoutID.AD_POINTS_LEFT_MARGIN);
        int pointsTopMargin = lm.getMetric(LayoutID.AD_POINTS_TOP_MARGIN);

        int d0RightMargin = lm.getMetric(LayoutID.AD_POINTS3_RIGHT_MARGIN);

        int d1RightMargin = d0RightMargin + pointsWidth + pointsLeftMargin;
        int d2RightMargin = d1RightMargin + pointsWidth + pointsLeftMargin;
        // With margin 10, width 20, gap 4 the slots fall at 10, 34, 58 and 82.
        int plusRightMargin = d2RightMargin + pointsWidth + pointsLeftMargin;

        ImageView d0View = new ImageView(getActivity());
        d0View.setImageDrawable(am.getThemeDrawable("nb_" + d0 + ".png"));

        LayoutParams d0Params = new LayoutParams(pointsWidth, pointsHeight);
        d0Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d0Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        d0Params.rightMargin = d0RightMargin;
        d0Params.topMargin = pointsTopMargin;

        d0View.setScaleType(ScaleType.FIT_XY);

        d0View.setLayoutParams(d0Params);

        ImageView d1View = new ImageView(getActivity());
        d1View.setImageDrawable(am.getThemeDrawable("nb_" + d1 + ".png"));

        LayoutParams d1Params = new LayoutParams(pointsWidth, pointsHeight);
        d1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        d1Params.rightMargin = d1RightMargin;
        d1Params.topMargin = pointsTopMargin;

        d1View.setScaleType(ScaleType.FIT_XY);

        d1View.setLayoutParams(d1Params);

        ImageView d2View = new ImageView(getActivity());
        d2View.setImageDrawable(am.getThemeDrawable("nb_" + d2 + ".png"));

        LayoutParams d2Params = new LayoutParams(pointsWidth, pointsHeight);
        d2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d2Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        d2Params.rightMargin = d2RightMargin;
        d2Params.topMargin = pointsTopMargin;

        d2View.setScaleType(ScaleType.FIT_XY);

        d2View.setLayoutParams(d2Params);

        ImageView plusView = new ImageView(getActivity());
        plusView.setImageDrawable(am.getThemeDrawable("nb_plus.png"));

        LayoutParams plusParams = new LayoutParams(pointsWidth, pointsHeight);
        plusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        plusParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        plusParams.rightMargin = plusRightMargin;
        plusParams.topMargin = pointsTopMargin;

        plusView.setScaleType(ScaleType.FIT_XY);

        plusView.setLayoutParams(plusParams);

        root.addView(d0View);
        root.addView(d1View);
        root.addView(d2View);
        root.addView(plusView);

    }

    /**
     * The parameter shadows the field of the same name; the passed profile is the one reported.
     */
    protected void trackCPAClick(CampaignProfile mProfile) {

        if (!mActionTriggered) {

            // The app ID is put into the object getJSON returns before it is sent as the campaign
            // event.
            JSONObject camp = mProfile.getJSON();
            try {
                camp.put("aid", PropertyManager.getInstance().getAppID());
                // The flag is set only after this call returns; if the put or the send throws, the
                // flag stays false and a later call tries again.
                I2WAPI.getInstance().trackEvent("campaign", camp);

                // Make this fragment method works one time only
                mActionTriggered = true;
                
                //track ex:ENGAGE_AD
                try {
                    // A failure while building the ENGAGE_AD properties is logged on its own and
                    // does not clear the flag already set.
                    JSONObject properties = new JSONObject();
                    properties.put("campid", mProfile.getID());
                    // The package key is added only when the profile has a package name.
                    if(mProfile.getPackageName() != null) {
                        properties.put("package", mProfile.getPackageName());
                    }
                    UITracker.getInstance().trackAction("ENGAGE_AD", properties);
                } catch (JSONException e) {
                    L.e("Failed to track UX event", e);
                }
                
            } catch (Exception e) {
                // Logged at debug level only; the campaign event is not retried here.
                L.d("Catch exception during adding aid to campaign message",
                        e.toString());
            }
        }
    }
}
