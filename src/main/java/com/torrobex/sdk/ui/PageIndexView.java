/*
 * Draws a horizontal row of page indicators: one home icon followed by up to six dot icons. Page 0
 * is the home icon, and page k (k ≥ 1) is the dot at array slot k−1. The icon views are built once
 * in init(), and every later change to the page count or active page goes through updateView().
 * updateView() reapplies the drawables, margins, sizes and visibility from the two int fields.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrobex.sdk.manager.AssetsManager;

public class PageIndexView extends LinearLayout {
    /**
     * Number of dot views made in init(). With the home icon this allows at most seven pages. A
     * page count above seven still shows only these six dots.
     */
    private final static int MAX_PAGES = 6;
    private int mPageCount = 0;
    /**
     * 0 selects the home icon, and k ≥ 1 selects mAdView[k-1]. A value outside 1..MAX_PAGES other
     * than 0 matches no dot, so every icon shows its inactive image.
     */
    private int mActiveIndex = 0;
    private ImageView[] mAdView;
    private ImageView mHomeView;

    public PageIndexView(Context context) {
        super(context);
        // init() must run before updateView(), because updateView() reads mHomeView and mAdView
        // and their LayoutParams, which exist only after addView().
        init();
        updateView();
    }

    public PageIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        updateView();
    }

    public void setPageCount(int count) {
        // A new page count always moves the selection back to the home page.
        mActiveIndex = 0;
        mPageCount = count;
        updateView();
    }

    public void setActiveIndex(int index) {
        mActiveIndex = index;
        updateView();
    }

    public int getActiveIndex() {
        return mActiveIndex;
    }

    private void init() {
        AssetsManager am = AssetsManager.getInstance();

        mHomeView = new ImageView(getContext());
        mHomeView.setImageDrawable(am.getThemeDrawable("page_home_at.png"));
        addView(mHomeView);

        mAdView = new ImageView[MAX_PAGES];
        for (int i = 0; i < MAX_PAGES; i++) {
            mAdView[i] = new ImageView(getContext());
            mAdView[i].setImageDrawable(am.getThemeDrawable("page_circle_nm.png"));
            mAdView[i].setVisibility(View.GONE);
            addView(mAdView[i]);
        }
    }

    public void updateView() {
        AssetsManager am = AssetsManager.getInstance();
        LayoutManager lm = LayoutManager.getInstance();
        // Home icon active: every dot is drawn inactive. Otherwise the home icon is drawn inactive
        // and only the dot at slot mActiveIndex-1 is drawn active.
        if (mActiveIndex == 0) {
            mHomeView.setImageDrawable(am.getThemeDrawable("page_home_at.png"));
            for (int i = 0; i < MAX_PAGES; i++) {
                mAdView[i].setImageDrawable(am.getThemeDrawable("page_circle_nm.png"));
            }
        } else {
            mHomeView.setImageDrawable(am.getThemeDrawable("page_home_nm.png"));
            for (int i = 0; i < MAX_PAGES; i++) {
                if ((i + 1) == mActiveIndex) {
                    mAdView[i].setImageDrawable(am.getThemeDrawable("page_circle_at.png"));
                } else {
                    mAdView[i].setImageDrawable(am.getThemeDrawable("page_circle_nm.png"));
                }
            }
        }

        if (mPageCount == 0) {
            ((LinearLayout.LayoutParams)(mHomeView.getLayoutParams())).rightMargin = 0;
        } else {
            // Each visible icon except the last gets the gap as its right margin. The dots shown
            // are slots below count-1, and the dots with a margin are slots below count-2.
            // Example, count 3: the home icon and dot 0 get the margin, and dot 1 (the last) gets
            // 0. With count 1 no dots show, yet the home icon still keeps the margin.
            int rightMargin = lm.getMetric(LayoutManager.LayoutID.PAGE_INDEX_ICON_MARGIN);
            ((LinearLayout.LayoutParams)(mHomeView.getLayoutParams())).rightMargin = rightMargin;
            for (int i = 0; i < MAX_PAGES; i++) {
                if (i < (mPageCount - 2)) {
                    ((LinearLayout.LayoutParams)(mAdView[i].getLayoutParams())).rightMargin = rightMargin;
                } else {
                    ((LinearLayout.LayoutParams)(mAdView[i].getLayoutParams())).rightMargin = 0;
                }
            }
        }

        int iconSize = lm.getMetric(LayoutManager.LayoutID.PAGE_INDEX_ICON_SIZE);
            ((LinearLayout.LayoutParams)(mHomeView.getLayoutParams())).width = iconSize;
            ((LinearLayout.LayoutParams)(mHomeView.getLayoutParams())).height = iconSize;

            for (int i = 0; i < MAX_PAGES; i++) {
                ((LinearLayout.LayoutParams)(mAdView[i].getLayoutParams())).width = iconSize;
                ((LinearLayout.LayoutParams)(mAdView[i].getLayoutParams())).height = iconSize;
            }

        // Example: a count of 4 shows dots 0–2 next to the home icon, so there are four icons in
        // total. Counts of 0 and 1 show no dots.
        for (int i = 0; i < MAX_PAGES; i++) {
            if (i < (mPageCount - 1)) {
                mAdView[i].setVisibility(View.VISIBLE);
            } else {
                mAdView[i].setVisibility(View.GONE);
            }
        }
    }
}
