/*
 * Supplies rows for a list of music categories fetched from CMSManager, held as one shared
 * instance. The constructor starts the fetch and registers with the context as a data observer.
 * When the fetch returns, the list is replaced and the change is posted to the UI thread. A failed
 * fetch is forwarded to the item-select listener and drops the shared instance, so the next
 * getInstance fetches again. getView binds rows built by createView, and row clicks go to that
 * same listener. onFini, called through the observer registration, clears the shared instance and
 * its context.
 */
package com.torrobex.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.manager.CMSManager;
import com.torrobex.sdk.manager.DataManager;
import com.torrobex.sdk.model.MusicCategoryRecord;
import com.torrobex.sdk.ui.LayoutManager.LayoutID;
import com.torrobex.sdk.utility.L;

import java.util.ArrayList;
import java.util.List;

public class MusicCategoryListAdapter extends BaseAdapter implements DataManager.FiniListener {
  private static final int OVERSCROLLl_ITEMS = 0;

  private static final int VIEW_ID_LAYOUT = 11001;
  private static final int VIEW_ID_TITLE = 11002;

  /**
   * Shared across callers: later getInstance calls return this instance whatever context they
   * pass, until an error or fini clears it.
   */
  private static MusicCategoryListAdapter mInstance = null;

  private OnItemSelectListener mListener = null;

  private List<MusicCategoryRecord> mList = null;
  /**
   * Must be an Activity, because onLoaded casts it to post to the UI thread; fini sets it to null,
   * so a fetch finishing afterwards skips the refresh.
   */
  private Context mContext = null;

  public static MusicCategoryListAdapter getInstance(final Context ctx) {
    if (mInstance == null) {
      mInstance = new MusicCategoryListAdapter(ctx);
    }

    return mInstance;
  }

  /**
   * The context must also implement DataManager.IDataObserver, or the cast at the end throws
   * ClassCastException. A direct call to this public constructor bypasses the shared instance.
   */
  public MusicCategoryListAdapter(final Context ctx) {
    mContext = ctx;
    mList = new ArrayList<MusicCategoryRecord>();

    // Until onLoaded replaces it, the list is the empty one created above, so the adapter shows no
    // rows.
    CMSManager.getInstance().fetchMusicCategoryList(1,
        new CMSManager.OnMusicCategoryLoadedListener() {
          @Override
          public void onLoaded(final List<MusicCategoryRecord> musics) {
            mList = musics;

            if (mContext != null) {
              ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  notifyDataSetChanged();
                }});
            }
          }

          @Override
          public void onError() {
            if (mContext != null && mListener != null) {
              mListener.onError();
            }

            // Clearing the shared instance means the next getInstance builds a new adapter and
            // starts a new fetch; this adapter keeps its own listener and context.
            mInstance = null;
          }
        }
     );

    ((DataManager.IDataObserver) ctx).onAddFiniListener(this);
  }

  public void setOnItemSelectListener(final OnItemSelectListener listener) {
    mListener = listener;
  }

  @Override
  public int getCount() {
    // With OVERSCROLLl_ITEMS at 0 the count equals the list size; a positive value adds trailing
    // rows that getView hides and getItem maps to null.
    return mList.size() + OVERSCROLLl_ITEMS;
  }

  @Override
  public Object getItem(final int index) {
    return index >= mList.size() ? null : mList.get(index);
  }

  @Override
  public long getItemId(final int index) {
    return index;
  }

  @Override
  public View getView(final int index, View v, final ViewGroup vg) {
    // create view
    if (v == null) {
      v = createView();
    }

    // over scrolling
    if (index >= mList.size()) {
      // hide these views
      v.setVisibility(View.INVISIBLE);
      return v;
    }

    // get data
    final MusicCategoryRecord mcr = mList.get(index);

    // show the view
    v.setVisibility(View.VISIBLE);

    // item layout
    final RelativeLayout layout = (RelativeLayout) v.findViewById(VIEW_ID_LAYOUT);

    // The listener is set on every bind because rows are recycled. It captures this position's
    // record, so a reused row reports the record it shows now.
    layout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (mListener != null) {
          mListener.onSelect(mcr);
        }
      }
    });

    // set title
    final TextView title = (TextView) v.findViewById(VIEW_ID_TITLE);
    title.setText(mcr.getName());

    return v;
  }

  private View createView() {
    final AssetsManager am = AssetsManager.getInstance();
    final LayoutManager lm = LayoutManager.getInstance();

    // Layout (Width=match_parent, Height=item height, Background=white)
    final RelativeLayout layout = new RelativeLayout(mContext);
    // These fixed ids let getView find the layout and title again in a recycled row through
    // findViewById.
    layout.setId(VIEW_ID_LAYOUT);
    layout.setBackgroundColor(Color.WHITE);
    layout.setOnClickListener(null); // the click listener is set per item in getView
    // Tints the row on press and restores white on release or cancel; returning false leaves the
    // event for the click listener.
    layout.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          layout.setBackgroundColor(0xFFCCECFF);
        } else if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
          layout.setBackgroundColor(Color.WHITE);
        }

        return false;
      }
    });

    final LayoutParams layoutParams = new LayoutParams(
        LayoutParams.MATCH_PARENT, lm.getMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_HEIGHT));
    layout.setLayoutParams(layoutParams);

    // Icon (ALIGN_PARENT_RIGHT, CENTER_VERTICAL)
    final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
        lm.getMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_ICON_WIDTH),
        lm.getMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_ICON_HEIGHT));
    iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
    iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    iconParams.rightMargin = lm.getMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_RIGHT_MARGIN);

    final ImageView icon = new ImageView(mContext);
    icon.setImageDrawable(am.getThemeDrawable("btn_list_back_nm.png"));
    icon.setScaleType(ScaleType.FIT_XY);
    icon.setLayoutParams(iconParams);

    // Title (ALIGN_PARENT_LEFT, CENTER_VERTICAL)
    final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
    titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    titleParams.leftMargin = lm.getMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_TITLE_LEFT_MARGIN);

    final TextView title = new TextView(mContext);
    title.setIncludeFontPadding(false);
    title.setId(VIEW_ID_TITLE);
    title.setTextColor(0xFF179DEB);
    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, lm
        .getMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_TITLE_TEXT_SIZE));
    title.setLayoutParams(titleParams);

    layout.addView(icon);
    layout.addView(title);

    return layout;
  }

  /**
   * Also clears the context, so a fetch that finishes after this skips the UI refresh.
   */
  public static void fini() {
    if (mInstance != null) {
      mInstance.mContext = null;
      mInstance = null;
    }
  }

  @Override
  public void onFini() {
    L.dd("fini " + getClass().getSimpleName());
    fini();
  }

  public interface OnItemSelectListener {
    public void onSelect(MusicCategoryRecord mcr);
    public void onError();
  }
}
