/*
 * Builds the ad home page as a view tree made in code and switches its top area among welcome,
 * unclaimed and normal states. Store, points, about, product and ringtone pages are stacked on top
 * of it. The hosting activity's delegate drives the fragment through mPageEventListener, which
 * onAttach registers and which forwards page changes, claims, redeems, back presses and lifecycle
 * events into this class. mState tracks which home overlay is showing and mViewState tracks the
 * topmost stacked page: the show methods set mViewState and the hide methods step it back toward
 * Home. A ringtone redeem downloads the file on an AsyncTask that resumes partial files, registers
 * the finished file with the media store, and reports the outcome through the single shared
 * Dialog.
 */
package com.torrobex.sdk.ui;

import static com.torrobex.sdk.ui.LayoutManager.LayoutID.*;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.I2WAdActivity;
import com.torrobex.sdk.I2WAdEventDelegate;
import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.I2WUserDataManager;
import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.manager.CMSManager;
import com.torrobex.sdk.manager.DataManager;
import com.torrobex.sdk.manager.FileManager;
import com.torrobex.sdk.manager.PrefManager;
import com.torrobex.sdk.model.AboutCategoryRecord;
import com.torrobex.sdk.model.AboutItemRecord;
import com.torrobex.sdk.model.CategoryRecord;
import com.torrobex.sdk.model.MusicCategoryRecord;
import com.torrobex.sdk.model.PointsRecord;
import com.torrobex.sdk.model.ProductRecord;
import com.torrobex.sdk.model.RingtoneRecord;
import com.torrobex.sdk.model.UnclaimedRecord;
import com.torrobex.sdk.ui.Dialog.OnDialogEventListener;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.StringTool;
import com.torrobex.sdk.utility.SystemTool;
import com.torrobex.sdk.utility.UITracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdHomeFragment extends Fragment {
  public static final String TAG = "black";
  // View of home page
  private static final int VIEW_ID_WALLPAPER_TOP = 1000;
  /**
   * Fixed ids for views built in code, so later calls can find them again with findViewById on
   * mMainLayout. Each build method creates its view only when that lookup returns null, so these
   * ids must stay unique within the tree.
   */
  private static final int VIEW_ID_WALLPAPER_BOTTOM = 1001;
  private static final int VIEW_ID_BOTTOM_PANEL = 1002;
  private static final int VIEW_ID_STORE_BUTTON = 1003;
  private static final int VIEW_ID_MYPOINTS_BUTTON = 1004;
  private static final int VIEW_ID_ABOUT_BUTTON = 1005;

  // Unclaimed View
  private static final int VIEW_ID_UNCLAIME_LAYOUT = 1113;
  /**
   * Ids for the unclaimed and welcome overlays. 1016 and 1017 sit next to the page ids 1006 to
   * 1015 but do not collide with any of them.
   */
  private static final int VIEW_ID_CLAIM_INFO = 1110;
  private static final int VIEW_ID_CLAIM_BUTTON = 1111;
  private static final int VIEW_ID_WELCOME_LAYOUT = 1112;
  private static final int VIEW_ID_WELCOME_NUMB = 1114;
  private static final int VIEW_ID_WELCOME_NUMA = 1115;
  private static final int VIEW_ID_WELCOME_PLUS = 1116;
  private static final int VIEW_ID_FIRST_CLAIM_INDICATOR = 1016;
  private static final int VIEW_ID_CLAIME_LAYOUT = 1017;

  /**
   * Which overlay the home page shows. Unknown is only the initial value, before resetView or
   * changeView first assigns mState.
   */
  private static enum HomeState {
    Unknown, Welcome, Unclaimed, Normal
  };

  /**
   * The topmost page on the home stack. The hide methods step each value to its parent: AboutItem
   * and AboutSimple go to About; RingtoneDetail to Ringtone to MusicCategory to Category;
   * ProductDetail to ProductList to Category; About, MyPoints and Category go to Home.
   */
  private static enum ViewState {
    Home, About, AboutItem, AboutSimple, MyPoints, Category, MusicCategory, Ringtone, RingtoneDetail, ProductList, ProductDetail
  }

  // View of category page
  private static final int VIEW_ID_MYPOINTS_LAYOUT = 1006;
  /**
   * Ids of the stacked page layouts. Each show method looks its page up by id first, so showing a
   * page that is still attached reuses it instead of adding a second copy.
   */
  private static final int VIEW_ID_STORE_LAYOUT = 1007;
  private static final int VIEW_ID_PRODUCT_LIST_LAYOUT = 1008;
  private static final int VIEW_ID_PRODUCT_DETAIL_LAYOUT = 1009;
  private static final int VIEW_ID_MUSIC_CATEGORY_LAYOUT = 1010;
  private static final int VIEW_ID_RINGTONE_LIST_LAYOUT = 1011;
  private static final int VIEW_ID_RINGTONE_DETAIL_LAYOUT = 1012;
  private static final int VIEW_ID_ABOUT_LAYOUT = 1013;
  private static final int VIEW_ID_ABOUT_ITEM_LAYOUT = 1014;
  private static final int VIEW_ID_ABOUT_SIMPLE_LAYOUT = 1015;

  /**
   * Taken from the hosting activity in onAttach and left null if that cast or lookup fails, which
   * is why several callers check it before use.
   */
  private I2WAdEventDelegate mDelegate; // Parent's delegate

  /**
   * mIndex is read from the arguments in onCreateView. nowIdx is the page index passed to
   * newInstance, and buildView compares the two to decide whether to build the page now or later.
   */
  private int mIndex; // Index of fragment
  private int nowIdx = 0;
  /**
   * These references are filled only by buildUnclaimedView and stay null until it runs, so every
   * updater checks them first.
   */
  private UnclaimedListAdapter mUnclaimsAdapter = null;
  private ListView mUnclaimedList = null;
  private TextView mUnclaimInfo = null;
  private TextView mUnclaimButton = null;
  private RelativeLayout claimLayout = null;

  /**
   * True only while the page listener's onBackPressed is running, so the login dialog's onCancel
   * can tell a back-key cancel from a button press.
   */
  private boolean mProcessingBackKey = false;
  /**
   * One Dialog is shared by every show*Dialog method, each of which reconfigures it through
   * DialogHelper. resetView creates it the first time, so it is null before that.
   */
  private Dialog mDialog = null;
  /**
   * Lets onStart skip its refresh on the first start, because onCreateView has just built the view
   * from the same state.
   */
  private boolean mIsFirstInit = true;
  /**
   * Holds the built main layout weakly. buildView reuses it while it is still reachable instead of
   * rebuilding the whole tree.
   */
  protected WeakReference<RelativeLayout> mRootView;

  /**
   * createV is the deferred resetView runnable that buildView posts on this handler when the page
   * is not the current one.
   */
  Handler handler = new Handler();
  CreateV createV = null;

  /**
   * Both mSwipeAnim and mFirstClaimAnimation repost themselves on this handler.
   */
  private Handler mAnimationHandler = new Handler();
  ImageView mSwipeView;
  /**
   * mLinearGradient is the same Shader object that the swipe view's background draws with, so
   * moving its matrix moves the highlight. mSwipeRunning gates the swipe loop, and
   * mSwipeTranslateX is the gradient's current x offset.
   */
  Shader mLinearGradient;
  boolean mSwipeRunning = true;
  private int mSwipeTranslateX = 0;
  /**
   * Swipe highlight loop. Each tick shifts the gradient 25 px left, and it reposts itself every 30
   * ms while the welcome state is active.
   */
  private Runnable mSwipeAnim = new Runnable()
  {
    public void run()
    {
      // Leaving the welcome state clears mSwipeRunning, which ends the loop on its next tick.
      // changeView posts the runnable again when the welcome state returns.
      if ((mLinearGradient == null) || (!mSwipeRunning))
        return;

      int SWIPE_WIDTH = LayoutManager.getInstance().getMetric(HOME_SWIPE_WIDTH);
      mSwipeTranslateX -= 25;
      // Wraps once the offset passes 1.8 widths to the left. With SWIPE_WIDTH 200 the offset runs
      // 200, 175, … down to -375 (23 ticks, about 690 ms), then jumps back to 200.
      if (mSwipeTranslateX <= SWIPE_WIDTH * -1.8) mSwipeTranslateX = SWIPE_WIDTH;

      Matrix m = new Matrix();
      // A fresh matrix holds only the translation, so offsets do not pile up. The view is
      // invalidated because the drawable keeps returning this same shader and would not redraw on
      // its own.
      m.postTranslate(mSwipeTranslateX, 0.0f);
      mLinearGradient.setLocalMatrix(m);
      mSwipeView.invalidate();

      mAnimationHandler.postDelayed(mSwipeAnim, 30);
    }
  };

  private boolean mShowFirstClaimAnimation = false;
  private int mFirstClaimAnimationCounter = 0;
  /**
   * Nudges the first-claim indicator back and forth while mShowFirstClaimAnimation is set, posting
   * itself every 250 ms.
   */
  private Runnable mFirstClaimAnimation = new Runnable()
  {
    public void run()
    {
      // Looked up on every tick. buildWallpaper must already have added the indicator before
      // onShowFirstUnclaimIndicator first posts this runnable.
      ImageView claimIndicator = (ImageView)mMainLayout.findViewById(VIEW_ID_FIRST_CLAIM_INDICATOR);
      if (mShowFirstClaimAnimation) {
        claimIndicator.setVisibility(View.VISIBLE);
        mFirstClaimAnimationCounter++;
        // The counter is incremented before the test, so the first tick moves the arrow -5 px, the
        // next +5 px, and so on, keeping it around its start position.
        if (mFirstClaimAnimationCounter % 2 == 0) {
          ViewPropertyAnimator.animate(claimIndicator).translationXBy(5).setDuration(250);
        } else {
          ViewPropertyAnimator.animate(claimIndicator).translationXBy(-5).setDuration(250);
        }
        mAnimationHandler.postDelayed(mFirstClaimAnimation, 250);
      } else {
        // Once the flag is cleared (for example by onPageChanged), the next tick hides the arrow
        // and does not repost, which ends the loop.
        claimIndicator.setVisibility(View.GONE);
      }
    }
  };

  /**
   * Only DOWNLOADING keeps the read loop going. pauseDownload and interruptDownload change it only
   * from DOWNLOADING, and doInBackground sets SUCCESS or FAILED when the loop ends on its own.
   */
  private static enum DownloadState {
    NONE, DOWNLOADING, PAUSED, INTERRUPTED, SUCCESS, FAILED
  };

  /**
   * The record is kept so the paused and interrupted dialogs can resume the same download and
   * cancelDownload can find its file. mDownloadProgress is the written fraction, from 0 to 1.
   */
  private RingtoneRecord mCurrentRingtoneRecord;
  private float mDownloadProgress;
  private DownloadState mDownloadState = DownloadState.NONE;


  /**
   * Receives events from the activity's delegate. UI work is posted with runOnUiThread, and it is
   * skipped when the fragment has no activity.
   */
  private I2WAdEventDelegate.I2WAdPageEventListener mPageEventListener = new I2WAdEventDelegate.I2WAdPageEventListener() {
    @Override
    public void updateView() {
      if (getActivity() != null) {
        getActivity().runOnUiThread(new Runnable() {
          public void run() {
            updateUnclaimView();
            // Unclaimed rewards take priority. Otherwise the page drops to Normal, not Welcome,
            // once the delegate asks for an update.
            if (DataManager.getInstance().hasUnclaims()) {
              changeView(HomeState.Unclaimed, true);
            } else {
              changeView(HomeState.Normal, true);
            }
          }
        });
      }
    }

    @Override
    public void onPageChanged(int index) {
      // Any open dialog is closed on every page change, including a change to this same page.
      if (mDialog != null && mDialog.isShow()) {
        mDialog.dismiss();
      }
      // Leaving this page clears the flag, so the first-claim arrow hides itself on its next tick.
      if (index != mIndex) {
        if (mShowFirstClaimAnimation) {
          mShowFirstClaimAnimation = false;
        }
      }
    }

    @Override
    public void onShowUnclaim() {
      // Pops stacked pages with no animation until Home is reached. Each hide call sets mViewState
      // to its parent even when the layout is already gone, so the loop always ends. For example,
      // ProductDetail ends in Home after three passes: ProductDetail, ProductList, Category.
      DataManager dm = DataManager.getInstance();
      while (mViewState != ViewState.Home) {
        L.d("OnShowUnclaim [%s]", mViewState.toString());
        switch (mViewState) {
          case About:
            hideAbout(false);
            break;
          case AboutItem:
            hideAboutItem(false);
            break;
          case AboutSimple:
            hideAboutSimple(false);
            break;
          case MyPoints:
            hideMyPoints(false);
            break;
          case Category:
            hideStore(false);
            break;
          case MusicCategory:
            hideMusicCategory(false);
            break;
          case Ringtone:
            hideRingtonePage(false);
            break;
          case RingtoneDetail:
            hideRingtoneDetailPage(false);
            break;
          case ProductList:
            hideProductList(false);
            break;
          case ProductDetail:
            hideProductDetail(false);
            break;
          default:
            break;
        }
      }
      // The top-level hide calls may already have switched to Unclaimed through checkUnclaim. This
      // call repeats the switch and refreshes the list and its texts.
      if (dm.hasUnclaims()) {
        changeView(HomeState.Unclaimed, true);
        updateUnclaimView();
      }
    }

    @Override
    public void addUnclaim(UnclaimedRecord ur) {
      if (I2WConfig.DEBUG_MODE) {
        L.e("[AdHomeFragment] addUnclaim this[%s]", AdHomeFragment.this);
        L.e("[AdHomeFragment] addUnclaim activity[%s]", getActivity());
      }

      if (getActivity() != null) {
        getActivity().runOnUiThread(new Runnable() {
          public void run() {
            DataManager dm = DataManager.getInstance();
            L.d("In home fragment : state(%s)", mViewState.toString());
            // New unclaimed items only refresh the view when Home is on top. A stacked page defers
            // the refresh to checkUnclaim when it is closed.
            if (mViewState == ViewState.Home) {

              updateUnclaimView();
              // When the activity reports itself stopped, the delegate is also told to show the
              // unclaimed view.
              if ((DataManager.getInstance().hasUnclaims()) && (dm.getActivityStop())) {
                mDelegate.onShowUnclaim();
              }
            }
          }
        });
      }
    }

    @Override
    public void removeUnclaim(final int campID) {
      if (getActivity() != null) {
        getActivity().runOnUiThread(new Runnable() {
          public void run() {
            DataManager dm = DataManager.getInstance();
            if (I2WConfig.DEBUG_MODE) {
              if (mViewState != null) {
                L.d("home", "In home fragment : state(%s), hasUnclaims(%s)", mViewState.toString(),
                    dm.hasUnclaims() ? "YES" : "NO");
              } else {
                L.d("home", "In home fragment : state(%s), hasUnclaims(%s)", "null", dm.hasUnclaims() ? "YES" : "NO");
              }
            }
            // The first child of the list fades out over 500 ms. The list is rebuilt only when the
            // fade ends, so the removed row does not vanish before the fade.
            if (mViewState == ViewState.Home) {
              View v = mUnclaimedList.getChildAt(0);
              AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
              anim.setDuration(500);
              anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                  updateUnclaimView();
                  // After the refresh, an empty unclaimed list switches the home page back to
                  // Normal.
                  if (!dm.hasUnclaims()) {
                    changeView(HomeState.Normal, true);
                  }
                }
              });
              if (v != null) {
                v.startAnimation(anim);
              }
            }
          }
        });
      }
    }

    @Override
    public boolean onBackPressed() {
      // The flag is set around the call so dialogs cancelled by this back press can skip their
      // follow-up (see showLoginDialog).
      mProcessingBackKey = true;
      boolean processed = AdHomeFragment.this.onBackPressed();
      mProcessingBackKey = false;
      return processed;
    }

    @Override
    public boolean onCloseAd() {
      return AdHomeFragment.this.onCloseAd();
    }

    @Override
    public void onFBLoginSuccess() {
      showFBLoginSuccessDialog();
    }

    @Override
    public void onFBLoginFailed() {
      showFBLoginFailedDialog();
    }

    @Override
    public void onClaimSuccess() {
      PrefManager pm = PrefManager.getInstance();
      boolean isFirstClaim = pm.getFirstClaim();
      // The success dialog and the delegate notice appear only on the first claim. The preference
      // is then cleared, so later claims show nothing here.
      if (mDelegate != null && isFirstClaim) {
        showFirstClaimSuccessDialog();
        mDelegate.onShowFirstClaimSuccess();

        pm.setFirstClaim(false);
      }
    }

    @Override
    public void onClaimFailed() {
      showClaimFailedDialog();
    }

    @Override
    public void onActivityStop() {
      AdHomeFragment.this.onActivityStop();
    }

    @Override
    public void onActivityStart() {
      AdHomeFragment.this.onActivityStart();
    }

    @Override
    public void onActivityPause() {
      AdHomeFragment.this.onActivityPause();
    }

    @Override
    public void onRedeemSuccess() {
      // Redeem results only matter while the product detail page is on top. In any other state
      // they are ignored.
      if (mViewState == ViewState.ProductDetail) {
        showECouponRemindDialog();
      }
    }

    @Override
    public void onRedeemFailed() {
      if (mViewState == ViewState.ProductDetail) {
        showECouponRedeemFailedDialog();
      }
    }

    @Override
    public void onReferUrl(int campid, String url) {
    }

    @Override
    public void onShowFirstUnclaimIndicator() {
      // Starts the indicator loop. It keeps running until onPageChanged clears the flag.
      mShowFirstClaimAnimation = true;
      mAnimationHandler.post(mFirstClaimAnimation);
    }
  };

  private HomeState mState = HomeState.Unknown;
  private ViewState mViewState = ViewState.Home;

  // I2W - main layout
  private RelativeLayout mMainLayout;

  /**
   * The index goes into the arguments bundle, which the fragment keeps if it is recreated. nowIdx
   * is only a field and falls back to 0 on a fragment rebuilt without this factory.
   */
  public static AdHomeFragment newInstance(int index, int nowIdx) {
    AdHomeFragment fragment = new AdHomeFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("INDEX", index);
    fragment.setArguments(bundle);
    fragment.nowIdx = nowIdx;
    return fragment;
  }

  /**
   * Registers mPageEventListener with the activity's delegate. Any failure, such as a host that is
   * not an I2WAdActivity, is caught, and mDelegate may then stay null.
   */
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      I2WAdActivity act = (I2WAdActivity) activity;
      mDelegate = act.getDelegate();
      mDelegate.setOnPageEventListener(mPageEventListener);
    } catch (Exception e) {
      L.e("[AdHomeFragment] Exception at onAttach : %s", e.toString());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    Bundle bundle = getArguments();
    mIndex = bundle.getInt("INDEX");
    createV = new CreateV();

    return buildView(decideState());
  }

  /**
   * Priority is Unclaimed, then Welcome (first ad not yet done), then Normal.
   */
  private HomeState decideState() {
    DataManager dm = DataManager.getInstance();
    return (dm.hasUnclaims()) ? HomeState.Unclaimed : (dm.getIsFirstAD()) ? HomeState.Welcome : HomeState.Normal;
  }

  @Override
  public void onStart() {
    L.dd("");
    super.onStart();

    if (!mIsFirstInit && SystemTool.isExternalStorageAvailable()) {
      DataManager dm = DataManager.getInstance();
      dm.syncProfiles();

      HomeState newState = decideState();

      L.dd("newState[" + newState + "]mState[" + mState + "]");
      // updateUnclaimView itself switches to Unclaimed when the count is positive, so it is called
      // even if mState is already Unclaimed, which refreshes the texts and the list.
      if (newState == HomeState.Unclaimed) {
        updateUnclaimView();
      } else if (mState != newState) {
        changeView(newState, false);
      }
    }

    mIsFirstInit = false;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Builds every part of the home page for the given state; each build call is skipped when its
   * view already exists. Any exception is caught, and it is only reported in debug mode.
   */
  public void resetView(HomeState state) {
    L.dd("state[" + state + "]");
    try {
      if (getActivity() != null) {
        // The wallpaper is added first and the bottom panel last. A RelativeLayout draws later
        // children on top, so the overlays sit above the wallpaper and the panel sits above both.
        buildWallpaper(state);
        buildWelcomeView();
        buildUnclaimedView();

        switch (state) {
          case Welcome:
            showView(VIEW_ID_WELCOME_LAYOUT, true);
            break;
          case Unclaimed:
            showUnclaimLayout();
            break;
        }

        buildBottomPanel(state);

        // The shared dialog is created once, on mMainLayout, and reused by later rebuilds.
        if (mDialog == null) {
          mDialog = new Dialog(getActivity(), mMainLayout);
        }

        mState = state;
        // Only the welcome state starts the swipe loop here; its first tick runs after 300 ms.
        if (state == HomeState.Welcome) {
          mAnimationHandler.postDelayed(mSwipeAnim, 300);
        }

        CornerMaskHelper.ApplyCornerMask(getActivity(), mMainLayout);

        // Recorded last, so a failed build leaves mRootView unset and the next onCreateView builds
        // again.
        mRootView = new WeakReference<RelativeLayout>(mMainLayout);
      }
    } catch (RuntimeException e) {
      if (I2WConfig.DEBUG_MODE) {
        L.e("", e);
      }
    } catch (Exception e) {
      if (I2WConfig.DEBUG_MODE) {
        L.e("", e);
      }
    }
  }

  /**
   * Returns the cached tree after detaching it from its old parent. Otherwise it creates
   * mMainLayout and either fills it now or defers the fill. The deferred case returns the still
   * empty layout right away.
   */
  private View buildView(HomeState state) {
    RelativeLayout layout = mRootView == null ? null : mRootView.get();
    if (layout == null) {
      buildMainLayout();
      createV.state = state;
      // Clears any pending createV first, so at most one deferred build is queued.
      handler.removeCallbacks(createV);
      // A page that is not the current one (nowIdx differs from mIndex) is filled 500 ms later,
      // which keeps the visible page's build first.
      if (nowIdx != mIndex) {
        handler.postDelayed(createV, 500);
        return mMainLayout;
      } else {
        resetView(state);
      }
    } else {
      // A view can have only one parent, so the reused layout must leave its old container before
      // the framework attaches it again.
      ViewParent parent = layout.getParent();
      if (parent != null && parent instanceof ViewGroup) {
        ((ViewGroup) parent).removeView(layout);
      }
    }
    return mMainLayout;
  }

  /**
   * Hides the RelativeLayout with the given id, either at once or by fading alpha to 0 over 300 ms
   * and setting GONE when the fade ends. An id with no view does nothing.
   */
  private void dismissView(int id, boolean isAnimation) {
    final RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(id);
    if (layout != null) {
      if (!isAnimation) {
        layout.setVisibility(View.GONE);
      } else {
        ViewPropertyAnimator.animate(layout).alpha(0).setDuration(300)
            .setListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {
              }

              @Override
              public void onAnimationEnd(Animator animation) {
                layout.setVisibility(View.GONE);
              }

              @Override
              public void onAnimationCancel(Animator animation) {
              }

              @Override
              public void onAnimationRepeat(Animator animation) {
              }
            });
      }
    }
  }

  /**
   * Mirror of dismissView. Without animation it only sets VISIBLE; with animation it fades alpha
   * to 1 over 500 ms and sets VISIBLE when the fade ends.
   */
  private void showView(int id, boolean isAnimation) {
    final RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(id);
    if (layout != null) {
      if (!isAnimation) {
        layout.setVisibility(View.VISIBLE);
      } else {
        ViewPropertyAnimator.animate(layout).alpha(1).setDuration(500)
            .setListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {
              }

              @Override
              public void onAnimationEnd(Animator animation) {
                layout.setVisibility(View.VISIBLE);
              }

              @Override
              public void onAnimationCancel(Animator animation) {
              }

              @Override
              public void onAnimationRepeat(Animator animation) {
              }
            });
      }
    }
  }

  /**
   * Hides the overlay of the current mState, shows the one for newState, then refreshes the
   * wallpaper and the bottom panel. It runs both halves even when newState equals mState.
   */
  private void changeView(HomeState newState, boolean isAnimation) {
    /*
     * Hide The Old
     */
    if (I2WConfig.DEBUG_MODE) {
      L.d("[AdHomeFragment] ChangeView from %s to %s", mState.toString(), newState.toString());
    }
    switch (mState) {
      case Welcome:
        dismissView(VIEW_ID_WELCOME_LAYOUT, isAnimation);
        break;
      case Unclaimed:
        dismissUnclaimLayout();
        break;
    }

    /*
     * Show The New
     */
    switch (newState) {
      case Welcome:
        showView(VIEW_ID_WELCOME_LAYOUT, isAnimation);
        mSwipeRunning = true;
        mAnimationHandler.postDelayed(mSwipeAnim, 300);
        break;
      case Unclaimed:
        showUnclaimLayout();
        break;
    }

    // Any state other than Welcome stops the swipe loop through its flag.
    if (newState != HomeState.Welcome) mSwipeRunning = false;

    buildWallpaper(newState);
    buildBottomPanel(newState);

    // Set last, so the hide half above works from the old state.
    mState = newState;
  }

  /**
   * Creates the root once, sized to the body metrics with side padding, and keeps it for the
   * fragment's life.
   */
  private void buildMainLayout()
  {
    LayoutManager lm = LayoutManager.getInstance();
    if (mMainLayout == null)
    {
      final int MAIN_LAYOUT_WIDTH = lm.getMetric(BODY_WIDTH);
      final int MAIN_LAYOUT_HEIGHT = lm.getMetric(BODY_HEIGHT);

      LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(MAIN_LAYOUT_WIDTH, MAIN_LAYOUT_HEIGHT);

      mMainLayout = new RelativeLayout(getActivity());
      mMainLayout.setPadding(lm.getMetric(SIDE_PADDING), 0, lm.getMetric(SIDE_PADDING), 0);
      mMainLayout.setLayoutParams(mainParams);
      mMainLayout.setBackgroundColor(Color.TRANSPARENT);
    }
  }

  /**
   * Adds the top and bottom wallpaper views and the hidden first-claim arrow once, then picks the
   * top image for the state. The bottom image is the same for every state.
   */
  private void buildWallpaper(HomeState state)
  {
    AssetsManager am = AssetsManager.getInstance();
    LayoutManager lm = LayoutManager.getInstance();
    AdImageView wpTop = (AdImageView)mMainLayout.findViewById(VIEW_ID_WALLPAPER_TOP);
    ImageView wpBottom = (ImageView)mMainLayout.findViewById(VIEW_ID_WALLPAPER_BOTTOM);
    ImageView claimIndicator = (ImageView)mMainLayout.findViewById(VIEW_ID_FIRST_CLAIM_INDICATOR);

    if (wpTop == null) {
      RelativeLayout.LayoutParams wpTopParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_WALLPAPER_TOP_WIDTH),
          lm.getMetric(HOME_WALLPAPER_TOP_HEIGHT));
      wpTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

      wpTop = new AdImageView(getActivity(), lm.getMetric(HOME_WALLPAPER_TOP_WIDTH), lm.getMetric(HOME_WALLPAPER_TOP_HEIGHT));
      wpTop.setId(VIEW_ID_WALLPAPER_TOP);
      wpTop.setScaleType(ScaleType.FIT_START);
      wpTop.setLayoutParams(wpTopParams);
      mMainLayout.addView(wpTop);
    }

    if (wpBottom == null) {
      RelativeLayout.LayoutParams wpBottomParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_WALLPAPER_BOTTOM_WIDTH),
          lm.getMetric(HOME_WALLPAPER_BOTTOM_HEIGHT));
      wpBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

      wpBottom = new ImageView(getActivity());
      wpBottom.setId(VIEW_ID_WALLPAPER_BOTTOM);
      wpBottom.setScaleType(ScaleType.FIT_XY);
      wpBottom.setLayoutParams(wpBottomParams);
      mMainLayout.addView(wpBottom);
    }

    if (claimIndicator == null) {
      RelativeLayout.LayoutParams ciParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_CLAIM_INDICATOR_WIDTH),
          lm.getMetric(HOME_CLAIM_INDICATOR_HEIGHT));
      ciParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      ciParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      ciParams.topMargin = lm.getMetric(HOME_CLAIM_INDICATOR_TOP_MARGIN);
      ciParams.rightMargin = lm.getMetric(HOME_CLAIM_INDICATOR_RIGHT_MARGIN);

      claimIndicator = new ImageView(getActivity());
      claimIndicator.setId(VIEW_ID_FIRST_CLAIM_INDICATOR);
      claimIndicator.setScaleType(ScaleType.FIT_XY);
      claimIndicator.setBackgroundDrawable(am.getThemeDrawable("effect_arrow_right.png"));
      claimIndicator.setLayoutParams(ciParams);
      claimIndicator.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // A tap on the arrow starts the ad only while its animation is running.
          if (mShowFirstClaimAnimation && mDelegate != null) {
            mDelegate.onStartAd();
          }
        }
      });
      claimIndicator.setVisibility(View.GONE);
      mMainLayout.addView(claimIndicator);
    }

    // Set wallpaper
    switch (state) {
      // Only the top image changes between states; Normal also covers Unknown through default.
      case Welcome:
        wpTop.setImageDrawable(am.getThemeDrawable("welcome_main_top.jpg"));
        wpBottom.setImageDrawable(am.getThemeDrawable("main_down.jpg"));
        break;
      case Unclaimed:
        wpTop.setImageDrawable(am.getThemeDrawable("main_unclaimed_top.jpg"));
        wpBottom.setImageDrawable(am.getThemeDrawable("main_down.jpg"));
        break;
      case Normal:
      default:
        wpTop.setImageDrawable(am.getThemeDrawable("main_normal_top.jpg"));
        wpBottom.setImageDrawable(am.getThemeDrawable("main_down.jpg"));
        break;
    }
  }

  /**
   * Adds the store button to the bottom panel once. Its touch listener swaps the pressed and
   * normal images.
   */
  private void buildStoreButton(ViewGroup root) {

    final AssetsManager am = AssetsManager.getInstance();
    LayoutManager lm = LayoutManager.getInstance();
    ImageButton storeButton = (ImageButton) root.findViewById(VIEW_ID_STORE_BUTTON);
    if (storeButton == null) {
      RelativeLayout.LayoutParams storeParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_STORE_WIDTH), // Width
          lm.getMetric(HOME_STORE_HEIGHT)); // Height

      storeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      storeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      storeParams.leftMargin = lm.getMetric(HOME_STORE_LEFT_MARGIN);
      storeParams.bottomMargin = lm.getMetric(HOME_STORE_BOTTOM_MARGIN);

      storeButton = new ImageButton(getActivity());
      storeButton.setId(VIEW_ID_STORE_BUTTON);
      storeButton.setBackgroundColor(Color.TRANSPARENT);
      storeButton.setImageDrawable(am.getThemeDrawable("btn_gift_nm.png"));
      storeButton.setPadding(0, 0, 0, 0);
      storeButton.setScaleType(ScaleType.FIT_XY);
      storeButton.setLayoutParams(storeParams);
      storeButton.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_gift_at.png"));
          } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_gift_nm.png"));
          }
          // Returning false leaves the event unconsumed, so the click listener below still fires
          // after the image swap.
          return false;
        }
      });
      storeButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          AdHomeFragment.this.showStore();
        }
      });
      root.addView(storeButton);
    }
  }

  /**
   * Same pattern as the store button: pressed-image swap on touch, and a click opens the points
   * history.
   */
  private void buildMyPointsButton(ViewGroup root) {
    final AssetsManager am = AssetsManager.getInstance();
    LayoutManager lm = LayoutManager.getInstance();

    ImageButton mpButton = (ImageButton) root.findViewById(VIEW_ID_MYPOINTS_BUTTON);
    if (mpButton == null) {
      RelativeLayout.LayoutParams mpParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_MYPOINTS_WIDTH), // Width
          lm.getMetric(HOME_MYPOINTS_HEIGHT)); // Height

      mpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      mpParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      mpParams.leftMargin = lm.getMetric(HOME_MYPOINTS_LEFT_MARGIN);
      mpParams.bottomMargin = lm.getMetric(HOME_MYPOINTS_BOTTOM_MARGIN);

      mpButton = new ImageButton(getActivity());
      mpButton.setId(VIEW_ID_MYPOINTS_BUTTON);
      mpButton.setBackgroundColor(Color.TRANSPARENT);
      mpButton.setImageDrawable(am.getThemeDrawable("btn_mp_nm.png"));
      mpButton.setPadding(0, 0, 0, 0);
      mpButton.setScaleType(ScaleType.FIT_XY);
      mpButton.setLayoutParams(mpParams);
      mpButton.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_mp_at.png"));
          } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_mp_nm.png"));
          }
          return false;
        }
      });
      mpButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          AdHomeFragment.this.showMyPoints();
        }
      });
      root.addView(mpButton);
    }
  }

  /**
   * Same pattern, aligned to the panel's bottom-right corner; a click opens the about page.
   */
  private void buildAboutButton(ViewGroup root) {

    final AssetsManager am = AssetsManager.getInstance();
    LayoutManager lm = LayoutManager.getInstance();
    ImageButton aboutButton = (ImageButton) root.findViewById(VIEW_ID_ABOUT_BUTTON);
    if (aboutButton == null) {
      RelativeLayout.LayoutParams aboutParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_ABOUT_WIDTH), // Width
          lm.getMetric(HOME_ABOUT_HEIGHT)); // Height

      aboutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      aboutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

      aboutButton = new ImageButton(getActivity());
      aboutButton.setId(VIEW_ID_ABOUT_BUTTON);
      aboutButton.setBackgroundColor(Color.TRANSPARENT);
      aboutButton.setImageDrawable(am.getThemeDrawable("btn_ddad_com_nm.png"));
      aboutButton.setPadding(0, 0, 0, 0);
      aboutButton.setScaleType(ScaleType.FIT_XY);
      aboutButton.setLayoutParams(aboutParams);
      aboutButton.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_ddad_com_at.png"));
          } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_ddad_com_nm.png"));
          }
          return false;
        }
      });

      aboutButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          AdHomeFragment.this.showAbout();
        }
      });
      root.addView(aboutButton);
    }
  }

  /**
   * Builds the bottom panel with its three buttons once, then sets its background for the state.
   * Only an unclaimed list that reaches the bottom wallpaper area gets the mask image.
   */
  private void buildBottomPanel(HomeState state) {
    AssetsManager am = AssetsManager.getInstance();
    LayoutManager lm = LayoutManager.getInstance();
    DataManager dm = DataManager.getInstance();

    RelativeLayout bottomPanel = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_BOTTOM_PANEL);
    if (bottomPanel == null) {
      RelativeLayout.LayoutParams bottomPanelParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_WALLPAPER_BOTTOM_WIDTH),
          lm.getMetric(HOME_WALLPAPER_BOTTOM_HEIGHT));
      bottomPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

      bottomPanel = new RelativeLayout(getActivity());
      bottomPanel.setId(VIEW_ID_BOTTOM_PANEL);
      bottomPanel.setLayoutParams(bottomPanelParams);

      buildStoreButton(bottomPanel);
      buildMyPointsButton(bottomPanel);
      buildAboutButton(bottomPanel);

      RelativeLayout.LayoutParams floatingPanelParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_WELCOME_FLOATING_PANEL_WIDTH),
          lm.getMetric(HOME_WELCOME_FLOATING_PANEL_HEIGHT));
      floatingPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      floatingPanelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      floatingPanelParams.leftMargin = lm.getMetric(HOME_WELCOME_FLOATING_PANEL_LEFT_MARGIN);
      floatingPanelParams.bottomMargin = lm.getMetric(HOME_WELCOME_FLOATING_PANEL_BOTTOM_MARGIN);

      RelativeLayout.LayoutParams unclaimAnimParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_UNCLAIMED_ANIMATION_WIDTH),
          lm.getMetric(HOME_UNCLAIMED_ANIMATION_HEIGHT));
      unclaimAnimParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      unclaimAnimParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      unclaimAnimParams.leftMargin = lm.getMetric(HOME_STORE_LEFT_MARGIN);
      unclaimAnimParams.bottomMargin = lm.getMetric(HOME_UNCLAIMED_ANIMATION_BOTTOM_MARGIN);

      // With clipping off, the buttons may draw past the panel's bounds and padding.
      bottomPanel.setClipChildren(false);
      bottomPanel.setClipToPadding(false);
      mMainLayout.addView(bottomPanel);
    }

    if (state == HomeState.Unclaimed) {
      int top = lm.getMetric(HOME_UNCLAIMED_LIST_TOP_MARGIN);
      int itemHeight = lm.getMetric(HOME_UNCLAIMED_ITEM_HEIGHT);
      int itemMargin = lm.getMetric(HOME_UNCLAIMED_LIST_MARGIN);
      // maskTop is where the bottom wallpaper starts, measured from the top of the body.
      int maskTop = lm.getMetric(BODY_HEIGHT) - lm.getMetric(HOME_WALLPAPER_BOTTOM_HEIGHT);

      int uc = dm.getUnclaimCount();

      // For example, with itemHeight 100, uc 3, top 50 and itemMargin 10, the left side is 300 +
      // 50 + 7 = 357, and the mask is used only when maskTop is below that.
      if ((itemHeight * uc + top + (itemMargin - uc)) > maskTop) {
        bottomPanel.setBackgroundDrawable(am.getThemeDrawable("unclaimed_layer_mask.png"));
      } else {
        bottomPanel.setBackgroundColor(Color.TRANSPARENT);
      }
    } else {
      bottomPanel.setBackgroundColor(Color.TRANSPARENT);
    }
  }

  /**
   * Builds the welcome overlay once: a tappable banner that starts the ad, a swipe highlight, and
   * the reward points drawn as digit images after a plus sign.
   */
  private void buildWelcomeView() {
    AssetsManager am = AssetsManager.getInstance();
    LayoutManager lm = LayoutManager.getInstance();
    RelativeLayout welcomeLayout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_WELCOME_LAYOUT);
    if (welcomeLayout == null) {
      RelativeLayout.LayoutParams welcomeLayoutParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_WELCOME_WIDTH),
          lm.getMetric(HOME_WELCOME_HEIGHT));
      welcomeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      welcomeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      welcomeLayoutParams.topMargin = lm.getMetric(HOME_WELCOME_TOP_MARGIN);

      welcomeLayout = new RelativeLayout(getActivity());
      welcomeLayout.setId(VIEW_ID_WELCOME_LAYOUT);
      welcomeLayout.setBackgroundColor(Color.TRANSPARENT);
      welcomeLayout.setLayoutParams(welcomeLayoutParams);
      welcomeLayout.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mDelegate != null) {
            UITracker.getInstance().trackAction("START_AD");
            mDelegate.onStartAd();
          }
        }
      });

      // The overlay starts transparent and GONE, so showView can fade it in.
      ViewHelper.setAlpha(welcomeLayout, 0f);
      welcomeLayout.setVisibility(View.GONE);

      RelativeLayout.LayoutParams welcomeParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_WELCOME_WIDTH), // Width
          lm.getMetric(HOME_WELCOME_HEIGHT)); // Height
      welcomeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      ImageView welcomeView = new ImageView(getActivity());

      welcomeView.setImageDrawable(am.getThemeDrawable("btn_wellcome.jpg"));
      welcomeView.setPadding(0, 0, 0, 0);
      welcomeView.setScaleType(ScaleType.FIT_XY);
      welcomeView.setLayoutParams(welcomeParams);

      String localIsFirstADStr = FileManager.getInstance().getData(
          FileManager.getInstance().getFirstAdAbsPath());

      // 20 is used when the first-ad file is empty or its JSON has no valid "rewardPoints". A
      // parse error keeps the default.
      int FIRST_AD_REWARD_POINTS = 20;
      if (!StringTool.isNullEmpty(localIsFirstADStr)) {
        try {
          JSONObject localIsFirstADObj = new JSONObject(localIsFirstADStr);
          FIRST_AD_REWARD_POINTS = localIsFirstADObj.getInt("rewardPoints");
        } catch (JSONException e) {
          L.e("err ", e, e.toString());
        }
      }

      Drawable numA = null;
      Drawable numB = null;

      String pointsText = FIRST_AD_REWARD_POINTS + "";
      int rightMargin = 0;
      // Two digits become two images: 25 gives nb_2.png as numA and nb_5.png as numB. One digit
      // uses numB only. Any other length leaves both null and the right margin at 0.
      if (pointsText.length() == 2) {
        numA = am.getThemeDrawable("nb_" + pointsText.substring(0, 1) + ".png");
        numB = am.getThemeDrawable("nb_" + pointsText.substring(1, 2) + ".png");

        rightMargin = lm.getMetric(HOME_WELCOME_INT_RIGHT_MARGIN_TWICE);
      }
      else if (pointsText.length() == 1) {
        numB = am.getThemeDrawable("nb_" + pointsText + ".png");

        rightMargin = lm.getMetric(HOME_WELCOME_INT_RIGHT_MARGIN_SINGLE);
      }

      Drawable add = AssetsManager.getInstance().getThemeDrawable("nb_plus.png");

      RelativeLayout.LayoutParams numBimgParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_WELCOME_INT_WIDTH),
          lm.getMetric(HOME_WELCOME_INT_HEIGHT));
      numBimgParams.topMargin = lm.getMetric(HOME_WELCOME_INT_TOP_MARGIN);
      numBimgParams.rightMargin = rightMargin;
      // Images are chained right to left: numB against the right edge, numA left of numB, and the
      // plus left of whichever digit is leftmost.
      numBimgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      ImageView numBimg = new ImageView(getActivity());
      numBimg.setId(VIEW_ID_WELCOME_NUMB);
      numBimg.setImageDrawable(numB);
      numBimg.setPadding(0, 0, 0, 0);
      numBimg.setScaleType(ScaleType.FIT_XY);
      numBimg.setLayoutParams(numBimgParams);

      ImageView numAimg = null;
      if (numA != null) {
        RelativeLayout.LayoutParams numAimgParams = new RelativeLayout.LayoutParams(
            lm.getMetric(HOME_WELCOME_INT_WIDTH),
            lm.getMetric(HOME_WELCOME_INT_HEIGHT));
        numAimgParams.topMargin = lm.getMetric(HOME_WELCOME_INT_TOP_MARGIN);
        numAimgParams.rightMargin = lm.getMetric(HOME_WELCOME_INT_INNER_MARGIN);
        numAimgParams.addRule(RelativeLayout.LEFT_OF, VIEW_ID_WELCOME_NUMB);
        numAimg = new ImageView(getActivity());
        numAimg.setId(VIEW_ID_WELCOME_NUMA);
        numAimg.setImageDrawable(numA);
        numAimg.setPadding(0, 0, 0, 0);
        numAimg.setScaleType(ScaleType.FIT_XY);
        numAimg.setLayoutParams(numAimgParams);
      }

      ImageView addImg = new ImageView(getActivity());

      RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_WELCOME_INT_WIDTH),
          lm.getMetric(HOME_WELCOME_INT_HEIGHT));
      addParams.topMargin = lm.getMetric(HOME_WELCOME_INT_TOP_MARGIN);
      addParams.rightMargin = lm.getMetric(HOME_WELCOME_INT_INNER_MARGIN);

      if (numA != null) {
        addParams.addRule(RelativeLayout.LEFT_OF, VIEW_ID_WELCOME_NUMA);
      }
      else {
        addParams.addRule(RelativeLayout.LEFT_OF, VIEW_ID_WELCOME_NUMB);
      }
      addImg.setId(VIEW_ID_WELCOME_PLUS);
      addImg.setImageDrawable(add);
      addImg.setPadding(0, 0, 0, 0);
      addImg.setScaleType(ScaleType.FIT_XY);
      addImg.setLayoutParams(addParams);

      RelativeLayout.LayoutParams swipeParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_SWIPE_WIDTH),
          lm.getMetric(HOME_SWIPE_HEIGHT));
      swipeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      swipeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      swipeParams.leftMargin = lm.getMetric(HOME_SWIPE_LEFT_MARGIN);
      swipeParams.topMargin = lm.getMetric(HOME_SWIPE_TOP_MARGIN);
      mSwipeView = new ImageView(getActivity());
      mSwipeView.setImageDrawable(am.getThemeDrawable("swipe_left_effect.png"));
      mSwipeView.setScaleType(ScaleType.FIT_XY);
      mSwipeView.setLayoutParams(swipeParams);

      // A horizontal and vertical gradient across the swipe view's size. Its five colors sit at 0,
      // 0.3, 0.5, 0.7 and 1.0, and CLAMP holds the edge colors past the ends while mSwipeAnim
      // shifts it.
      mLinearGradient = new LinearGradient(0.0f, 0.0f,
          lm.getMetric(HOME_SWIPE_WIDTH),
          lm.getMetric(HOME_SWIPE_HEIGHT),
          new int[] { 0xFF46C9F5, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF46C9F5 },
          new float[] { 0.0f, 0.3f, 0.5f, 0.7f, 1.0f },
          TileMode.CLAMP);

      // The factory returns the shared mLinearGradient instead of a new shader, so the matrix
      // changes from mSwipeAnim reach the drawn background.
      ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
        public Shader resize(int width, int height) {
          return mLinearGradient;
        }
      };
      PaintDrawable paint = new PaintDrawable();
      paint.setShape(new RectShape());
      paint.setShaderFactory(shaderFactory);
      mSwipeView.setBackgroundDrawable(paint);

      welcomeLayout.addView(welcomeView);
      welcomeLayout.addView(mSwipeView);
      welcomeLayout.addView(numBimg);
      if (numA != null) {
        welcomeLayout.addView(numAimg);
      }
      welcomeLayout.addView(addImg);

      mMainLayout.addView(welcomeLayout);
    }
  }

  /**
   * Builds the unclaimed overlay once: an info line with count, points and expiry text, a claim
   * button with its points label, and the list of unclaimed items. All of it starts hidden and
   * transparent.
   */
  private void buildUnclaimedView() {
    final AssetsManager am = AssetsManager.getInstance();
    LayoutManager lm = LayoutManager.getInstance();
    DataManager dm = DataManager.getInstance();
    RelativeLayout unclaimLayout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_UNCLAIME_LAYOUT);

    if (unclaimLayout == null) {

      RelativeLayout.LayoutParams unclaimParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.FILL_PARENT,
          RelativeLayout.LayoutParams.FILL_PARENT);

      unclaimLayout = new RelativeLayout(getActivity());
      unclaimLayout.setId(VIEW_ID_UNCLAIME_LAYOUT);
      unclaimLayout.setLayoutParams(unclaimParams);

      mUnclaimInfo = new TextView(getActivity());
      mUnclaimInfo.setId(VIEW_ID_CLAIM_INFO);

      mUnclaimInfo.setTextColor(0xFFFFFFFF);
      mUnclaimInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          (lm.getMetric(HOME_UNCLAIMED_INFO_TEXT_SIZE)));

      // The expiry text is appended to the format string itself, so a % inside it would be read as
      // a format sign.
      String expiredStr = dm.getLastUnclaimedRecordExpiredDayString();
      mUnclaimInfo.setText(String.format("您尚有 %d 筆未領取，共 %d 點" + expiredStr,
          dm.getUnclaimCount(), dm.getUnclaimPoints()));

      RelativeLayout.LayoutParams ucInfoParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      ucInfoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      ucInfoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      ucInfoParams.leftMargin = lm.getMetric(HOME_UNCLAIMED_INFO_LEFT_MARGIN);
      ucInfoParams.topMargin = lm.getMetric(HOME_UNCLAIMED_INFO_TOP_MARGIN);
      mUnclaimInfo.setLayoutParams(ucInfoParams);

      claimLayout = new RelativeLayout(getActivity());
      claimLayout.setBackgroundColor(Color.TRANSPARENT);
      claimLayout.setId(VIEW_ID_CLAIME_LAYOUT);

      RelativeLayout.LayoutParams claimLayoutParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_CLAIM_LAYOUT_WIDTH),
          lm.getMetric(HOME_CLAIM_LAYOUT_HEIGHT));
      claimLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      claimLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      claimLayoutParams.topMargin = lm.getMetric(HOME_CLAIM_LAYOUT_TOP_MARGIN);
      claimLayout.setLayoutParams(claimLayoutParams);

      ImageButton claimButton = new ImageButton(getActivity());
      claimButton.setBackgroundColor(Color.TRANSPARENT);
      claimButton.setImageDrawable(am.getThemeDrawable("btn_claimed_nm.png"));
      claimButton.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_claimed_at.png"));
          } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ((ImageButton) v).setImageDrawable(am.getThemeDrawable("btn_claimed_nm.png"));
          }
          return false;
        }
      });
      // The claim result comes back through onClaimSuccess or onClaimFailed on the page listener.
      claimButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          UITracker.getInstance().trackAction("CLAIM");
          I2WUserDataManager.getInstance().claim();
        }
      });

      RelativeLayout.LayoutParams cbParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.FILL_PARENT,
          RelativeLayout.LayoutParams.FILL_PARENT);

      claimButton.setPadding(0, 0, 0, 0);
      claimButton.setScaleType(ScaleType.FIT_XY);
      claimButton.setLayoutParams(cbParams);

      mUnclaimButton = new TextView(getActivity());
      mUnclaimButton.setId(VIEW_ID_CLAIM_BUTTON);
      mUnclaimButton.setTextColor(0xFF179DEB);
      mUnclaimButton.setBackgroundColor(Color.TRANSPARENT);
      mUnclaimButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          (lm.getMetric(HOME_CLAIM_INFO_TEXT_SIZE)));
      mUnclaimButton.setSingleLine();
      mUnclaimButton.setText(String.format("領取 %d 點", dm.getUnclaimPoints()));
      RelativeLayout.LayoutParams cpParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      cpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      mUnclaimButton.setLayoutParams(cpParams);
      claimLayout.addView(claimButton);
      claimLayout.addView(mUnclaimButton);

      RelativeLayout unclaimedLayout = new RelativeLayout(getActivity());
      unclaimedLayout.setBackgroundColor(Color.TRANSPARENT);
      RelativeLayout.LayoutParams unclaimedLayoutParams = new RelativeLayout.LayoutParams(
          lm.getMetric(HOME_UNCLAIMED_LIST_WIDTH),
          lm.getMetric(HOME_UNCLAIMED_LIST_HEIGHT));
      unclaimedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      unclaimedLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      unclaimedLayoutParams.topMargin = lm.getMetric(HOME_UNCLAIMED_LIST_TOP_MARGIN);
      unclaimedLayout.setLayoutParams(unclaimedLayoutParams);

      // The adapter is kept across rebuilds, while the ListView is new each time.
      if (mUnclaimsAdapter == null) {
        mUnclaimsAdapter = new UnclaimedListAdapter(getActivity());
      }
      mUnclaimedList = new ListView(getActivity());
      mUnclaimedList.setBackgroundColor(Color.TRANSPARENT);
      mUnclaimedList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
      mUnclaimedList.setPadding(lm.getMetric(HOME_UNCLAIMED_LIST_SIDE_PADDING), 0, lm
          .getMetric(HOME_UNCLAIMED_LIST_SIDE_PADDING), 0);
      // A transparent divider, so the divider height only adds spacing between rows.
      mUnclaimedList.setDivider(getResources().getDrawable(android.R.color.transparent));

      mUnclaimedList.setDividerHeight(lm.getMetric(HOME_UNCLAIMED_LIST_MARGIN));

      mUnclaimedList.setAdapter(mUnclaimsAdapter);
      RelativeLayout.LayoutParams unclaimedListParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.FILL_PARENT,
          RelativeLayout.LayoutParams.FILL_PARENT);
      unclaimedListParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      mUnclaimedList.setLayoutParams(unclaimedListParams);
      unclaimedLayout.addView(mUnclaimedList);

      unclaimLayout.addView(mUnclaimInfo);
      unclaimLayout.addView(claimLayout);
      unclaimLayout.addView(unclaimedLayout);

      // The overlay starts transparent and GONE, like the welcome overlay, and showUnclaimLayout
      // fades it in.
      ViewHelper.setAlpha(unclaimLayout, 0f);
      unclaimLayout.setVisibility(View.GONE);
      mMainLayout.addView(unclaimLayout);
    }
  }

  /**
   * Show Store Page
   */
  private void showStore() {
    // Opens the store page, adding it only when it is not already attached.
    showStoreImpl();
  }

  private void showStoreImpl() {
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_STORE_LAYOUT);
    if (layout == null) {
      layout = CategoryPage.build(getActivity(), new CategoryPage.EventDelegate() {
        @Override
        public void onItemSelected(CategoryRecord cr) {
          // Category id 1 opens the music category page; every other id opens a product list.
          if (cr.getCategoryID() == 1) {
            showMusicCategory(cr);
          } else {
            showProductList(cr);
          }
        }

        @Override
        public void onBack() {
          hideStore(true);
        }

        @Override
        public void onError() {
          showServerOrNetworkErrorDialog();
        }
      });
      layout.setId(VIEW_ID_STORE_LAYOUT);
      UITracker.getInstance().trackAction("STORE");

      mMainLayout.addView(layout);
    }
    // Set even when the page already existed, so back handling matches what is on screen.
    mViewState = ViewState.Category;
  }

  /**
   * Runs after a top-level page closes. With unclaimed items it switches to the Unclaimed overlay
   * and refreshes the adapter, both texts and the list rows. With none it changes nothing.
   */
  private void checkUnclaim() {
    DataManager dm = DataManager.getInstance();
    if (getActivity() != null && dm.hasUnclaims()) {
      changeView(HomeState.Unclaimed, true);

      if (mUnclaimsAdapter != null) {
        mUnclaimsAdapter.notifyDataSetChanged();
      }
      if (mUnclaimInfo != null) {
        String expiredStr = dm.getLastUnclaimedRecordExpiredDayString();
        mUnclaimInfo.setText(String
            .format("您尚有 %d 筆未領取，共 %d 點" + expiredStr, dm.getUnclaimCount(), dm.getUnclaimPoints()));
      }
      if (mUnclaimButton != null) {
        mUnclaimButton.setText(String.format("領取 %d 點", dm.getUnclaimPoints()));
      }
      if (mUnclaimedList != null) {
        mUnclaimedList.invalidateViews();
      }
    }
  }

  /**
   * Hide Store Page
   * 
   * @param withAnimation
   *          Show animation or not
   */
  private void hideStore(boolean withAnimation) {
    // Animated closes slide the page down and remove it when the slide ends; the no-animation
    // path, used by onShowUnclaim, removes it at once. The state returns to Home either way.
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_STORE_LAYOUT);
    if (layout != null) {
      if (withAnimation) {
        dismissPage(layout, false);
      }
      else {
        mMainLayout.removeView(layout);
      }
    }
    mViewState = ViewState.Home;

    checkUnclaim();
  }

  /**
   * Show MyPoints Page
   */
  private void showMyPointsImpl(final List<PointsRecord> pointsRecords) {
    // Builds the points page from the loaded records, or keeps the attached one, which then keeps
    // its old records.
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_MYPOINTS_LAYOUT);
    if (layout == null) {
      layout = MyPointsPage.build(getActivity(), new MyPointsPage.EventDelegate() {
        @Override
        public void onBack() {
          hideMyPoints(true);
        }
      }, pointsRecords);
      layout.setId(VIEW_ID_MYPOINTS_LAYOUT);
      UITracker.getInstance().trackAction("MYPOINTS");

      mMainLayout.addView(layout);
    }
    mViewState = ViewState.MyPoints;
  }

  /**
   * Shows progress, loads the history, then builds the page on the UI thread. Progress ends in
   * both the loaded and the error callback.
   */
  private void showMyPoints() {
    mDelegate.onStartProgress();
    CMSManager.getInstance().fetchPointsHistory(new CMSManager.OnPointsHistoryLoadedListener() {
      @Override
      public void onLoaded(final List<PointsRecord> pointsRecords) {
        // A fragment detached before the load finishes skips the page, and in that case
        // onEndProgress is not called.
        if (AdHomeFragment.this.getActivity() != null) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showMyPointsImpl(pointsRecords);
              mDelegate.onEndProgress();
            }
          });
        }
      }

      @Override
      public void onError() {
        // The error dialog is posted through handler, so it is built on that handler's thread
        // whatever thread calls back.
        showServerOrNetworkErrorDialog();
        mDelegate.onEndProgress();
      }
    });
  }

  /**
   * Hide MyPoints Page
   * 
   * @param withAnimation
   *          Show animation or not
   */
  private void hideMyPoints(boolean withAnimation) {
    // Top-level page: it slides down, returns to Home and rechecks the unclaimed items.
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_MYPOINTS_LAYOUT);
    if (layout != null) {
      if (withAnimation) {
        dismissPage(layout, false);
      }
      else {
        mMainLayout.removeView(layout);
      }
    }
    mViewState = ViewState.Home;

    checkUnclaim();
  }

  /**
   * Show About Page
   */
  private void showAbout() {
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_ABOUT_LAYOUT);
    if (layout == null) {
      layout = AboutPage.build(getActivity(), new AboutPage.EventDelegate() {
        @Override
        public void onBack() {
          hideAbout(true);
        }

        @Override
        public void onItemSelected(AboutCategoryRecord acr) {
          // Categories of type "simple" open the simple page and all others the item list. A null
          // type would throw here.
          if (acr.getType().equals("simple")) {
            showAboutSimple(acr);
          } else {
            showAboutItem(acr);
          }
        }

        @Override
        public void onError() {
          showServerOrNetworkErrorDialog();
        }
      });
      layout.setId(VIEW_ID_ABOUT_LAYOUT);
      UITracker.getInstance().trackAction("ABOUT");

      mMainLayout.addView(layout);
    }

    mViewState = ViewState.About;
  }

  /**
   * Hide About Page
   * 
   * @param withAnimation
   *          Show animation or not
   */
  private void hideAbout(boolean withAnimation) {
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_ABOUT_LAYOUT);
    if (layout != null) {
      if (withAnimation) {
        dismissPage(layout, false);
      }
      else {
        mMainLayout.removeView(layout);
      }
    }
    mViewState = ViewState.Home;
    checkUnclaim();
  }

  /**
   * Show AboutItem Page
   */
  private void showAboutItem(AboutCategoryRecord acr) {
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_ABOUT_ITEM_LAYOUT);
    if (layout == null) {
      layout = AboutItemPage.build(getActivity(), acr, new AboutItemPage.EventDelegate() {
        @Override
        public void onBack() {
          hideAboutItem(true);
        }

        @Override
        public void onItemSelected(AboutItemRecord air) {
        }

        @Override
        public void onError() {
          showServerOrNetworkErrorDialog();
        }
      });
      layout.setId(VIEW_ID_ABOUT_ITEM_LAYOUT);

      mMainLayout.addView(layout);
    }

    mViewState = ViewState.AboutItem;
  }

  /**
   * Hide AboutItem Page
   * 
   * @param withAnimation
   *          Show animation or not
   */
  private void hideAboutItem(boolean withAnimation) {
    // A nested page slides right (horizontal) and returns to About. No unclaimed check runs,
    // because Home is not on top yet.
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_ABOUT_ITEM_LAYOUT);
    if (layout != null) {
      if (withAnimation) {
        dismissPage(layout, true);
      }
      else {
        mMainLayout.removeView(layout);
      }
    }
    mViewState = ViewState.About;
  }

  /**
   * Show AboutSimple Page
   */
  private void showAboutSimple(AboutCategoryRecord acr) {
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_ABOUT_SIMPLE_LAYOUT);
    if (layout == null) {
      layout = AboutSimplePage.build(getActivity(), acr, new AboutSimplePage.EventDelegate() {
        @Override
        public void onBack() {
          hideAboutSimple(true);
        }
      });
      layout.setId(VIEW_ID_ABOUT_SIMPLE_LAYOUT);

      mMainLayout.addView(layout);
    }

    mViewState = ViewState.AboutSimple;
  }

  /**
   * Hide AboutSimple Page
   * 
   * @param withAnimation
   *          Show animation or not
   */
  private void hideAboutSimple(boolean withAnimation) {
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_ABOUT_SIMPLE_LAYOUT);
    if (layout != null) {
      if (withAnimation) {
        dismissPage(layout, true);
      }
      else {
        mMainLayout.removeView(layout);
      }
    }
    mViewState = ViewState.About;
  }

  /**
   * Show product list
   */
  private void showProductList(CategoryRecord cr) {
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_PRODUCT_LIST_LAYOUT);
    if (layout == null) {
      layout = ProductPage.build(getActivity(), cr, new ProductPage.EventDelegate() {
        @Override
        public void onBack() {
          hideProductList(true);
        }

        @Override
        public void onItemSelected(ProductRecord pr) {
          showProductDetail(pr);
        }

        @Override
        public void onError() {
          showServerOrNetworkErrorDialog();
        }
      });
      layout.setId(VIEW_ID_PRODUCT_LIST_LAYOUT);

      mMainLayout.addView(layout);
    } else {
      // A repeat selection while the list is still attached keeps the old page, even for a
      // different category record.
      if (I2WConfig.DEBUG_MODE) {
        L.e("[AdHomeFragment] product list page has already exist");
      }
    }
    mViewState = ViewState.ProductList;
  }

  /**
   * Hide product list
   * 
   * @param withAnimation
   *          Show animation or not
   */
  private void hideProductList(boolean withAnimation) {
    // Slides right and returns to Category.
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_PRODUCT_LIST_LAYOUT);
    if (layout != null) {
      if (withAnimation) {
        dismissPage(layout, true);
      }
      else {
        mMainLayout.removeView(layout);
      }
    }
    mViewState = ViewState.Category;
  }

  private void showMusicCategory(CategoryRecord cr) {
    RelativeLayout plLayout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_MUSIC_CATEGORY_LAYOUT);
    if (plLayout == null) {
      plLayout = MusicCategoryPage.build(getActivity(), cr, new MusicCategoryPage.EventDelegate() {
        @Override
        public void onItemSelected(MusicCategoryRecord mcr) {
          showRingtonePage(mcr);
        }

        @Override
        public void onBack() {
          hideMusicCategory(true);
        }

        @Override
        public void onError() {
          showServerOrNetworkErrorDialog();
        }
      });
      plLayout.setId(VIEW_ID_MUSIC_CATEGORY_LAYOUT);

      mMainLayout.addView(plLayout);
    }
    else {
      if (I2WConfig.DEBUG_MODE) {
        L.e("[AdHomeFragment] music category page has already exist");
      }
    }

    mViewState = ViewState.MusicCategory;
  }

  private void hideMusicCategory(boolean withAnimation) {
    if (I2WConfig.DEBUG_MODE) {
      L.e("[AdHomeFragment] hide music category page");
    }
    // Slides right and returns to Category.
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_MUSIC_CATEGORY_LAYOUT);
    if (layout != null) {
      if (withAnimation) {
        dismissPage(layout, true);
      }
      else {
        mMainLayout.removeView(layout);
      }
    }
    mViewState = ViewState.Category;
  }

  private void showRingtonePage(MusicCategoryRecord mcr) {
    RelativeLayout plLayout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_RINGTONE_LIST_LAYOUT);
    if (plLayout == null) {

      plLayout = RingtonePage.build(getActivity(), mcr, new RingtonePage.EventDelegate() {
        @Override
        public void onItemSelected(RingtoneRecord rr) {
          showRingtoneDetailPage(rr);
        }

        @Override
        public void onBack() {
          hideRingtonePage(true);
        }

        @Override
        public void onError() {
          showServerOrNetworkErrorDialog();
        }
      });
      plLayout.setId(VIEW_ID_RINGTONE_LIST_LAYOUT);

      mMainLayout.addView(plLayout);
    }
    else {
      if (I2WConfig.DEBUG_MODE) {
        L.e("[AdHomeFragment] ringtone page has already exist");
      }
    }

    mViewState = ViewState.Ringtone;
  }

  private void hideRingtonePage(boolean withAnimation) {
    if (I2WConfig.DEBUG_MODE) {
      L.e("[AdHomeFragment] hide ringtone page");
    }
    // Slides right and returns to MusicCategory.
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_RINGTONE_LIST_LAYOUT);
    if (layout != null) {
      if (withAnimation) {
        dismissPage(layout, true);
      }
      else {
        mMainLayout.removeView(layout);
      }
    }

    mViewState = ViewState.MusicCategory;
  }

  /**
   * Called while a download runs, so the pager cannot move away during it; enableViewPager
   * restores it when the task ends.
   */
  private void disableViewPager() {
    if (mDelegate != null) {
      mDelegate.onDisableViewPager();
    }
  }

  private void enableViewPager() {
    if (mDelegate != null) {
      mDelegate.onEnableViewPager();
    }
  }

  /**
   * Records the ringtone for later resume or cancel and starts a new task. A paused or interrupted
   * download resumes from its partial file.
   */
  private synchronized void startDownloadRingtone(RingtoneRecord rr) {

    mCurrentRingtoneRecord = rr;
    new DownloadTask().execute(rr);

  }

  /**
   * Downloads a ringtone on a background thread. It resumes from a partial file, reports progress
   * to the shared dialog, registers the finished file with the media store, and then redeems it.
   * The outcome goes through mDownloadState, not through the Boolean result.
   */
  private class DownloadTask extends AsyncTask<RingtoneRecord, Float, Boolean> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // On the UI thread before the download: show the progress dialog and lock the pager.
      showDownloadingDialog();
      disableViewPager();
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);

      L.e("onPoseExecute - Download state = %s", mDownloadState);
      // The state set by doInBackground, or by pause and interrupt, picks the dialog to show. Any
      // other state shows none.
      if (mDownloadState == DownloadState.PAUSED) {
        showDownloadPausedDialog();
      } else if (mDownloadState == DownloadState.INTERRUPTED) {
        showDownloadInterruptedDialog();
      } else if (mDownloadState == DownloadState.FAILED) {
        showDownloadFailedDialog();
      } else if (mDownloadState == DownloadState.SUCCESS) {
        showDownloadSuccessDialog();
      }

      enableViewPager();
    }

    @Override
    protected void onProgressUpdate(Float... progress) {
      super.onProgressUpdate(progress);

      // Runs on the UI thread for each publishProgress value.
      mDialog.updateProgress(progress[0]);
    }

    @Override
    protected Boolean doInBackground(RingtoneRecord... params) {

      // Setting DOWNLOADING here is what lets pauseDownload or interruptDownload stop the loop
      // later.
      mDownloadState = DownloadState.DOWNLOADING;

      // Download ringtone
      try {
        RingtoneRecord rr = params[0];

        // Initialize output file and skip position
        String extRoot = Environment.getExternalStorageDirectory().getPath();
        String RT_FILE_PATH = extRoot + "/media/audio/ringtones/" + rr.getName() + ".mp3";
        // Data goes to a file with the "!part" suffix, which is renamed to the final .mp3 only
        // after a complete download, so a leftover partial file marks a resumable download.
        String RT_PARTIAL_FILE_PATH = RT_FILE_PATH + "!part";

        // Create dir for output
        File outDir = new File(extRoot + "/media/audio/ringtones/");
        // The ringtone name comes from the record and becomes part of a path, so a name that
        // resolves outside the ringtones directory fails with an IOException before anything is
        // created.
        if (!isInsideDir(outDir, new File(RT_FILE_PATH))) {
          throw new IOException("Invalid ringtone name: " + rr.getName());
        }
        outDir.mkdirs();

        int bytesWritten = 0;
        File rtFile = new File(RT_PARTIAL_FILE_PATH);
        // An existing partial file sets the resume offset. Its length is cast to int, which limits
        // offsets to int range.
        if (new File(RT_PARTIAL_FILE_PATH).exists()) {
          bytesWritten = (int) rtFile.length();
        }

        // Initialize remote stream
        URL url = new URL(rr.getMP3());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        // Asks the server for bytes from the offset on. For a 40000-byte partial file the header
        // is "bytes=40000-".
        connection.setRequestProperty("Range", String.format("bytes=%d-", bytesWritten));

        // Initialize reader and writer
        InputStream input = new BufferedInputStream(connection.getInputStream());
        // Appends to the partial file when resuming and overwrites it when starting at 0.
        OutputStream output = new FileOutputStream(RT_PARTIAL_FILE_PATH, bytesWritten > 0);
        // The content length counts only the remaining bytes, so the offset is added back to get
        // the full size for progress.
        int totalSize = bytesWritten + connection.getContentLength();

        // Start downloading
        publishProgress(bytesWritten / (float) totalSize);
        byte data[] = new byte[1024];
        int count;
        // The state is tested before each read, so a pause or interrupt takes effect after the
        // current 1 KB chunk. The stream is then closed with the partial file kept for resume.
        while (mDownloadState == DownloadState.DOWNLOADING && (count = input.read(data)) != -1) {
          bytesWritten += count;
          mDownloadProgress = (float) bytesWritten / (float) totalSize;
          publishProgress(mDownloadProgress);
          L.e("Update progress = %f", mDownloadProgress);
          output.write(data, 0, count);
        }

        // Finish streaming
        output.flush();
        output.close();
        input.close();

        L.e("__Exit download loop : state = %s", mDownloadState);
        L.e("__Exit download loop : bytes = %d, total = %d", bytesWritten, totalSize);

        if (mDownloadState == DownloadState.DOWNLOADING) {
          // A loop that ended on its own with a byte count different from the expected total
          // counts as failed. For example, 90000 bytes against 100000 expected is FAILED.
          if (bytesWritten != totalSize) {
            mDownloadState = DownloadState.FAILED;
          } else {
            File completedRtFile = new File(RT_FILE_PATH);

            // The rename happens before the media store row is written, so the row's path and size
            // describe the finished .mp3.
            rtFile.renameTo(completedRtFile);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, completedRtFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, rr.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, completedRtFile.length());
            values.put(MediaStore.Audio.Media.ARTIST, rr.getAuthor());
            // The row marks the file as a ringtone only, not as a notification, alarm or music
            // track.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            ContentResolver mCr = AdHomeFragment.this.getActivity().getContentResolver();
            // The content URI is chosen from the partial file's path. It sits in the same
            // directory as the final file.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(rtFile.getAbsolutePath());
            mCr.insert(uri, values);

            L.e("[AdHomeFragment] start redeem ringtone[%d]", rr.getRTID());
            // The download counts as a success only if the redeem call also succeeds; otherwise it
            // is FAILED even though the file is already registered.
            if (I2WUserDataManager.getInstance().redeem(rr)) {
              mDownloadState = DownloadState.SUCCESS;
            } else {
              mDownloadState = DownloadState.FAILED;
            }
          }
        }
      } catch (Exception e) {
        L.d("Catch exception while downloading ringtone: %s", e.toString());
        // Any exception during the download or registration, including the path check above, ends
        // as FAILED.
        mDownloadState = DownloadState.FAILED;
      }

      // Always true; onPostExecute reads mDownloadState instead.
      return true;
    }

  }

  /**
   * Takes effect only while downloading. The loop then exits and onPostExecute shows the paused
   * dialog.
   */
  private synchronized void pauseDownload() {
    if (mDownloadState == DownloadState.DOWNLOADING) {
      mDownloadState = DownloadState.PAUSED;
    }
  }

  /**
   * Like pauseDownload but leads to the interrupted dialog. It is called when the activity pauses
   * or stops during a download.
   */
  private synchronized void interruptDownload() {
    if (mDownloadState == DownloadState.DOWNLOADING) {
      mDownloadState = DownloadState.INTERRUPTED;
    }
  }

  /**
   * Deletes the finished .mp3 of the current ringtone if it exists and lies inside the ringtones
   * directory.
   */
  private synchronized void cancelDownload() {
    String extRoot = Environment.getExternalStorageDirectory().getPath();
    String RT_FILE_PATH = extRoot + "/media/audio/ringtones/" + mCurrentRingtoneRecord.getName()
        + ".mp3";
    File rtFile = new File(RT_FILE_PATH);
    if (rtFile.exists() && isInsideDir(new File(extRoot + "/media/audio/ringtones/"), rtFile)) {
      rtFile.delete();
    }
  }

  /**
   * True only if the file's canonical path starts with the directory's canonical path plus a
   * separator. A name "../x" resolves outside and gives false, and a sibling "ringtones2" fails
   * because of the separator. Resolution errors return false.
   */
  private static boolean isInsideDir(File dir, File file) {
    try {
      String base = dir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * The detail page is a shared single instance. Its layout is attached once, and the record and
   * delegate are set only at that time; a repeat call while it is attached keeps the old ringtone.
   */
  private synchronized void showRingtoneDetailPage(RingtoneRecord rr) {
    RelativeLayout plLayout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_RINGTONE_DETAIL_LAYOUT);
    if (plLayout == null) {

      plLayout = RingtoneDetailPage.getInstance(getActivity()).getLayout();
      RingtoneDetailPage.getInstance(getActivity()).setRingtone(rr);
      RingtoneDetailPage.getInstance(getActivity()).setDelegate(new RingtoneDetailPage.EventDelegate() {
        @Override
        public void onBack() {
          hideRingtoneDetailPage(true);
        }

        @Override
        public void onRedeem(RingtoneRecord rr) {
          // Too few points shows the shortage dialog; otherwise the redeem dialog starts the
          // download when confirmed.
          if (DataManager.getInstance().getPoints() < rr.getPoints()) {
            showRedeemAlarmDialog();
          } else {
            showRingtoneRedeemDialog(rr);
          }
        }

        @Override
        public void onAlreadyRedeem() {
          showAlreadyRedeemDialog();
        }

        @Override
        public void onShowProgress() {
          // The page may report progress from a non-UI thread, so the delegate calls are posted to
          // the UI thread and skipped once the fragment is detached.
          if (getActivity() != null && mDelegate != null) {
            AdHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                mDelegate.onStartProgress();
              }
            });
          }
        }

        @Override
        public void onHideProgress() {
          if (getActivity() != null && mDelegate != null) {
            AdHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                mDelegate.onEndProgress();
              }
            });
          }
        }

        @Override
        public void showStreamingError() {
          if (getActivity() != null && mDelegate != null) {
            AdHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                showRingtonePlayErrorDialog();
              }
            });
          }
        }
      });
      plLayout.setId(VIEW_ID_RINGTONE_DETAIL_LAYOUT);

      mMainLayout.addView(plLayout);
    }
    else {
      if (I2WConfig.DEBUG_MODE) {
        L.e("[AdHomeFragment] ringtone detail page has already exist");
      }
    }

    mViewState = ViewState.RingtoneDetail;
  }

  private synchronized void hideRingtoneDetailPage(boolean withAnimation) {
    if (I2WConfig.DEBUG_MODE) {
      L.e("[AdHomeFragment] hide ringtone detail page");
    }
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_RINGTONE_DETAIL_LAYOUT);
    if (layout != null) {

      // Playback is stopped before the page leaves, with or without animation.
      RingtoneDetailPage.getInstance(getActivity()).stop();
      if (withAnimation) {
        dismissPage(layout, true);
      }
      else {
        mMainLayout.removeView(layout);
      }
    }

    mViewState = ViewState.Ringtone;
  }

  /**
   * Loads the live expiration time and remaining count first and builds the page with them on the
   * UI thread. Errors end the progress and show the network error dialog.
   */
  private synchronized void showProductDetail(final ProductRecord pr) {
    mDelegate.onStartProgress();
    CMSManager.getInstance().fetchProductDetail(pr.getProductID(),
        new CMSManager.OnProductDetailListener() {
          @Override
          public void onLoaded(int productID, int expirationTime, int remainingCount) {
            mDelegate.onEndProgress();
            // The values are written into the passed record, so the list entry it came from sees
            // them too.
            pr.setExpirationTime(expirationTime);
            pr.setRemainingCount(remainingCount);

            if (getActivity() != null) {
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showProductDetailImpl(pr);
                }
              });
            }
          }

          @Override
          public void onError() {
            mDelegate.onEndProgress();
            showServerOrNetworkErrorDialog();
          }
        });
  }

  /**
   * Show product detail
   */
  private synchronized void showProductDetailImpl(ProductRecord pr) {
    // Builds the detail page for the record, or keeps the attached one unchanged. The state
    // becomes ProductDetail either way.
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_PRODUCT_DETAIL_LAYOUT);
    if (layout == null) {
      layout = ProductDetailPage.build(getActivity(), pr, new ProductDetailPage.EventDelegate() {
        @Override
        public void onRedeem(ProductRecord pr) {
          // Too few points shows the shortage dialog; otherwise a confirm dialog comes before the
          // redeem.
          if (DataManager.getInstance().getPoints() < pr.getPoints()) {
            showECouponRedeemAlarmDialog();
          } else {
            showECouponRedeemConfirmDialog(pr);
          }
        }

        @Override
        public void onBack() {
          hideProductDetail(true);
        }
      });
      layout.setId(VIEW_ID_PRODUCT_DETAIL_LAYOUT);

      mMainLayout.addView(layout);
    }

    mViewState = ViewState.ProductDetail;
  }

  /**
   * Hide product detail
   * 
   * @param withAnimation
   *          Show animation or not
   */
  private synchronized void hideProductDetail(boolean withAnimation) {
    RelativeLayout layout = (RelativeLayout) mMainLayout.findViewById(VIEW_ID_PRODUCT_DETAIL_LAYOUT);
    if (layout != null) {
      if (withAnimation) {
        dismissPage(layout, true);
      }
      else {
        mMainLayout.removeView(layout);
      }
    }
    mViewState = ViewState.ProductList;
  }

  /**
   * Slides a page right by the body width (horizontal) or down by the body height and removes it
   * from mMainLayout when the slide ends. Callers change mViewState right away, before the slide
   * finishes.
   */
  private synchronized void dismissPage(final ViewGroup page, boolean horizontal) {
    LayoutManager lm = LayoutManager.getInstance();

    TranslateAnimation anim = new TranslateAnimation(
        0.0f,
        horizontal ? lm.getMetric(BODY_WIDTH) : 0,
        0.0f,
        horizontal ? 0 : lm.getMetric(BODY_HEIGHT));
    anim.setDuration(ViewParameters.VIEW_ANIMATION_DURATION);
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The page is removed only here, so it stays findable by id until the slide ends.
        mMainLayout.removeView(page);
      }
    });
    page.startAnimation(anim);
  }

  /**
   * Returns true when the back press closed a page, a dialog or paused a download, and false only
   * on Home with no dialog open, so the caller can handle the press itself.
   */
  private synchronized boolean onBackPressed() {
    boolean processed = true;
    switch (mViewState) {
      case About:
        hideAbout(true);
        break;
      case AboutItem:
        hideAboutItem(true);
        break;
      case AboutSimple:
        hideAboutSimple(true);
        break;
      case MyPoints:
        hideMyPoints(true);
        break;
      case Category:
        hideStore(true);
        break;
      case MusicCategory:
        hideMusicCategory(true);
        break;
      case Ringtone:
        hideRingtonePage(true);
        break;
      case RingtoneDetail:
        // During a download, back pauses it instead of leaving the page; the paused dialog then
        // offers resume or cancel.
        if (mDownloadState == DownloadState.DOWNLOADING) {
          pauseDownload();
        } else {
          if (mDialog != null && mDialog.isShow()) {
            mDialog.cancel();
          }else{
            hideRingtoneDetailPage(true);
          }
        }
        break;
      case ProductList:
        hideProductList(true);
        break;
      case ProductDetail:
        if (mDialog != null && mDialog.isShow()) {
          mDialog.cancel();
        }else{
          hideProductDetail(true);
        }
        break;
      // Home and any other state: an open dialog is cancelled first, and only without one is the
      // press left unhandled.
      default:
        if (mDialog != null && mDialog.isShow()) {
          mDialog.cancel();
        }else{
          processed = false;
        }
        break;
    }
    return processed;
  }

  /**
   * On stop with the ringtone detail page on top, a running download is interrupted and playback
   * stopped. The shared page instance is torn down only when the activity is finishing.
   */
  private synchronized void onActivityStop() {

    switch (mViewState) {
      case RingtoneDetail:
        if (mDownloadState == DownloadState.DOWNLOADING) {
          interruptDownload();
        }
        RingtoneDetailPage.getInstance(getActivity()).stop();
        if (getActivity().isFinishing()) {
          // a wall only hidden (home key) comes back to this same page
          RingtoneDetailPage.fini();
        }
        break;
    }

  }

  /**
   * Refreshes the unclaimed overlay from DataManager and switches to Unclaimed when the count is
   * positive. With a count of 0 the state is left as it is, and removeUnclaim handles the move
   * back to Normal.
   */
  private void updateUnclaimView() {

    DataManager dm = DataManager.getInstance();
    int unclaimCount = dm.getUnclaimCount();
    int unclaimPoints = dm.getUnclaimPoints();

    if (getActivity() != null) {

      if (unclaimCount > 0) {
        changeView(HomeState.Unclaimed, true);
      }
      if (mUnclaimsAdapter != null) {
        mUnclaimsAdapter.notifyDataSetChanged();
      }
      if (mUnclaimInfo != null) {
        String expiredStr = dm.getLastUnclaimedRecordExpiredDayString();
        mUnclaimInfo.setText(String
            .format("您尚有 %d 筆未領取，共 %d 點" + expiredStr, dm.getUnclaimCount(), dm.getUnclaimPoints()));
      }
      if (mUnclaimButton != null) {
        mUnclaimButton.setText(String.format("領取 %d 點", unclaimPoints));
      }
      if (mUnclaimedList != null) {
        mUnclaimedList.invalidateViews();
      }
    }

  }

  /**
   * The unclaimed view is refreshed only when Home is on top, matching addUnclaim.
   */
  private synchronized void onActivityStart() {

    if (mViewState == ViewState.Home) {
      updateUnclaimView();
    }

  }

  /**
   * Same as onActivityStop but never tears down the detail page.
   */
  private synchronized void onActivityPause() {

    switch (mViewState) {
      case RingtoneDetail:
        if (mDownloadState == DownloadState.DOWNLOADING) {
          interruptDownload();
        }
        RingtoneDetailPage.getInstance(getActivity()).stop();
        break;
    }

  }

  /**
   * Stops playback and, when a download is running, pauses it and returns true so the caller knows
   * a close was turned into a pause.
   */
  private synchronized boolean onCloseAd() {
    boolean closed = false;
    switch (mViewState) {
      case RingtoneDetail:
        RingtoneDetailPage.getInstance(getActivity()).stop();
        if (mDownloadState == DownloadState.DOWNLOADING) {
          pauseDownload();
          closed = true;
        }
        break;
    }
    return closed;
  }

  /**
   * Public entry for the login prompt. Ok starts the login through the delegate, and cancel shows
   * a follow-up unless the cancel came from the back key.
   */
  public void showLoginDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.FB_LOGIN, new OnDialogEventListener() {
      @Override
      public void onOk() {
        I2WAPI.getInstance().trackEvent("fb-login");
        if (mDelegate != null) {
          mDelegate.onFBLogin();
        }
        mDialog.dismiss();
      }

      @Override
      public void onCancel() {
        I2WAPI.getInstance().trackEvent("fb-login-later");
        if (!mProcessingBackKey) {
          showLoginLaterDialog();
        }
      }
    });
  }

  private void showLoginLaterDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.FB_LOGIN_LATER,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            mDialog.dismiss();
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  private void showFBLoginSuccessDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.FB_LOGIN_SUCCESS,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            // Starts the claim right after a successful login.
            mDialog.dismissImmediately();
            UITracker.getInstance().trackAction("CLAIM");
            I2WUserDataManager.getInstance().claim();
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  private void showFBLoginFailedDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.FB_LOGIN_FAILED,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            if (mDelegate != null) {
              mDelegate.onFBLogin();
            }
            mDialog.dismiss();
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  private void showClaimFailedDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.CLAIM_FAILED, new OnDialogEventListener() {
      @Override
      public void onOk() {
        mDialog.dismiss();
      }

      @Override
      public void onCancel() {
        mDialog.dismiss();
      }
    });
  }

  private synchronized void showRingtoneRedeemDialog(final RingtoneRecord rr) {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.RINGTONE_REDEEM,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            // A new redeem starts the progress display from 0, while a resume from the paused or
            // interrupted dialog keeps the last fraction.
            mDownloadProgress = 0.0f;
            startDownloadRingtone(rr);
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  private synchronized void showRedeemAlarmDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.RINGTONE_REDEEM_INSUFFICIENT_POINTS,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            mDialog.dismiss();
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  private synchronized void showRingtonePlayErrorDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.RINGTONE_STREAMING_ERROR,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            mDialog.dismiss();
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  /**
   * Both handlers are empty, so the buttons do nothing while downloading. The progress is seeded
   * with the current fraction before updates from the task arrive.
   */
  private synchronized void showDownloadingDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.RINGTONE_DOWNLOADING,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
          }

          @Override
          public void onCancel() {
          }
        });
    mDialog.updateProgress(mDownloadProgress);
  }

  private synchronized void showDownloadSuccessDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.RINGTONE_DOWNLOAD_SUCCESS,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            mDialog.dismiss();
            // Refreshes the detail page so it can show the new redeem state.
            RingtoneDetailPage.getInstance(AdHomeFragment.this.getActivity()).refresh();
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  private synchronized void showAlreadyRedeemDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.RINGTONE_ALREADY_REDEEM,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            mDialog.dismiss();
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  private synchronized void showDownloadFailedDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.RINGTONE_DOWNLOAD_FAILED,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            // Both buttons clear the finished file, if present, before closing.
            cancelDownload();
            mDialog.dismiss();
          }

          @Override
          public void onCancel() {
            cancelDownload();
            mDialog.dismiss();
          }
        });
  }

  private synchronized void showDownloadPausedDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.RINGTONE_DOWNLOAD_PAUSED,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            // Resumes with the same record. The partial file left by the pause sets the Range
            // offset.
            startDownloadRingtone(mCurrentRingtoneRecord);
          }

          @Override
          public void onCancel() {
            cancelDownload();
            mDialog.dismiss();
          }
        });
  }

  private synchronized void showDownloadInterruptedDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.RINGTONE_DOWNLOAD_INTERRUPTED,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            startDownloadRingtone(mCurrentRingtoneRecord);
          }

          @Override
          public void onCancel() {
            cancelDownload();
            mDialog.dismiss();
          }
        });
  }

  private synchronized void showFirstClaimSuccessDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.FIRST_CLAIM_SUCCESS,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            mDelegate.onClaimClickOK();
            mDialog.dismiss();
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  private synchronized void showECouponRemindDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.ECOUPON_REMIND,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            mDialog.dismiss();
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  private synchronized void showServerOrNetworkErrorDialog() {
    // Nothing is shown before resetView has created the dialog.
    if (handler == null || mDialog == null) {
      return;
    }

    // Posting through handler builds the dialog on the looper of the thread that created this
    // fragment, whatever thread the CMS callback runs on.
    handler.post(new Runnable() {
      @Override
      public void run() {
        DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.SERVER_OR_NETWORK_ERROR,
            new OnDialogEventListener() {
              @Override
              public void onOk() {
                mDialog.dismiss();
              }

              @Override
              public void onCancel() {
                mDialog.dismiss();
              }
            });
      }
    });
  }

  private synchronized void showECouponRedeemFailedDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.ECOUPON_REDEEM_FAILED,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            mDialog.dismiss();
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  private synchronized void showECouponRedeemAlarmDialog() {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.ECOUPON_REDEEM_INSUFFICIENT_POINTS,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            mDialog.dismiss();
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  private synchronized void showECouponRedeemConfirmDialog(final ProductRecord pr) {
    DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.ECOUPON_REDEEM,
        new OnDialogEventListener() {
          @Override
          public void onOk() {
            mDialog.dismissImmediately();
            // The result comes back through onRedeemSuccess or onRedeemFailed, which act only
            // while ProductDetail is on top.
            I2WUserDataManager.getInstance().redeem(pr);
          }

          @Override
          public void onCancel() {
            mDialog.dismiss();
          }
        });
  }

  /**
   * Fades the overlay in and makes its child views visible at once.
   */
  private void showUnclaimLayout() {
    showView(VIEW_ID_UNCLAIME_LAYOUT, true);
    setUnclaimChildViewVisibility(View.VISIBLE);
  }

  /**
   * Fades the overlay out but hides its children at once, so their content disappears before the
   * fade ends.
   */
  private void dismissUnclaimLayout() {
    dismissView(VIEW_ID_UNCLAIME_LAYOUT, true);
    setUnclaimChildViewVisibility(View.GONE);
  }

  private void setUnclaimChildViewVisibility(int visibility) {
    setVisibility(claimLayout, visibility);
    setVisibility(mUnclaimInfo, visibility);
    setVisibility(mUnclaimButton, visibility);
    setVisibility(mUnclaimedList, visibility);
  }

  /**
   * Null views are skipped, and visibility is set only when it differs from the current value.
   */
  private void setVisibility(View view, int visibility) {
    if (view != null && view.getVisibility() != visibility) {
      view.setVisibility(visibility);
    }
  }

  /**
   * Deferred resetView. buildView sets state before posting it, so the build uses the state
   * decided in onCreateView.
   */
  class CreateV implements Runnable {
    public HomeState state;

    @Override
    public void run() {
      resetView(state);
    }
  }

  /**
   * Debug dump of a view tree's ids and visibility. It descends into RelativeLayout children only.
   */
  public void printLayout(ViewGroup parent) {
    int count = parent.getChildCount();
    L.dd(parent.getId() + " count" + count + " visiable " + parent.getVisibility());
    for (int i = 0; i < count; i++) {
      View view = parent.getChildAt(i);
      L.dd("view id " + view.getId() + " visiable " + view.getVisibility());

      if (view instanceof RelativeLayout) {
        printLayout((ViewGroup) view);
      }
    }
  }
}
