/*
 * Variant of the basic app ad that reserves a strip at the bottom for a bar of four static game
 * icons. It reuses the parent's action handling and dialog flow, but supplies its own drawables
 * and an action-layout bottom margin. It also shrinks the wallpaper and ad heights by one bar
 * height to make room for the strip. The view tree is built once and cached through a weak
 * reference, and each time onCreateView runs it either reuses that tree or builds a new one, along
 * with its dialog.
 */
package com.torrobex.sdk.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.CampaignProfile;
import com.torrobex.sdk.ui.LayoutManager.LayoutID;

import java.lang.ref.WeakReference;

public class AdAppCrossRecommendFragment
        extends AdAppBasicFragment {

    /**
     * Mirrors the parent factory: the profile JSON goes under "PROFILE", and index and nowIdx are
     * set directly on the fields.
     */
    public static AdAppCrossRecommendFragment newInstance(
            CampaignProfile profile,
            int index,
            int nowIdx) {

        AdAppCrossRecommendFragment f = new AdAppCrossRecommendFragment();

        Bundle b = new Bundle();
        b.putString("PROFILE", profile.getJSON().toString());

        f.setArguments(b);
        f.index = index;
        f.nowIdx = nowIdx;

        return f;
    }

    /**
     * The action layout is lifted by AD_CROSSCPI_GP_BOTTOM_MARGIN so that it sits above the icon
     * bar added at the bottom.
     */
    @Override
    protected int getActionLayoutBottomMargin() {
        return LayoutManager
            .getInstance()
            .getMetric(LayoutID.AD_CROSSCPI_GP_BOTTOM_MARGIN);
    }

    @Override
    protected String getDialogActionNormal() {
        return "btn_ad_basic_nm.png";
    }

    @Override
    protected String getDialogActionActive() {
        return "btn_ad_basic_at.png";
    }

    @Override
    protected Drawable getActionNormalDrawable() {
        return AssetsManager
            .getInstance()
            .getThemeDrawable("btn_cross_nm.png");
    }

    @Override
    protected Drawable getActionActiveDrawable() {
        return AssetsManager
            .getInstance()
            .getThemeDrawable("btn_cross_at.png");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup vg,
            Bundle savedState) {

        // Parameters are initialised on every call, before the cached layout is checked.
        initializeParams();

        // The layout is held only weakly, so it is rebuilt whenever the reference is missing or
        // has been cleared by the garbage collector.
        RelativeLayout layout = mRootView == null
            ? null
            : mRootView.get();

        if (layout == null) {
            // The build order sets the stacking: the wallpaper goes at the bottom, then the action
            // layout, with the icon bar added last so it draws on top.
            layout = createLayout();
            createWallpaper(layout);
            createActionLayout(layout);
            createCrossRecommendLayout(layout);

            // A new dialog is created only along with a new layout, so the dialog stays attached
            // to the view tree that is currently cached.
            mDialog = new Dialog(layout);
            mRootView = new WeakReference<RelativeLayout>(layout);
        } else {
            ViewParent parent = layout.getParent();

            // A reused layout is first detached from its old parent, because adding a view that
            // already has a parent throws an IllegalStateException.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(layout);
            }
        }

        return layout;
    }

    @Override
    protected int wallpaperHeight() {
        final LayoutManager lm = LayoutManager.getInstance();
        int bodyHeight = lm.getMetric(LayoutID.BODY_HEIGHT);
        int actionHeight = lm.getMetric(LayoutID.AD_GOOGLEPLAY_HEIGHT);
        int crossHeight = lm.getMetric(LayoutID.AD_GOOGLEPLAY_HEIGHT);

        // The AD_GOOGLEPLAY_HEIGHT metric is subtracted twice, once for the action area and once
        // for the icon bar. For example, a body of 800 px and a bar of 100 px give 600 px.
        return bodyHeight - actionHeight - crossHeight;
    }

    @Override
    protected int adHeight() {
        final LayoutManager lm = LayoutManager.getInstance();
        int adHeight = lm.getMetric(LayoutID.AD_HEIGHT);

        int crossHeight = lm.getMetric(LayoutID.AD_GOOGLEPLAY_HEIGHT);
        // The ad area loses one bar height; for example, an ad of 700 px and a bar of 100 px leave
        // 600 px.
        return adHeight - crossHeight;
    }

    private void createCrossRecommendLayout(RelativeLayout container) {

        final AssetsManager am = AssetsManager.getInstance();
        final LayoutManager lm = LayoutManager.getInstance();

        RelativeLayout.LayoutParams barLayoutParams =
            new RelativeLayout.LayoutParams(
                    lm.getMetric(LayoutID.AD_GOOGLEPLAY_WIDTH),
                    lm.getMetric(LayoutID.AD_GOOGLEPLAY_HEIGHT));
        // The bar is pinned to the container's bottom, at the same width and height as the Google
        // Play action metrics.
        barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout barLayout = new RelativeLayout(getActivity());
        barLayout.setPadding(0, 0, 0, 0);
        barLayout.setBackgroundDrawable(am.getThemeDrawable("bar.png"));
        barLayout.setLayoutParams(barLayoutParams);

        RelativeLayout.LayoutParams imageLayoutParams =
            new RelativeLayout.LayoutParams(
                    lm.getMetric(LayoutID.AD_CROSSCPI_WIDTH),
                    lm.getMetric(LayoutID.AD_CROSSCPI_HEIGHT));

        // The icon row is vertically centred in the bar and aligned to its right edge, inset by
        // AD_CROSSCPI_IMAGE_LAYOUT_RIGHT_MARGIN.
        imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageLayoutParams.rightMargin =
            lm.getMetric(LayoutID.AD_CROSSCPI_IMAGE_LAYOUT_RIGHT_MARGIN);

        // A LinearLayout is horizontal by default, so the icons are laid out left to right inside
        // a box of fixed width.
        LinearLayout imageLayout = new LinearLayout(getActivity());
        imageLayout.setBackgroundColor(Color.TRANSPARENT);
        imageLayout.setLayoutParams(imageLayoutParams);

        barLayout.addView(imageLayout);

        // Image 1

        LinearLayout.LayoutParams icon1Param =
            new LinearLayout.LayoutParams(
                    lm.getMetric(LayoutID.AD_CROSSCPI_IMAGE_SIZE),
                    lm.getMetric(LayoutID.AD_CROSSCPI_IMAGE_SIZE));
        // Each of the first three icons gets a right margin and the last one gets none, so the row
        // is four sizes plus three margins wide. For example, 40 px icons with 8 px margins give
        // 184 px.
        icon1Param.rightMargin =
            lm.getMetric(LayoutID.AD_CROSSCPI_IMAGE_MARGIN);

        // The icons are plain images with no listeners set, so tapping them triggers nothing.
        ImageView icon1 = new ImageView(getActivity());
        icon1.setImageDrawable(am.getThemeDrawable("game_icon_1.png"));
        icon1.setLayoutParams(icon1Param);

        imageLayout.addView(icon1);

        // Image 2

        LinearLayout.LayoutParams icon2Param =
            new LinearLayout.LayoutParams(
                    lm.getMetric(LayoutID.AD_CROSSCPI_IMAGE_SIZE),
                    lm.getMetric(LayoutID.AD_CROSSCPI_IMAGE_SIZE));
        icon2Param.rightMargin =
            lm.getMetric(LayoutID.AD_CROSSCPI_IMAGE_MARGIN);

        ImageView icon2 = new ImageView(getActivity());
        icon2.setImageDrawable(am.getThemeDrawable("game_icon_2.png"));
        icon2.setLayoutParams(icon2Param);

        imageLayout.addView(icon2);

        // Image 3

        LinearLayout.LayoutParams icon3Param =
            new LinearLayout.LayoutParams(
                    lm.getMetric(LayoutID.AD_CROSSCPI_IMAGE_SIZE),
                    lm.getMetric(LayoutID.AD_CROSSCPI_IMAGE_SIZE));
        icon3Param.rightMargin =
            lm.getMetric(LayoutID.AD_CROSSCPI_IMAGE_MARGIN);

        ImageView icon3 = new ImageView(getActivity());
        icon3.setImageDrawable(am.getThemeDrawable("game_icon_4.png"));
        icon3.setLayoutParams(icon3Param);

        imageLayout.addView(icon3);

        // Image 4

        LinearLayout.LayoutParams icon4Param =
            new LinearLayout.LayoutParams(
                    lm.getMetric(LayoutID.AD_CROSSCPI_IMAGE_SIZE),
                    lm.getMetric(LayoutID.AD_CROSSCPI_IMAGE_SIZE));

        ImageView icon4 = new ImageView(getActivity());
        icon4.setImageDrawable(am.getThemeDrawable("game_icon_3.png"));
        icon4.setLayoutParams(icon4Param);

        imageLayout.addView(icon4);

        // The bar is attached last, after the wallpaper and action layout that onCreateView added
        // before this call.
        container.addView(barLayout);
    }
}
