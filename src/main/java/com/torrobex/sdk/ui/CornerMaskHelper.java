/*
 * Lays a body-sized theme mask image, stretched with FIT_XY, across the top centre of a container.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.manager.AssetsManager;

public class CornerMaskHelper {

    /**
     * The layout rules only take effect when root is a RelativeLayout. Because the mask is added
     * last, it draws over any children already present, so call this after the content has been
     * added.
     */
    public static void ApplyCornerMask(Context ctx, ViewGroup root) {
        LayoutManager lm = LayoutManager.getInstance();
        AssetsManager am = AssetsManager.getInstance();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                lm.getMetric(LayoutManager.LayoutID.BODY_WIDTH),
                lm.getMetric(LayoutManager.LayoutID.BODY_HEIGHT));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView corner = new ImageView(ctx);
        corner.setImageDrawable(am.getThemeDrawable("bg_mask.9.png"));
        corner.setScaleType(ImageView.ScaleType.FIT_XY);
        corner.setLayoutParams(lp);
        root.addView(corner);
    }

}
