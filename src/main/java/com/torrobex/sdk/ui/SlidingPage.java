/*
 * A RelativeLayout that plays a slide-in animation each time it is attached to a window, moving
 * from one full width to the right (HORIZONTAL) or one full height below (VERTICAL) into its
 * laid-out place.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class SlidingPage extends RelativeLayout {
    public static enum Orientation {
        VERTICAL, HORIZONTAL
    };

    private Orientation mOrientation;
    private int mWidth;
    private int mHeight;

    public SlidingPage(Context context, int width, int height, Orientation orientation) {
        super(context);
        mWidth = width;
        mHeight = height;
        mOrientation = orientation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Animates from the offset to 0: with HORIZONTAL and a width of 720 the page starts 720 px
        // right of its place, with no vertical offset.
        TranslateAnimation anim = new TranslateAnimation((mOrientation == Orientation.HORIZONTAL ? mWidth : 0), 0,
                (mOrientation != Orientation.HORIZONTAL ? mHeight : 0), 0);
        anim.setDuration(ViewParameters.VIEW_ANIMATION_DURATION);
        startAnimation(anim);
    }
}
