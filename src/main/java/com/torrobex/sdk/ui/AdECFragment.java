/*
 * Builds a screen of three stacked, scrollable lists of promotional image entries under a
 * translucent top bar that holds the campaign icon and three text tabs. newInstance serializes the
 * campaign profile to JSON in the arguments, and onCreateView parses it back before any view is
 * built. Tapping a tab shows its list and hides the other two. Tapping an entry opens either its
 * own web URL or the campaign's store or third-party link. Scrolling any list slides the bar off
 * the top or back again, and the host's page-change callback also brings it back; all of these
 * paths go through one shared hidden flag.
 */
package com.torrobex.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.I2WAdActivity;
import com.torrobex.sdk.I2WAdEventDelegate;
import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.CampaignProfile;
import com.torrobex.sdk.model.UnclaimedRecord;
import com.torrobex.sdk.utility.L;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fragment meant to be hosted by I2WAdActivity, which onAttach needs in order to reach the event
 * delegate. All views are created in code each time onCreateView runs, and the view fields below
 * are reassigned then.
 */
public class AdECFragment extends Fragment {
    /**
     * Campaign data rebuilt from the PROFILE argument in initializeParams, and left unchanged if
     * that JSON fails to parse. It is read for the nav icon and for the store link of non-redirect
     * entries.
     */
    private CampaignProfile mProfile;
    /**
     * Obtained from the host activity in onAttach. It remains null if the host is not an
     * I2WAdActivity, because the cast failure is caught and only logged.
     */
    private I2WAdEventDelegate mDelegate;
    /**
     * The three lists fill the same area, stacked on each other. The tab handlers keep exactly one
     * VISIBLE and the other two GONE, and mList1 starts as the visible one.
     */
    private ListView mList1;
    private ListView mList2;
    private ListView mList3;

    /**
     * Top bar, kept as a field so showNav and hideNav can animate it. It is added after the
     * content so it is drawn over the lists.
     */
    private ViewGroup mNavLayout;
    /**
     * Tab labels: the selected tab is shown in black (0xff000000) and the others in grey
     * (0xff757575).
     */
    private TextView mItem1;
    private TextView mItem2;
    private TextView mItem3;

    /**
     * Shared by all three adapters, so entries from every list are handled the same way; it
     * decides only by the entry's type.
     */
    private AdECListAdapter.OnECSubRecordSelectListener mListener = new AdECListAdapter.OnECSubRecordSelectListener() {

        @Override
        public void onSelect(AdECListAdapter.ECAdSubRecord sr) {
            // Only the exact type "redirect" opens the entry's own URL. Every other type, such as
            // "install", falls into the store branch and ignores the entry URL. A null type throws
            // here, before either try block.
            if(sr.getType().equals("redirect")) {
                try {
                    Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse(sr.getUrl()));
                    // startActivity throws if no installed app can handle the view intent; the
                    // catch logs it, so the tap simply does nothing.
                    startActivity(ie);
                } catch(Exception e) {
                    L.d("Catch exception during launch web page : %s", e.toString());
                }
            } else {
                try {
                    // Default target is the store details page built from the campaign's package
                    // name.
                    String url = String.format("market://details?id=%s", mProfile.getPackageName());
                    String thirdPartyUrl = mProfile.getThirdPartyUrl();
                    // A null or empty third-party URL keeps the store page; any non-empty value
                    // replaces it entirely.
                    if(thirdPartyUrl != null && thirdPartyUrl.length() > 0) {
                        url = thirdPartyUrl;
                    }

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch(Exception e) {
                    L.d("Catch exception during launch google play : %s", e.toString());
                }
            }
        }
    };

    /**
     * Set only by newInstance and not stored in the arguments Bundle. A fragment that the
     * framework recreates from its arguments therefore has index and nowIdx both at 0.
     */
    public int nowIdx = 0;
    public int index = 0;

