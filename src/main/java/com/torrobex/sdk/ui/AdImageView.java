/*
 * An ImageView whose measured size ignores the parent's constraints and is always the stored width
 * and height; setHeight takes effect at the next measure pass.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.widget.ImageView;

public class AdImageView extends ImageView {

    private int mWidth;
    private int mHeight;

    public AdImageView(Context context, int width, int height) {
        super(context);
        mWidth = width;
        mHeight = height;
    }

    /**
     * Sets the height reported by onMeasure.
     */
    public void setHeight(int heightPixels) {
        mHeight = heightPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view can be taller than its parent, as a
        // ScrollView child needs.
        setMeasuredDimension(mWidth, mHeight);
    }

}
