/*
 * Builds the full product detail screen for one ProductRecord as a tree of views created in code.
 * The screen has a top bar with a back button and title, a product image loaded from a URL, a
 * scrolling white body with three text sections, and a redeem bar fixed at the bottom. If stock
 * remains, the bar shows the point cost as digit images; if not, it shows an out-of-stock image.
 * Sizes and margins all come from LayoutManager metrics and images from AssetsManager theme
 * drawables. User actions are passed back only through the EventDelegate given to build().
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.ProductRecord;
import com.torrobex.sdk.ui.LayoutManager.LayoutID;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProductDetailPage {

    /**
     * Callbacks from the page to its owner. Both are called only from click handlers, on the
     * thread that delivers view events.
     */
    public static interface EventDelegate {
        public void onBack();
        public void onRedeem(final ProductRecord product);
    }

    /**
     * Returns a new root that fills its parent and is centred in it; the caller attaches it. A
     * null delegate is allowed, and the buttons then do nothing when clicked.
     */
    public static RelativeLayout build(final Context ctx,
                                       final ProductRecord pr,
                                       final EventDelegate delegate) {
        LayoutManager lm = LayoutManager.getInstance();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // SlidingPage is created at the body metric size with horizontal orientation. It is used
        // as a RelativeLayout, so the RelativeLayout rules below apply to the children added to
        // it.
        RelativeLayout layout = new SlidingPage(ctx,
            lm.getMetric(LayoutID.BODY_WIDTH),
            lm.getMetric(LayoutID.BODY_HEIGHT),
            SlidingPage.Orientation.HORIZONTAL);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setLayoutParams(layoutParams);
        buildProductDetail(ctx, layout, pr, delegate);

        return layout;
    }

    /**
     * Builds the four sections first and attaches them to root only at the end. Their vertical
     * placement comes from top margins under ALIGN_PARENT_TOP, plus ALIGN_PARENT_BOTTOM for the
     * redeem bar.
     */
    private static void buildProductDetail(final Context ctx, ViewGroup root,
        final ProductRecord pr, final EventDelegate delegate) {
        final AssetsManager am = AssetsManager.getInstance();
        final LayoutManager lm = LayoutManager.getInstance();

        RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            lm.getMetric(LayoutID.HOME_INNER_NAV_HEIGHT));
        navParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout nav = new RelativeLayout(ctx);
        nav.setBackgroundDrawable(am.getThemeDrawable("blue_top_nav.9.png"));
        nav.setLayoutParams(navParams);

        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
            lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_WIDTH),
            lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_HEIGHT));
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backButtonParams.leftMargin = lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_LEFT_MARGIN);
        backButtonParams.topMargin = lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_TOP_MARGIN);
        ImageButton backButton = new ImageButton(ctx);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setImageDrawable(am.getThemeDrawable("btn_back_nm.png"));
        backButton.setPadding(0, 0, 0, 0);
        backButton.setScaleType(ScaleType.FIT_XY);
        backButton.setLayoutParams(backButtonParams);
        // Swaps the back icon to its pressed image on press and restores it on release or cancel.
        // A gesture that ends another way, for example by moving outside, can leave the pressed
        // image showing.
        backButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton)v).setImageDrawable(am.getThemeDrawable("btn_back_at.png"));
                } else if ((event.getAction() == MotionEvent.ACTION_UP) ||
                    (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    ((ImageButton)v).setImageDrawable(am.getThemeDrawable("btn_back_nm.png"));
                }
                // Returning false leaves the event unconsumed, so the ImageButton still does its
                // normal handling and the click listener below still fires.
                return false;
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onBack();
                }
            }
        });
        nav.addView(backButton);

        // The title width is fixed by a metric, and single-line mode with END ellipsizing cuts
        // long product names to fit that width.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
            lm.getMetric(LayoutID.PRODUCT_DETAIL_NAME_MAX_WIDTH),
            ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView title = new TextView(ctx);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lm.getMetric(LayoutID.HOME_INNER_NAV_TITLE_TEXT_SIZE));
        title.setText(pr.getName());
        title.setLayoutParams(titleParams);
        title.setGravity(Gravity.CENTER);
        nav.addView(title);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            lm.getMetric(LayoutID.PRODUCT_DETAIL_IMAGE_HEIGHT));
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageParams.topMargin = lm.getMetric(LayoutID.PRODUCT_DETAIL_IMAGE_TOP_MARGIN);
        ImageView image = new ImageView(ctx);
        UrlImageViewHelper.setUrlDrawable(image, pr.getImage(),
            am.getThemeDrawable("product_page_load.jpg"), null);
        image.setScaleType(ScaleType.FIT_XY);
        image.setLayoutParams(imageParams);
        image.setOnClickListener(null);

        // Whatever is left of the body after the bar, the image and the redeem bar becomes the
        // scroll area. Example: 800 − 100 − 300 − 120 = 280 px. If the metrics add up to more than
        // BODY_HEIGHT, the height is negative.
        int bodyHeight = lm.getMetric(LayoutID.BODY_HEIGHT) -
            lm.getMetric(LayoutID.HOME_INNER_NAV_HEIGHT) -
            lm.getMetric(LayoutID.PRODUCT_DETAIL_IMAGE_HEIGHT) -
            lm.getMetric(LayoutID.PRODUCT_DETAIL_REDEEM_LAYOUT_HEIGHT);
        RelativeLayout.LayoutParams bodyScrollViewParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, bodyHeight);
        bodyScrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bodyScrollViewParams.topMargin = lm.getMetric(LayoutID.PRODUCT_DETAIL_BODY_TOP_MARGIN);
        ScrollView bodyScrollView = new ScrollView(ctx);
        bodyScrollView.setBackgroundColor(Color.WHITE);
        bodyScrollView.setLayoutParams(bodyScrollViewParams);

        LinearLayout.LayoutParams bodyLayoutParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        LinearLayout bodyLayout = new LinearLayout(ctx);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setPadding(lm.getMetric(LayoutID.PRODUCT_DETAIL_BODY_PADDING),
            lm.getMetric(LayoutID.PRODUCT_DETAIL_BODY_PADDING),
            lm.getMetric(LayoutID.PRODUCT_DETAIL_BODY_PADDING),
            lm.getMetric(LayoutID.PRODUCT_DETAIL_BODY_PADDING));
        bodyLayout.setLayoutParams(bodyLayoutParams);
        bodyScrollView.addView(bodyLayout);

        // These two LayoutParams objects are each shared by three TextViews. A change made to one
        // of them after this point affects all the headers or all the contents.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The bottom margin exists only on contentParams, so spacing falls after each section's
        // content and not between a header and its text.
        contentParams.bottomMargin = lm.getMetric(LayoutID.PRODUCT_DETAIL_BODY_SECTION_MARGIN);

        TextView contentHeader = new TextView(ctx);
        contentHeader.setTextColor(0xFFBEBEBE);
        contentHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lm.getMetric(LayoutID.PRODUCT_DETAIL_BODY_HEAD_TEXT_SIZE));
        contentHeader.setLayoutParams(headerParams);
        contentHeader.setText("產品說明");
        bodyLayout.addView(contentHeader);
        TextView contentContent = new TextView(ctx);
        contentContent.setTextColor(0xFFBEBEBE);
        contentContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lm.getMetric(LayoutID.PRODUCT_DETAIL_BODY_CONTENT_TEXT_SIZE));
        contentContent.setLayoutParams(contentParams);
        contentContent.setText(pr.getContent());
        bodyLayout.addView(contentContent);

        TextView expirationHeader = new TextView(ctx);
        expirationHeader.setTextColor(0xFFBEBEBE);
        expirationHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lm.getMetric(LayoutID.PRODUCT_DETAIL_BODY_HEAD_TEXT_SIZE));
        expirationHeader.setLayoutParams(headerParams);
        expirationHeader.setText("兌換期限");
        bodyLayout.addView(expirationHeader);
        TextView expirationContent = new TextView(ctx);
        expirationContent.setTextColor(0xFFBEBEBE);
        expirationContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lm.getMetric(LayoutID.PRODUCT_DETAIL_BODY_CONTENT_TEXT_SIZE));
        expirationContent.setLayoutParams(contentParams);
        // The date shows only while stock remains, and "N/A" replaces it when out of stock. The
        // output uses the default locale and time zone.
        if (pr.getRemainingCount() > 0) {
            // The expiration time is read as seconds and multiplied by 1000 to get epoch
            // milliseconds. The long literal makes the multiplication run in long arithmetic, so
            // large second counts do not overflow an int product. Example: 1,000,000,000 s becomes
            // 1,000,000,000,000 ms.
            Date d = new Date(pr.getExpirationTime()*1000L);
            expirationContent.setText(new SimpleDateFormat("yyyy/MM/dd").format(d));
        } else {
            expirationContent.setText("N/A");
        }
        bodyLayout.addView(expirationContent);

        TextView descHeader = new TextView(ctx);
        descHeader.setTextColor(0xFFBEBEBE);
        descHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lm.getMetric(LayoutID.PRODUCT_DETAIL_BODY_HEAD_TEXT_SIZE));
        descHeader.setLayoutParams(headerParams);
        descHeader.setText("貼心叮嚀");
        bodyLayout.addView(descHeader);
        TextView descContent = new TextView(ctx);
        descContent.setTextColor(0xFFBEBEBE);
        descContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lm.getMetric(LayoutID.PRODUCT_DETAIL_BODY_CONTENT_TEXT_SIZE));
        descContent.setLayoutParams(contentParams);
        // The detail text is read as HTML markup, so tags become styled spans rather than literal
        // text.
        descContent.setText(Html.fromHtml(pr.getDetail()));
        bodyLayout.addView(descContent);

        RelativeLayout.LayoutParams redeemLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            lm.getMetric(LayoutID.PRODUCT_DETAIL_REDEEM_LAYOUT_HEIGHT));
        redeemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        final RelativeLayout redeemLayout = new RelativeLayout(ctx);
        // Only a product in stock gets the pressed-image feedback and the onRedeem callback. The
        // same RemainingCount check also controls the expiration text and the digit images below.
        if (pr.getRemainingCount() > 0) {
            redeemLayout.setBackgroundDrawable(am.getThemeDrawable("btn_redeem_nm.png"));
            redeemLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        redeemLayout.setBackgroundDrawable(am.getThemeDrawable("btn_redeem_at.png"));
                    } else if ((event.getAction() == MotionEvent.ACTION_UP) ||
                        (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        redeemLayout.setBackgroundDrawable(am.getThemeDrawable("btn_redeem_nm.png"));
                    }
                    // Returns false so the click listener still receives the tap after the
                    // background swap.
                    return false;
                }
            });
            redeemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onRedeem(pr);
                    }
                }
            });
        } else {
            // Out-of-stock bar: a single image with no digit views and no redeem callback.
            redeemLayout.setBackgroundDrawable(am.getThemeDrawable("btn_out_of_stock.png"));
            redeemLayout.setOnClickListener(null);
        }
        redeemLayout.setLayoutParams(redeemLayoutParams);

        // Zero defaults matter because the margins of digits left unused are still assigned to
        // their params below; those views stay GONE.
        int d0Width = 0, d1Width = 0, d2Width = 0, d3Width = 0;
        int d0Height = 0, d1Height = 0, d2Height = 0, d3Height = 0;
        int d0RightMargin = 0, d1RightMargin = 0, d2RightMargin = 0, d3RightMargin = 0;
        int d0, d1, d2, d3;
        if (pr.getRemainingCount() > 0) {
            d0Width = lm.getMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS_WIDTH);
            d1Width = d0Width;
            d2Width = d0Width;
            d3Width = d0Width;
            d0Height = lm.getMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS_HEIGHT);
            d1Height = d0Height;
            d2Height = d0Height;
            d3Height = d0Height;
            int gap = lm.getMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS_LEFT_MARGIN);
            // Splits points into decimal digits by place. Example, 1250: d0 = 0, d1 = 125 % 10 =
            // 5, d2 = 12 % 10 = 2, d3 = 1. Each digit picks the theme image "nb_<digit>.png".
            d0 = pr.getPoints() % 10;
            d1 = ((int)Math.floor((float)pr.getPoints() / 10)) % 10;
            d2 = ((int)Math.floor((float)pr.getPoints() / 100)) % 10;
            // d3 takes no % 10, so it holds every digit above the hundreds.
            d3 = ((int)(Math.floor((float)pr.getPoints() / 1000)));

            RelativeLayout.LayoutParams d0Params = new RelativeLayout.LayoutParams(
                d0Width, d0Height);
            d0Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            d0Params.addRule(RelativeLayout.CENTER_VERTICAL);
            final ImageView d0View = new ImageView(ctx);
            d0View.setVisibility(View.GONE);
            d0View.setScaleType(ScaleType.FIT_XY);

            RelativeLayout.LayoutParams d1Params = new RelativeLayout.LayoutParams(
                d1Width, d1Height);
            d1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            d1Params.addRule(RelativeLayout.CENTER_VERTICAL);
            final ImageView d1View = new ImageView(ctx);
            d1View.setVisibility(View.GONE);
            d1View.setScaleType(ScaleType.FIT_XY);

            RelativeLayout.LayoutParams d2Params = new RelativeLayout.LayoutParams(
                d2Width, d2Height);
            d2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            d2Params.addRule(RelativeLayout.CENTER_VERTICAL);
            final ImageView d2View = new ImageView(ctx);
            d2View.setVisibility(View.GONE);
            d2View.setScaleType(ScaleType.FIT_XY);

            RelativeLayout.LayoutParams d3Params = new RelativeLayout.LayoutParams(
                    d3Width, d3Height);
            d3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            d3Params.addRule(RelativeLayout.CENTER_VERTICAL);
            final ImageView d3View = new ImageView(ctx);
            d3View.setVisibility(View.GONE);
            d3View.setScaleType(ScaleType.FIT_XY);

            d0View.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("nb_" + d0 + ".png"));
            d1View.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("nb_" + d1 + ".png"));
            d2View.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("nb_" + d2 + ".png"));
            d3View.setImageDrawable(AssetsManager.getInstance().getThemeDrawable("nb_" + d3 + ".png"));

            // The digits are right-aligned, and each higher place is pushed left by one digit
            // width plus the gap. The starting margin depends on how many digits show. Example,
            // four digits with width 20, gap 4 and a starting margin of 30: the margins are 30,
            // 54, 78 and 102. Points below 10 show only d0.
            if (pr.getPoints() >= 1000) {
                d0View.setVisibility(View.VISIBLE);
                d1View.setVisibility(View.VISIBLE);
                d2View.setVisibility(View.VISIBLE);
                d3View.setVisibility(View.VISIBLE);

                d0RightMargin = lm.getMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS4_RIGHT_MARGIN);
                d1RightMargin = d0RightMargin + d0Width + gap;
                d2RightMargin = d1RightMargin + d1Width + gap;
                d3RightMargin = d2RightMargin + d2Width + gap;
            } else if (pr.getPoints() >= 100) {
                d0View.setVisibility(View.VISIBLE);
                d1View.setVisibility(View.VISIBLE);
                d2View.setVisibility(View.VISIBLE);

                d0RightMargin = lm.getMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS3_RIGHT_MARGIN);
                d1RightMargin = d0RightMargin + d0Width + gap;
                d2RightMargin = d1RightMargin + d1Width + gap;
            } else if (pr.getPoints() >= 10) {
                d0View.setVisibility(View.VISIBLE);
                d1View.setVisibility(View.VISIBLE);

                d0RightMargin = lm.getMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS2_RIGHT_MARGIN);
                d1RightMargin = d0RightMargin + d0Width + gap;
            } else {
                d0View.setVisibility(View.VISIBLE);

                d0RightMargin = lm.getMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS1_RIGHT_MARGIN);
            }
            d0Params.rightMargin = d0RightMargin;
            d1Params.rightMargin = d1RightMargin;
            d2Params.rightMargin = d2RightMargin;
            d3Params.rightMargin = d3RightMargin;
            d0View.setLayoutParams(d0Params);
            d1View.setLayoutParams(d1Params);
            d2View.setLayoutParams(d2Params);
            d3View.setLayoutParams(d3Params);

            // All four digit views are always added, and the digits not needed for this value stay
            // GONE, so they take no space.
            redeemLayout.addView(d0View);
            redeemLayout.addView(d1View);
            redeemLayout.addView(d2View);
            redeemLayout.addView(d3View);
        }

        // Children are added in this order, so later ones draw above earlier ones wherever they
        // overlap.
        root.addView(nav);
        root.addView(image);
        root.addView(bodyScrollView);
        root.addView(redeemLayout);
    }
}