    /**
     * Serializes the profile as a JSON string under the PROFILE key, and initializeParams parses
     * it back. The profile must therefore round-trip through getJSON and the CampaignProfile JSON
     * constructor.
     */
    public static AdECFragment newInstance(CampaignProfile cp, int index, int nowIdx) {
        AdECFragment fragment = new AdECFragment();
        Bundle b = new Bundle();
        b.putString("PROFILE", cp.getJSON().toString());
        fragment.setArguments(b);

        fragment.index = index;
        fragment.nowIdx = nowIdx;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast throws ClassCastException for any other host. It is caught below, leaving
            // mDelegate null and no page listener registered.
            I2WAdActivity act = (I2WAdActivity)activity;
            mDelegate = act.getDelegate();
            // Registering here makes the delegate call mPageEventListener, whose onPageChanged
            // brings the nav bar back into view.
            mDelegate.setOnPageEventListener(mPageEventListener);
        } catch(Exception e) {
            L.e("[AdHomeFragment] Exception at onAttach : %s", e.toString());
        }
    }

    /**
     * Must run before any view is built, since buildNav reads mProfile, so onCreateView calls it
     * first. A missing or malformed PROFILE argument is only logged, and mProfile keeps its
     * previous value.
     */
    protected void initializeParams() {
        try {
            mProfile = new CampaignProfile(new JSONObject(getArguments().getString("PROFILE")));
        } catch(Exception e) {
            L.e("[AdBaseFragment] Exception at parsing profile : %s", e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedState) {
        initializeParams();

        // reference of layout manager
        final LayoutManager lm = LayoutManager.getInstance();
        final AssetsManager am = AssetsManager.getInstance();

        // main layout
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            lm.getMetric(LayoutManager.LayoutID.BODY_HEIGHT));

        // Root height comes from the BODY_HEIGHT metric, with side padding only; the nav bar and
        // the lists are positioned inside it.
        RelativeLayout mainLayout = new RelativeLayout(getActivity());
        mainLayout.setPadding(
            lm.getMetric(LayoutManager.LayoutID.SIDE_PADDING),
            0,
            lm.getMetric(LayoutManager.LayoutID.SIDE_PADDING),
            0);
        mainLayout.setLayoutParams(mainParams);
        mainLayout.setBackgroundColor(Color.TRANSPARENT);

        // nav
        RelativeLayout.LayoutParams navLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            lm.getMetric(LayoutManager.LayoutID.AD_EC_NAV_HEIGHT));
        navLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mNavLayout = new RelativeLayout(getActivity());
        mNavLayout.setLayoutParams(navLayoutParams);
        // Translucent white (alpha 0xCC), so list content scrolling beneath the bar shows through.
        mNavLayout.setBackgroundColor(0xCCFFFFFF);
        // Passing null still marks the view clickable on Android. Taps landing on the bar are
        // therefore consumed instead of falling through to the list underneath.
        mNavLayout.setOnClickListener(null);

        // buildNav assigns the tab labels here. Their click handlers also use mList1..mList3,
        // which buildContent creates just below, before any click can be delivered.
        buildNav(mNavLayout);

        // content
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout contentLayout = new RelativeLayout(getActivity());
        contentLayout.setLayoutParams(contentLayoutParams);
        // Nine-patch theme background, stretched behind all three lists.
        contentLayout.setBackgroundDrawable(am.getThemeDrawable("white_background.9.png"));

        buildContent(contentLayout);

        // add sub layouts
        mainLayout.addView(contentLayout);
        // Added last so RelativeLayout draws the bar above the content layer. Reversing the two
        // addView calls would hide the bar behind the lists.
        mainLayout.addView(mNavLayout);

        // preload the list images in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1
                am.getThemeDrawable("1_1.jpg");
                am.getThemeDrawable("1_2.png");
                am.getThemeDrawable("1_3.jpg");
                am.getThemeDrawable("1_4.jpg");
                am.getThemeDrawable("1_5.jpg");
                am.getThemeDrawable("1_6.jpg");
                am.getThemeDrawable("1_7.jpg");
                am.getThemeDrawable("1_8.jpg");

                // 2
                am.getThemeDrawable("2_1.jpg");
                am.getThemeDrawable("2_2.jpg");
                am.getThemeDrawable("2_3.png");
                am.getThemeDrawable("2_4.jpg");
                am.getThemeDrawable("2_5.jpg");
                am.getThemeDrawable("2_6.jpg");
                am.getThemeDrawable("2_7.jpg");
                am.getThemeDrawable("2_8.jpg");

                // 3
                am.getThemeDrawable("3_1.jpg");
                am.getThemeDrawable("3_2.jpg");
                am.getThemeDrawable("3_3.jpg");
                am.getThemeDrawable("3_4.jpg");
                am.getThemeDrawable("3_5.png");
                am.getThemeDrawable("3_6.jpg");
                am.getThemeDrawable("3_7.jpg");
                am.getThemeDrawable("3_8.jpg");
            }
        }).start();

        return mainLayout;
    }

    /**
     * Builds the bar: the campaign icon pinned top-left, and a right-aligned, vertically centred
     * row of three tab labels split by "|" separators. Tab 1 starts black to match mList1 being
     * the list visible at first.
     */
    private void buildNav(ViewGroup root) {
        // reference of layout manager
        final LayoutManager lm = LayoutManager.getInstance();
        final AssetsManager am = AssetsManager.getInstance();

        // sub layout for dynamic icon
        RelativeLayout.LayoutParams navIconParams = new RelativeLayout.LayoutParams(
            lm.getMetric(LayoutManager.LayoutID.AD_EC_NAV_ICON_SIZE) ,
            lm.getMetric(LayoutManager.LayoutID.AD_EC_NAV_ICON_SIZE));
        navIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        navIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        navIconParams.leftMargin = navIconParams.topMargin
            = lm.getMetric(LayoutManager.LayoutID.AD_EC_NAV_ICON_MARGIN);

        ImageView navIcon = new ImageView(getActivity());
        navIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // The icon asset name comes from the profile, so mProfile must already be set.
        navIcon.setImageDrawable(am.getThemeDrawable(mProfile.getIcon()));
        navIcon.setLayoutParams(navIconParams);
        navIcon.setPadding(0, 0, 0, 0);

        // sub layout for menu
        RelativeLayout.LayoutParams navMenuLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        navMenuLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        navMenuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        navMenuLayoutParams.rightMargin = lm.getMetric(LayoutManager.LayoutID.AD_EC_NAV_MENU_RIGHT_MRGIN);

        LinearLayout navMenuLayout = new LinearLayout(getActivity());
        navMenuLayout.setBackgroundColor(Color.TRANSPARENT);
        navMenuLayout.setLayoutParams(navMenuLayoutParams);

        LinearLayout.LayoutParams menuItemParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins on both sides of each separator. The same params object is shared by both
        // separators, and menuItemParams by all three tabs.
        LinearLayout.LayoutParams deliterItemParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        deliterItemParams.leftMargin = deliterItemParams.rightMargin
            = lm.getMetric(LayoutManager.LayoutID.AD_EC_NAV_MENU_DIVIDER_MRGIN);

        // item 1
        mItem1 = new TextView(getActivity());
        mItem1.setTextColor(0xff000000);
        mItem1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lm.getMetric(LayoutManager.LayoutID.AD_EC_NAV_MENU_TEXT_SIZE));
        mItem1.setText("附近美食");
        mItem1.setLayoutParams(menuItemParams);
        // Press feedback: pressing darkens the label, and lifting or cancelling restores grey.
        // Returning false lets the TextView's own handling continue, so the click listener still
        // fires. That click is delivered after ACTION_UP, so on a normal tap the grey set here is
        // then overridden when the click handler turns the tapped tab black.
        mItem1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mItem1.setTextColor(0xff000000);
                } else if(event.getAction() == MotionEvent.ACTION_UP
                       || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mItem1.setTextColor(0xff757575);
                }
                return false;
            }
        });
        // Selecting tab 1 recolours all three labels and swaps visibility so only mList1 shows.
        // The hidden lists keep their scroll positions and their own tracking fields.
        mItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItem1.setTextColor(0xff000000);
                mItem2.setTextColor(0xff757575);
                mItem3.setTextColor(0xff757575);

                mList1.setVisibility(View.VISIBLE);
                mList2.setVisibility(View.GONE);
                mList3.setVisibility(View.GONE);
            }
        });

        // delimiter 1
        TextView delimiter1 = new TextView(getActivity());
        delimiter1.setTextColor(0xff757575);
        delimiter1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lm.getMetric(LayoutManager.LayoutID.AD_EC_NAV_MENU_TEXT_SIZE));
        delimiter1.setText("|");
        delimiter1.setLayoutParams(deliterItemParams);

        // item 2
        mItem2 = new TextView(getActivity());
        mItem2.setTextColor(0xff757575);
        mItem2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lm.getMetric(LayoutManager.LayoutID.AD_EC_NAV_MENU_TEXT_SIZE));
        mItem2.setText("宅配購");
        mItem2.setLayoutParams(menuItemParams);
        // Same press feedback as tab 1, applied to the second label.
        mItem2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mItem2.setTextColor(0xff000000);
                } else if(event.getAction() == MotionEvent.ACTION_UP
                       || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mItem2.setTextColor(0xff757575);
                }
                return false;
            }
        });
        // Mirror of tab 1's handler, with mList2 made the only visible list.
        mItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItem1.setTextColor(0xff757575);
                mItem2.setTextColor(0xff000000);
                mItem3.setTextColor(0xff757575);

                mList1.setVisibility(View.GONE);
                mList2.setVisibility(View.VISIBLE);
                mList3.setVisibility(View.GONE);
            }
        });

        // delimiter 2
        TextView delimiter2 = new TextView(getActivity());
        delimiter2.setTextColor(0xff757575);
        delimiter2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lm.getMetric(LayoutManager.LayoutID.AD_EC_NAV_MENU_TEXT_SIZE));
        delimiter2.setText("|");
        delimiter2.setLayoutParams(deliterItemParams);

        // item 3
        mItem3 = new TextView(getActivity());
        mItem3.setTextColor(0xff757575);
        mItem3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lm.getMetric(LayoutManager.LayoutID.AD_EC_NAV_MENU_TEXT_SIZE));
        mItem3.setText("旅行");
        mItem3.setLayoutParams(menuItemParams);
        // Same press feedback as tab 1, applied to the third label.
        mItem3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mItem3.setTextColor(0xff000000);
                } else if(event.getAction() == MotionEvent.ACTION_UP
                       || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mItem3.setTextColor(0xff757575);
                }
                return false;
            }
        });
        // Mirror of tab 1's handler, with mList3 made the only visible list.
        mItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItem1.setTextColor(0xff757575);
                mItem2.setTextColor(0xff757575);
                mItem3.setTextColor(0xff000000);

                mList1.setVisibility(View.GONE);
                mList2.setVisibility(View.GONE);
                mList3.setVisibility(View.VISIBLE);
            }
        });

        // add all sub layouts
        navMenuLayout.addView(mItem1);
        navMenuLayout.addView(delimiter1);
        navMenuLayout.addView(mItem2);
        navMenuLayout.addView(delimiter2);
        navMenuLayout.addView(mItem3);

        root.addView(navIcon);
        root.addView(navMenuLayout);
    }

    /**
     * Builds the three lists from hardcoded entries, each with its own adapter but the same
     * selection listener. It stacks them in root and attaches a scroll listener to each list that
     * drives the shared nav bar.
     */
    private void buildContent(ViewGroup root) {
        // reference of layout manager
        final LayoutManager lm = LayoutManager.getInstance();

        // fake list
        ArrayList<AdECListAdapter.ECAdSubRecord> fakeSpringList = new ArrayList<AdECListAdapter.ECAdSubRecord>();
        // Each entry holds a target URL, an image asset name and a type. The single "install"
        // entry in each list is the one mListener routes to the campaign's store link.
        fakeSpringList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taipei_p47295.html", "1_1.jpg", "redirect"));
        fakeSpringList.add(new AdECListAdapter.ECAdSubRecord("market://details?id=com.example.dealapp", "1_2.png", "install"));
        fakeSpringList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taipei_p48377.html", "1_3.jpg", "redirect"));
        fakeSpringList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taipei_p48905.html", "1_4.jpg", "redirect"));
        fakeSpringList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taipei_p48805.html", "1_5.jpg", "redirect"));
        fakeSpringList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taipei_p48526.html", "1_6.jpg", "redirect"));
        fakeSpringList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taipei_p47934.html", "1_7.jpg", "redirect"));
        fakeSpringList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taipei_p47071.html", "1_8.jpg", "redirect"));

        // fake adapter
        AdECListAdapter springAdapter = new AdECListAdapter(getActivity(), fakeSpringList, mListener);

        RelativeLayout.LayoutParams springListParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        springListParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Constructed with 40 passed to BouncedListView. Dividers are white bars whose height
        // comes from the layout metric.
        mList1 = new BouncedListView(getActivity(), 40);
        mList1.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        mList1.setDivider(new ColorDrawable(0xffffffff));
        mList1.setDividerHeight(lm.getMetric(LayoutManager.LayoutID.AD_EC_LIST_DIVIDER_HEIGHT));

        mList1.setAdapter(springAdapter);
        mList1.setLayoutParams(springListParams);

        // Reset here so tracking starts from position 0 with a top of 0 whenever the view is
        // rebuilt.
        mLastItemPos1 = 0;
        mLastVisibleItem1 = 0;
        mList1.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Hides the bar when scrolling toward later items and shows it when scrolling back. A
            // change in the first visible position decides at once; otherwise the first child's
            // top must move more than 50 px from the recorded value. For example, with a recorded
            // top of 0 and a new top of -60 on the same item, -60 < 0 - 50, so the bar hides and
            // -60 is recorded. A later top of -5 gives -5 > -60 + 50 = -10, so the bar shows
            // again.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // onScroll can fire before any row is laid out, and getChildAt(0) would then
                // return null.
                if(mList1 == null || mList1.getChildCount() <= 0)
                    return;

                int currentTop = mList1.getChildAt(0).getTop();
                int currentLastVisibleItem = mList1.getFirstVisiblePosition();

                // On a position change both position and top are recorded, so later 50 px
                // comparisons are relative to the newest row. Within one row, the recorded top
                // only updates when the threshold is crossed, so slow drags accumulate until they
                // pass 50 px.
                if(currentLastVisibleItem > mLastVisibleItem1) {
                    hideNav();
                    mLastVisibleItem1 = currentLastVisibleItem;
                    mLastItemPos1 = currentTop;
                } else if(currentLastVisibleItem < mLastVisibleItem1) {
                    showNav();
                    mLastVisibleItem1 = currentLastVisibleItem;
                    mLastItemPos1 = currentTop;
                } else if(currentTop > mLastItemPos1 + 50) {
                    showNav();
                    mLastItemPos1 = currentTop;
                } else if(currentTop < mLastItemPos1 - 50) {
                    hideNav();
                    mLastItemPos1 = currentTop;
                }
            }
        });

        // fake list
        ArrayList<AdECListAdapter.ECAdSubRecord> fakeTextureList = new ArrayList<AdECListAdapter.ECAdSubRecord>();
        fakeTextureList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taiwan_p47780.html", "2_1.jpg", "redirect"));
        fakeTextureList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taiwan_p48376.html", "2_2.jpg", "redirect"));
        fakeTextureList.add(new AdECListAdapter.ECAdSubRecord("market://details?id=com.example.dealapp", "2_3.png", "install"));
        fakeTextureList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taiwan_p48218.html", "2_4.jpg", "redirect"));
        fakeTextureList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taiwan_p48304.html", "2_5.jpg", "redirect"));
        fakeTextureList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taiwan_p47211.html", "2_6.jpg", "redirect"));
        fakeTextureList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taiwan_p48277.html", "2_7.jpg", "redirect"));
        fakeTextureList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Taiwan_p47780.html", "2_8.jpg", "redirect"));

        AdECListAdapter textureAdapter = new AdECListAdapter(getActivity(), fakeTextureList, mListener);

        RelativeLayout.LayoutParams textureListParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        textureListParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mList2 = new BouncedListView(getActivity(), 40);
        mList2.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        mList2.setDivider(new ColorDrawable(0xffffffff));
        mList2.setDividerHeight(lm.getMetric(LayoutManager.LayoutID.AD_EC_LIST_DIVIDER_HEIGHT));

        mList2.setAdapter(textureAdapter);
        mList2.setLayoutParams(textureListParams);
        // Starts hidden; only mList1 is visible until a tab is clicked.
        mList2.setVisibility(View.GONE);

        mLastItemPos2 = 0;
        mLastVisibleItem2 = 0;
        // Same rule as mList1's listener, using mList2's own recorded position and top.
        mList2.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if(mList2 == null || mList2.getChildCount() <= 0)
                    return;

                int currentTop = mList2.getChildAt(0).getTop();
                int currentLastVisibleItem = mList2.getFirstVisiblePosition();

                if(currentLastVisibleItem > mLastVisibleItem2) {
                    hideNav();
                    mLastVisibleItem2 = currentLastVisibleItem;
                    mLastItemPos2 = currentTop;
                } else if(currentLastVisibleItem < mLastVisibleItem2) {
                    showNav();
                    mLastVisibleItem2 = currentLastVisibleItem;
                    mLastItemPos2 = currentTop;
                } else if(currentTop > mLastItemPos2 + 50) {
                    showNav();
                    mLastItemPos2 = currentTop;
                } else if(currentTop < mLastItemPos2 - 50) {
                    hideNav();
                    mLastItemPos2 = currentTop;
                }
            }
        });

        // fake list
        ArrayList<AdECListAdapter.ECAdSubRecord> fakeKoreanList = new ArrayList<AdECListAdapter.ECAdSubRecord>();
        fakeKoreanList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Travel_p48038.html ", "3_1.jpg", "redirect"));
        fakeKoreanList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Travel_p48853.html", "3_2.jpg", "redirect"));
        fakeKoreanList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Travel_p48134.html", "3_3.jpg", "redirect"));
        fakeKoreanList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Travel_p48105.html", "3_4.jpg", "redirect"));
        fakeKoreanList.add(new AdECListAdapter.ECAdSubRecord("market://details?id=com.example.dealapp", "3_5.png", "install"));
        fakeKoreanList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Travel_p47558.html", "3_6.jpg", "redirect"));
        fakeKoreanList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Travel_p47260.html", "3_7.jpg", "redirect"));
        fakeKoreanList.add(new AdECListAdapter.ECAdSubRecord("http://www.dealsite.example/Travel_p47207.html", "3_8.jpg", "redirect"));

        // fake adapter
        AdECListAdapter koreanAdapter = new AdECListAdapter(getActivity(), fakeKoreanList, mListener);

        RelativeLayout.LayoutParams koreanListParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        koreanListParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mList3 = new BouncedListView(getActivity(), 40);
        mList3.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        mList3.setDivider(new ColorDrawable(0xffffffff));
        mList3.setDividerHeight(lm.getMetric(LayoutManager.LayoutID.AD_EC_LIST_DIVIDER_HEIGHT));

        mList3.setAdapter(koreanAdapter);
        mList3.setLayoutParams(textureListParams);
        // Starts hidden, like mList2.
        mList3.setVisibility(View.GONE);

        mLastItemPos3 = 0;
        mLastVisibleItem3 = 0;
        // Same rule again, using mList3's own recorded fields.
        mList3.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if(mList3 == null || mList3.getChildCount() <= 0)
                    return;

                int currentTop = mList3.getChildAt(0).getTop();
                int currentLastVisibleItem = mList3.getFirstVisiblePosition();

                if(currentLastVisibleItem > mLastVisibleItem3) {
                    hideNav();
                    mLastVisibleItem3 = currentLastVisibleItem;
                    mLastItemPos3 = currentTop;
                } else if(currentLastVisibleItem < mLastVisibleItem3) {
                    showNav();
                    mLastVisibleItem3 = currentLastVisibleItem;
                    mLastItemPos3 = currentTop;
                } else if(currentTop > mLastItemPos3 + 50) {
                    showNav();
                    mLastItemPos3 = currentTop;
                } else if(currentTop < mLastItemPos3 - 50) {
                    hideNav();
                    mLastItemPos3 = currentTop;
                }
            }
        });

        // add all list
        root.addView(mList1);
        root.addView(mList2);
        root.addView(mList3);
    }

    /**
     * Per-list scroll tracking: the last recorded top offset of the first row and the last first
     * visible position. Each pair is written only by its own list's onScroll.
     */
    private int mLastItemPos1;
    private int mLastVisibleItem1;
    private int mLastItemPos2;
    private int mLastVisibleItem2;
    private int mLastItemPos3;
    private int mLastVisibleItem3;
    /**
     * One flag for the single nav bar, shared by all three lists and the page listener. Switching
     * tabs while the bar is hidden therefore does not run the hide animation again.
     */
    private boolean mIsNavHide = false;

    /**
     * The flag check makes repeated calls no-ops. The bar is moved back to an absolute y of 0 over
     * 250 ms, so the shown position does not depend on how far it was moved.
     */
    private void showNav() {
        if(mIsNavHide) {
            mIsNavHide = false;
            L.d("___showNav");
            ViewPropertyAnimator.animate(mNavLayout).y(0.0f).setDuration(250);
        }
    }

    /**
     * Slides the bar up by its own current height, relative to where it is. Because yBy is
     * relative, the flag is what stops two consecutive hides from moving it twice as far. A height
     * of 0 before layout would leave the bar in place while still marking it hidden.
     */
    private void hideNav() {
        if(!mIsNavHide) {
            mIsNavHide = true;
            L.d("___hideNav");
            ViewPropertyAnimator.animate(mNavLayout).yBy(-mNavLayout.getHeight())
                .setDuration(250);
        }
    }

    /**
     * Only onPageChanged does anything. Every other callback is empty, and onBackPressed and
     * onCloseAd just return false.
     */
    private I2WAdEventDelegate.I2WAdPageEventListener mPageEventListener
        = new I2WAdEventDelegate.I2WAdPageEventListener() {

        @Override
        public void onPageChanged(int idx) {
            // Restores a bar that was slid away while scrolling, so a newly shown page starts with
            // the bar visible; it is a no-op when the bar is already shown.
            showNav();
        }

        @Override
        public void onShowUnclaim() {
        }

        @Override
        public void addUnclaim(UnclaimedRecord ur) {
        }

        @Override
        public void removeUnclaim(int campId) {
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public boolean onCloseAd() {
            return false;
        }

        @Override
        public void updateView() {
        }

        @Override
        public void onFBLoginSuccess() {
        }

        @Override
        public void onFBLoginFailed() {
        }

        @Override
        public void onClaimSuccess() {
        }

        @Override
        public void onClaimFailed() {
        }

        @Override
        public void onActivityStop() {
        }

        @Override
        public void onActivityPause() {
        }

        @Override
        public void onRedeemSuccess() {
        }

        @Override
        public void onRedeemFailed() {
        }

        @Override
        public void onActivityStart() {
        }

        @Override
        public void onReferUrl(int caid, String url) {
        }

        @Override
        public void onShowFirstUnclaimIndicator() {
        }
    };
}
