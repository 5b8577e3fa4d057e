/*
 * A basic ad fragment with a social image strip at the bottom. onCreateView builds the layout
 * once: wallpaper, action layout, the social image, and then the Dialog attached to that layout.
 * Later calls reuse the cached root view from mRootView and detach it from its old parent before
 * returning it. wallpaperHeight and adHeight both subtract the social strip height, so the strip
 * fits within the same space. Tapping the social image goes through the inherited
 * mOnClickListener.
 */
package com.torrobex.sdk.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.CampaignProfile;

public class AdAppSocialFragment extends AdAppBasicFragment {

    /**
     * Same construction as the other ad fragments: the profile goes into the arguments as JSON,
     * and the indices go onto fields.
     */
    public static AdAppSocialFragment newInstance(CampaignProfile profile, int index, int nowIdx) {
        AdAppSocialFragment instance = new AdAppSocialFragment();
        Bundle b = new Bundle();
        b.putString("PROFILE", profile.getJSON().toString());
        instance.setArguments(b);
        instance.index = index;
        instance.nowIdx = nowIdx;
        return instance;
    }

    // @override AdBaseFragment
    protected int getActionLayoutBottomMargin() {
        // The bottom margin comes from the AD_SOCIALCPI_GP_BOTTOM_MARGIN metric, which keeps the
        // action buttons clear of the social strip.
        return LayoutManager.getInstance().getMetric(LayoutManager.LayoutID.AD_SOCIALCPI_GP_BOTTOM_MARGIN);
    }

    // @override AdBaseFragment
    protected String getDialogActionNormal() {
        return "btn_ad_basic_nm.png";
    }

    // @override AdBaseFragment
    protected String getDialogActionActive() {
        return "btn_ad_basic_at.png";
    }

    // @override AdBaseFragment
    protected Drawable getActionNormalDrawable() {
        return AssetsManager.getInstance().getThemeDrawable("btn_cross_nm.png");
    }

    // @override AdBaseFragment
    protected Drawable getActionActiveDrawable() {
        return AssetsManager.getInstance().getThemeDrawable("btn_cross_at.png");
    }

    // @override AdBaseFragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Parameters are initialised on every call, including when a cached layout is reused.
        initializeParams();

        // Either a null mRootView or a reference whose get() returns null leads to a full rebuild.
        RelativeLayout layout = mRootView == null ? null : mRootView.get();
        if (layout == null) {
            layout = createLayout();

            createWallpaper(layout);

            createActionLayout(layout);

            // The social image is added after the wallpaper and action layout, so RelativeLayout
            // draws it above them.
            createSocialImage(layout);

            mDialog = new Dialog(layout);

        } else {
            // A view can have only one parent, so the cached layout is removed from its old
            // container before it is returned. The instanceof check already rejects null.
            ViewParent parent = layout.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(layout);
            }
        }

        return layout;
    }

    // @override AdBaseFragment
    protected int wallpaperHeight() {
        LayoutManager lm = LayoutManager.getInstance();

        int bodyHeight = lm.getMetric(LayoutManager.LayoutID.BODY_HEIGHT);
        int adHeight = lm.getMetric(LayoutManager.LayoutID.AD_GOOGLEPLAY_HEIGHT);
        int socialHeight = lm.getMetric(LayoutManager.LayoutID.AD_SOCIALCPI_HEIGHT);

        // For example, body 1000, Google Play ad 300 and social 100 give a wallpaper height of
        // 600.
        return bodyHeight - adHeight - socialHeight;
    }

    protected int adHeight() {
        LayoutManager lm = LayoutManager.getInstance();

        int height = lm.getMetric(LayoutManager.LayoutID.AD_HEIGHT);
        int socialHeight = lm.getMetric(LayoutManager.LayoutID.AD_SOCIALCPI_HEIGHT);

        // For example, AD_HEIGHT 400 with a social height of 100 gives 300.
        return height - socialHeight;
    }

    private void createSocialImage(RelativeLayout layout) {
        AssetsManager am = AssetsManager.getInstance();
        LayoutManager lm = LayoutManager.getInstance();

        RelativeLayout.LayoutParams socialLayout = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.AD_SOCIALCPI_WIDTH),
                lm.getMetric(LayoutManager.LayoutID.AD_SOCIALCPI_HEIGHT));
        // Pinned to the bottom of the layout, at the width and height from the AD_SOCIALCPI
        // metrics.
        socialLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ImageView socialImage = new ImageView(getActivity());
        socialImage.setPadding(0, 0, 0, 0);
        // FIT_XY stretches the campaign image to the exact box and does not keep its aspect ratio.
        socialImage.setScaleType(ImageView.ScaleType.FIT_XY);
        socialImage.setImageDrawable(am.getCampaignDrawable(mProfile.getSocialImage()));
        socialImage.setLayoutParams(socialLayout);
        socialImage.setOnClickListener(mOnClickListener);
        layout.addView(socialImage);
    }

}
