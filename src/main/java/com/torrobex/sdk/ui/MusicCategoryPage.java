/*
 * Builds the music-category screen. It is a horizontal SlidingPage sized to the body metrics,
 * holding a top bar with a back button and the category title, and below that a list backed by the
 * shared MusicCategoryListAdapter. User actions go out through EventDelegate: the back button
 * calls onBack, and the adapter's select and error callbacks are relayed to onItemSelected and
 * onError. Sizes come from LayoutManager metrics, and images come from AssetsManager theme
 * drawables.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.CategoryRecord;
import com.torrobex.sdk.model.MusicCategoryRecord;
import com.torrobex.sdk.ui.LayoutManager.LayoutID;
import com.torrobex.sdk.ui.MusicCategoryListAdapter.OnItemSelectListener;
import com.torrobex.sdk.ui.SlidingPage.Orientation;

public class MusicCategoryPage {

  public interface EventDelegate {
    public void onItemSelected(MusicCategoryRecord mcr);

    public void onBack();

    public void onError();
  }

  /**
   * Returns the page without a parent; the caller adds it, and the match-parent, centred params
   * then apply. delegate may be null, in which case each relay below drops the event.
   */
  public static RelativeLayout build(final Context ctx, final CategoryRecord cr,
      final EventDelegate delegate) {
    final LayoutManager lm = LayoutManager.getInstance();

    // create the UI
    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    final RelativeLayout layout = new SlidingPage(ctx, lm.getMetric(LayoutID.BODY_WIDTH),
        lm.getMetric(LayoutID.BODY_HEIGHT), Orientation.HORIZONTAL);
    layout.setBackgroundColor(Color.TRANSPARENT);
    layout.setLayoutParams(layoutParams);

    buildMusicCategory(ctx, layout, cr, delegate);

    return layout;
  }

  private static void buildMusicCategory(final Context ctx, final ViewGroup root,
      final CategoryRecord cr, final EventDelegate delegate) {
    final AssetsManager am = AssetsManager.getInstance();
    final LayoutManager lm = LayoutManager.getInstance();

    // Top Navigation Bar
    final RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, lm.getMetric(LayoutID.HOME_INNER_NAV_HEIGHT));
    navParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    final RelativeLayout nav = new RelativeLayout(ctx);
    nav.setBackgroundDrawable(am.getThemeDrawable("blue_top_nav.9.png"));
    nav.setLayoutParams(navParams);

    // Top Navigation Bar - Back Button
    final RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
        lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_WIDTH),
        lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_HEIGHT));
    backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    backButtonParams.leftMargin = lm
        .getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_LEFT_MARGIN);
    backButtonParams.topMargin = lm
        .getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_TOP_MARGIN);

    final ImageButton backButton = new ImageButton(ctx);
    backButton.setBackgroundColor(Color.TRANSPARENT);
    backButton.setImageDrawable(am.getThemeDrawable("btn_back_nm.png"));
    backButton.setPadding(0, 0, 0, 0);
    backButton.setScaleType(ScaleType.FIT_XY);
    backButton.setLayoutParams(backButtonParams);
    // Swaps to the pressed image on down and back on up or cancel; returning false lets the click
    // listener still receive the tap.
    backButton.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_back_at.png"));
        } else if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
          ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_back_nm.png"));
        }

        return false;
      }
    });
    backButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (delegate != null) {
          delegate.onBack();
        }
      }
    });

    // Top Navigation Bar - Title
    final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    final TextView title = new TextView(ctx);
    title.setTextColor(Color.WHITE);
    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm
        .getMetric(LayoutID.HOME_INNER_NAV_TITLE_TEXT_SIZE));

    // The category record supplies only this title; the list contents come from the adapter's own
    // fetch, which never sees cr.
    title.setText(cr.getName());
    title.setLayoutParams(titleParams);

    nav.addView(backButton);
    nav.addView(title);

    // List Adapter
    final MusicCategoryListAdapter mcatAdapter = MusicCategoryListAdapter.getInstance(ctx);

    mcatAdapter.setOnItemSelectListener(new OnItemSelectListener() {
      @Override
      public void onSelect(final MusicCategoryRecord mcr) {
        if (delegate != null) {
          delegate.onItemSelected(mcr);
        }
      }

      @Override
      public void onError() {
        if (delegate != null) {
          delegate.onError();
        }
      }
    });

    // Category List
    final RelativeLayout.LayoutParams mcatListParams = new RelativeLayout.LayoutParams(
        lm.getMetric(LayoutID.BODY_WIDTH),
        lm.getMetric(LayoutID.MUSIC_CATEGORY_LIST_HEIGHT));
    // Both the bar and the list align to the parent's top; the list's top margin is what places it
    // below the bar.
    mcatListParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    mcatListParams.topMargin = lm.getMetric(LayoutID.MUSIC_CATEGORY_LIST_TOP_MARGIN);

    // The second argument is half an item height rounded down; for example, a 101-pixel item gives
    // 50.
    final ListView mcatList = new BouncedListView(ctx, (int) Math
        .floor(0.5 * lm.getMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_HEIGHT)));
    mcatList.setBackgroundDrawable(am.getThemeDrawable("white_background.9.png"));
    mcatList.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    mcatList.setDivider(new ColorDrawable(0xFFDFDFDF));
    // The divider thickness reuses the item-margin metric, so rows are separated by light grey
    // bands of that height.
    mcatList.setDividerHeight(lm.getMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_MARGIN));
    mcatList.setAdapter(mcatAdapter);
    mcatList.setLayoutParams(mcatListParams);

    // The list is added after the bar, so it is drawn over the bar wherever the two overlap.
    root.addView(nav);
    root.addView(mcatList);

    // Apply the UI Round Corner Mask
    CornerMaskHelper.ApplyCornerMask(ctx, root);
  }
}
