/*
 * Builds and shows an in-layout modal overlay: a dimmed, full-size RelativeLayout added to a
 * caller-supplied ViewGroup. It holds a centered, bordered column with a title, a message, an
 * email field, a button row with a progress bar, and footer texts. The static buildLayout creates
 * the view tree once into a DialogComponent. The static adjustLayout hides every child, then shows
 * and sizes only what the props map asks for, keyed by TYPE "0" to "7". An instance tracks
 * visibility and the current listener in that DialogComponent and fades the overlay on API 11 and
 * up.
 */
package com.torrobex.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.manager.PrefManager;
import com.torrobex.sdk.model.DialogComponent;
import com.torrobex.sdk.ui.I2WDialog.I2WDialogListener;
import com.torrobex.sdk.ui.LayoutManager.LayoutID;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.StringTool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one overlay whose views and state all live in cp. The views exist only after the first
 * show, so updateProgress before any show finds them unset.
 */
public class Dialog  {
	/**
	 * Holds every view plus mIsShow, mListener and the two Touch helpers. The instance methods and
	 * the static builders read and write these fields directly.
	 */
	public DialogComponent cp = null;
	public Context mContext = null;
	/**
	 * Replaced by initI2WDialog on each showI2WDialog call; null until the first such call.
	 */
	public I2WDialog i2wDialog;

	/**
	 * Callback for the overlay. onOk runs from the OK button's click. onCancel runs from the
	 * cancel button's click or from cancel().
	 */
	public static interface OnDialogEventListener {
		public void onOk();
		public void onCancel();
	}
	
	/**
	 * Uses the activity as context; root is the parent the overlay is added to and removed from.
	 */
	public Dialog(Activity act, ViewGroup root) {
		this.mContext = act;
		this.cp = new DialogComponent();
		cp.mRoot = root;
		this.cp.mIsShow = false;
		// Build.VERSION.SDK is the API level as a string, parsed here; HONEYCOMB is 11. So the
		// overlay fades on API 11 and up, and below that it is added or removed at once.
		cp.mSupportAnimation = Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	/**
	 * Same as the activity constructor but takes the context from root, so root must be non-null.
	 */
	public Dialog(ViewGroup root) {
		this.mContext = root.getContext();
		this.cp = new DialogComponent();
		cp.mRoot = root;
		this.cp.mIsShow = false;
		cp.mSupportAnimation = Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	/**
	 * If already showing, only the listener and props change, on the views already attached.
	 * Otherwise the tree is built if needed, filled from props and attached. Props must hold TYPE
	 * (see the static adjustLayout).
	 */
	public synchronized void show(Map<String, String> props, OnDialogEventListener listener) {
		if (this.cp.mIsShow) {
			this.cp.mListener = listener;
			this.adjustLayout(props);
			this.cp.mLayout.invalidate();
		} else {
			// After the first show this returns at once, because buildLayout checks cp.mLayout;
			// the same views are reused across every show and dismiss cycle.
			Dialog.buildLayout(mContext, this.cp, false);
			this.adjustLayout(props);
			this.cp.mListener = listener;
			this.cp.mIsShow = true;
			if (cp.mSupportAnimation) {
				// Alpha goes to zero before addView so the overlay never draws a frame at full
				// opacity before the 250 ms fade starts.
				ViewHelper.setAlpha(this.cp.mLayout, 0.0f);
				this.cp.mRoot.addView(this.cp.mLayout);
				// The null listener clears the removal listener that a previous dismiss may have
				// left on this view's animator, so the fade-in does not end by removing the
				// overlay.
				ViewPropertyAnimator.animate(this.cp.mLayout)
					.alpha(1.0f)
					.setDuration(250)
					.setListener(null);
			} else {
				this.cp.mRoot.addView(this.cp.mLayout);
			}
		}
	}

	/**
	 * Returns early if not showing. With animation the overlay stays attached and mIsShow stays
	 * true during the 250 ms fade, so isShow() is still true then and a show() in that window
	 * takes the already-showing branch.
	 */
	public synchronized void dismiss() {
		if (!this.cp.mIsShow) {
			return;
		}
		if (cp.mSupportAnimation) {
			ViewPropertyAnimator.animate(this.cp.mLayout)
				.alpha(0.0f)
				.setDuration(250)
				.setListener(new Animator.AnimatorListener(){
					public void onAnimationCancel(Animator arg0) {}
					// Runs when the fade ends, outside the lock this method held. The listener is
					// cleared first, then the view is removed and the flag reset.
					public void onAnimationEnd(Animator arg0) {
						cp.mListener = null;
						cp.mRoot.removeView(cp.mLayout);
						cp.mIsShow = false;
					}
					public void onAnimationRepeat(Animator arg0) {}
					public void onAnimationStart(Animator arg0) {}
				});				
		} else {
			// Without animation the same three teardown steps run at once.
			this.cp.mListener = null;
			this.cp.mRoot.removeView(this.cp.mLayout);
			this.cp.mIsShow = false;
		}
	}

	/**
	 * Same teardown as dismiss but never animated, so the overlay is gone from root before this
	 * returns.
	 */
	public synchronized void dismissImmediately() {
		if (!this.cp.mIsShow) {
			return;
		}
		this.cp.mListener = null;
		this.cp.mRoot.removeView(this.cp.mLayout);
		this.cp.mIsShow = false;
	}

	/**
	 * onCancel fires only if mListener is still set after dismiss. On the animated path dismiss
	 * defers clearing it, so the listener runs. On the non-animated path dismiss has already set
	 * it to null, so no callback is made.
	 */
	public synchronized void cancel() {
		this.dismiss();
		if (this.cp.mListener != null) {
			this.cp.mListener.onCancel();
		}
	}

	/**
	 * On the animated path this turns false only when the fade-out ends, not when dismiss is
	 * called.
	 */
	public synchronized boolean isShow() {
		return this.cp.mIsShow;
	}

	/**
	 * The percentage is a fraction of the action row width, not 0 to 100. With that width at 400
	 * px, 0.25 gives floor(100.0) = 100 px, and 1.0 fills the row. The bar is visible only under
	 * TYPE "3", where it starts at width 0.
	 */
	public synchronized void updateProgress(float percentage) {
		LayoutManager lm = LayoutManager.getInstance();
		int width = (int) Math.floor(lm.getMetric(LayoutID.DIALOG_ACTION_LAYOUT_WIDTH) * percentage);
		((LinearLayout.LayoutParams)this.cp.mDownloadProgress.getLayoutParams()).width = width;
		// Changing the params object alone starts no new measure pass, so requestLayout is needed
		// for the new width to appear.
		this.cp.mDownloadProgress.requestLayout();
	}
	
	/**
	 * Reusable touch feedback that swaps a button's image: the active name on press, the normal
	 * name on release or cancel. Only the TYPE "7" branch of adjustLayout fills its fields, and
	 * its text watcher can change normal later.
	 */
	public static class Touch implements OnTouchListener {
		public ImageButton btn = null;
		public String active = null;
		public String normal = null;
		AssetsManager am = AssetsManager.getInstance();
		public Touch() {
		}
		public Touch(ImageButton btn) {
			this.btn = btn;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Does nothing until active, normal and btn are all set, so the empty instances made
			// by buildLayout are harmless.
			if (StringTool.isNullEmpty(active) || 
					StringTool.isNullEmpty(normal) ||
					btn == null) {
				// Returning false leaves the event unconsumed, so the button's click listener
				// still receives it.
				return false;
			}
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
    			btn.setImageDrawable(am.getThemeDrawable(active));
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
    			btn.setImageDrawable(am.getThemeDrawable(normal));
            }
			// Also false after an image swap, for the same reason.
			return false;
		}
	}
	
	/**
	 * Overload with no I2WDialogListener, so an OK click reaches only cp.mListener.
	 */
	public static void buildLayout(Context mContext, DialogComponent cp, boolean isAndroidDialog) {
		buildLayout(mContext, cp, isAndroidDialog, null);
	}
		
	/**
	 * Fills cp with a new view tree unless cp.mLayout is already set. Child ids and pixel sizes
	 * come from LayoutManager metrics. Button and progress widths start at 0 and are set later by
	 * adjustLayout or updateProgress. With isAndroidDialog true, the content is built but not
	 * attached to mLayout.
	 */
	public static void buildLayout(Context mContext, DialogComponent cp, boolean isAndroidDialog, I2WDialogListener listener) {
		// mLayout is assigned early inside the try, so if a later step throws, it stays set and
		// later calls return here without finishing the tree.
		if (cp.mLayout != null) {
			return;
		}
		
		LayoutManager lm = LayoutManager.getInstance();
		AssetsManager am = AssetsManager.getInstance();

        try {
        	// Created empty here; only the TYPE "7" branch of adjustLayout fills them.
        	cp.okTouch = new Touch();
        	cp.cancelTouch = new Touch();
    		RelativeLayout.LayoutParams dialogLayoutParams = new RelativeLayout.LayoutParams(
    				LayoutParams.MATCH_PARENT,
    				LayoutParams.MATCH_PARENT);
    		dialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    		cp.mLayout = new RelativeLayout(mContext);
    		// 0xcc000000 is black at alpha 0xcc, 204 of 255 (about 80%), the dimmed backdrop
    		// behind the dialog box.
    		cp.mLayout.setBackgroundColor(0xcc000000);
    		// Setting a click listener, even null, marks the view clickable, so taps on the
    		// backdrop are consumed instead of reaching views under the overlay.
    		cp.mLayout.setOnClickListener(null);
    		cp.mLayout.setLayoutParams(dialogLayoutParams);
    		
    		
    		// A transparent wrapper at the fixed dialog width, centered in the overlay.
    		// adjustLayout replaces its params on every call through mContent.getParent().
    		RelativeLayout.LayoutParams contentWrapperParams = new RelativeLayout.LayoutParams(
    				lm.getMetric(LayoutID.DIALOG_WIDTH), LayoutParams.WRAP_CONTENT);
    		contentWrapperParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    		cp.contentWrapper = new RelativeLayout(mContext);
    		cp.contentWrapper.setBackgroundColor(0x00000000);
    		cp.contentWrapper.setLayoutParams(contentWrapperParams);
    		
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                    lm.getMetric(LayoutID.DIALOG_WIDTH), LayoutParams.WRAP_CONTENT);
			contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			cp.mContent = new LinearLayout(mContext);
			cp.mContent.setId(lm.getMetric(LayoutID.DIALOG_LINERAR_CONTENT_ID));
			cp.mContent.setOrientation(LinearLayout.VERTICAL);
			// The nine-patch border stretches to the content size; adjustLayout loads it again
			// after clearing the asset cache.
			cp.mContent.setBackgroundDrawable(am.getThemeDrawable("dialog_border.9.png"));
			cp.mContent.setLayoutParams(contentParams);
			cp.mContent.setPadding(lm.getMetric(LayoutID.DIALOG_SIDE_PADDING), 
					lm.getMetric(LayoutID.DIALOG_VERTICAL_PADDING), 
					lm.getMetric(LayoutID.DIALOG_SIDE_PADDING),
					lm.getMetric(LayoutID.DIALOG_VERTICAL_PADDING));
            
			LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleTextParams.bottomMargin = lm.getMetric(LayoutID.DIALOG_VERTICAL_PADDING);
			cp.mTitleText = new TextView(mContext);
			cp.mTitleText.setId(lm.getMetric(LayoutID.DIALOG_TITLE_TEXT));
			cp.mTitleText.setGravity(Gravity.CENTER_HORIZONTAL);
			cp.mTitleText.setTextColor(0xffffffff);
            // COMPLEX_UNIT_PX applies the metric as raw pixels, with no density scaling here; the
            // other text sizes below do the same.
            cp.mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
            		lm.getMetric(LayoutID.DIALOG_TITLE_TEXT_SIZE));
			cp.mTitleText.setLayoutParams(titleTextParams);

            
			LinearLayout.LayoutParams primaryTextParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cp.mPrimaryText = new TextView(mContext);
			cp.mPrimaryText.setId(lm.getMetric(LayoutID.DIALOG_PRIMARY_TEXT_ID));
			cp.mPrimaryText.setTextColor(0xffffffff);
            cp.mPrimaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
            		lm.getMetric(LayoutID.DIALOG_FONT_TEXT_SIZE));
			cp.mPrimaryText.setLayoutParams(primaryTextParams);
           
            // RelativeLayout params because the field's parent is editTextArea, a RelativeLayout;
            // the field's height is a fixed metric.
            RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(
            		LayoutParams.MATCH_PARENT, 
					lm.getMetric(LayoutID.DIALOG_EDIT_EMAIL_LAYOUT_HEIGHT));
            cp.mEditText = new EditText(mContext);
            cp.mEditText.setId(lm.getMetric(LayoutID.DIALOG_EDITTEXT_ID));
            cp.mEditText.setTextColor(Color.parseColor("#888888"));
            cp.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
            		lm.getMetric(LayoutID.DIALOG_EDIT_FONT_TEXT_SIZE));
            // Only a left inset is applied; top, right and bottom padding are zero.
            cp.mEditText.setPadding(lm.getMetric(LayoutID.DIALOG_EDIT_EMAIL_LEFT_NOR_PADDING), 0, 0, 0);
            cp.mEditText.setSingleLine();
            cp.mEditText.setHintTextColor(Color.parseColor("#c2c2c2"));
			cp.mEditText.setLayoutParams(editTextParams);
			cp.mEditText.setBackgroundDrawable(am.getThemeDrawable("mail_input_box_at.png"));
			
			LinearLayout.LayoutParams editTextAreaParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			editTextAreaParams.topMargin = lm.getMetric(LayoutID.DIALOG_ELEMENT_VERTICAL_MARGIN);
			cp.editTextArea = new RelativeLayout(mContext);
			cp.editTextArea.setId(lm.getMetric(LayoutID.DIALOG_EDITTEXT_AREA_ID));
			cp.editTextArea.setLayoutParams(editTextAreaParams);
			
			// This row width is the same metric updateProgress multiplies, so a fraction of 1.0
			// fills the row exactly.
			LinearLayout.LayoutParams actionLayoutParams = new LinearLayout.LayoutParams(
					lm.getMetric(LayoutID.DIALOG_ACTION_LAYOUT_WIDTH), LayoutParams.WRAP_CONTENT);
			actionLayoutParams.topMargin = lm.getMetric(LayoutID.DIALOG_ELEMENT_VERTICAL_MARGIN);
			actionLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			cp.mActionLayout = new LinearLayout(mContext);
			cp.mActionLayout.setId(lm.getMetric(LayoutID.DIALOG_ACTION_LAYOUT_ID));
			cp.mActionLayout.setOrientation(LinearLayout.HORIZONTAL);
			cp.mActionLayout.setLayoutParams(actionLayoutParams);
					
			// Width 0 gives the button no space until adjustLayout sets a width for the chosen
			// TYPE.
			LinearLayout.LayoutParams actionButtonParams = new LinearLayout.LayoutParams(0, 
					lm.getMetric(LayoutID.DIALOG_ACTION_LAYOUT_HEIGHT));
			cp.mActionButton = new ImageButton(mContext);
			cp.mActionButton.setId(lm.getMetric(LayoutID.DIALOG_OK_BUTTON_ID));
			cp.mActionButton.setBackgroundColor(0x00000000);
			cp.mActionButton.setPadding(0,0,0,0);
			cp.mActionButton.setScaleType(ScaleType.FIT_XY);
			cp.mActionButton.setLayoutParams(actionButtonParams);
			// One click can fire both listeners: first the I2WDialogListener with a map, then
			// cp.mListener.onOk. The overlay is not dismissed here, so closing it is up to those
			// callbacks.
			cp.mActionButton.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						Map<String, String> props = new HashMap<String, String>();
				        L.dd(" props " + cp.mEditText.getVisibility() +
				        		" " + cp.mEditText.getText().toString());
				        // The map gets the "mEditText" key only while the field is visible, which
				        // adjustLayout allows only for TYPE "7"; for other types the map is empty.
				        if (cp.mEditText.getVisibility() == View.VISIBLE) {
				        	props.put("mEditText", 
				        			cp.mEditText.getText().toString());
				        }
						listener.onOK(props);
					}
					if (cp.mListener != null) {
						cp.mListener.onOk();
					}
				}
			});
			
			LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(0, 
					lm.getMetric(LayoutID.DIALOG_ACTION_LAYOUT_HEIGHT));
			cp.mCancelButton = new ImageButton(mContext);
			cp.mCancelButton.setId(lm.getMetric(LayoutID.DIALOG_CANCEL_BUTTON_ID));
			cp.mCancelButton.setBackgroundColor(0x00000000);
			cp.mCancelButton.setPadding(0,0,0,0);
			cp.mCancelButton.setScaleType(ScaleType.FIT_XY);
			cp.mCancelButton.setLayoutParams(cancelButtonParams);
			// Same order as OK: listener.onCancel, then cp.mListener.onCancel. The overlay stays
			// up unless a callback dismisses it.
			cp.mCancelButton.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onCancel();
					}
					if (cp.mListener != null) {
						cp.mListener.onCancel();
					}
				}
			});

			// Width 0 is an empty bar; updateProgress grows it.
			LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(0, 
					lm.getMetric(LayoutID.DIALOG_ACTION_LAYOUT_HEIGHT));
			cp.mDownloadProgress = new ImageView(mContext);
			cp.mDownloadProgress.setId(lm.getMetric(LayoutID.DIALOG_DOWNLOAD_PROGRESS_ID));
			cp.mDownloadProgress.setImageDrawable(am.getThemeDrawable("download_blue.9.png"));
			cp.mDownloadProgress.setPadding(0,0,0,0);
			cp.mDownloadProgress.setScaleType(ScaleType.FIT_XY);
			cp.mDownloadProgress.setLayoutParams(progressParams);

			
			// Row order is OK, cancel, then progress. Children set to GONE take no space, so each
			// TYPE shows only its own part of the row.
			cp.mActionLayout.addView(cp.mActionButton);
			cp.mActionLayout.addView(cp.mCancelButton);
			cp.mActionLayout.addView(cp.mDownloadProgress);
			
			LinearLayout.LayoutParams subTextParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			subTextParams.topMargin = lm.getMetric(LayoutID.DIALOG_ELEMENT_VERTICAL_MARGIN);
			cp.mSubText = new TextView(mContext);
			cp.mSubText.setId(lm.getMetric(LayoutID.DIALOG_SUB_TEXT_ID));
			cp.mSubText.setTextColor(0xffffffff);
            cp.mSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
            		lm.getMetric(LayoutID.DIALOG_SUBFONT_TEXT_SIZE));
			cp.mSubText.setLayoutParams(subTextParams);			
			
			LinearLayout.LayoutParams subText2Params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cp.mSubText2 = new TextView(mContext);
			cp.mSubText2.setId(lm.getMetric(LayoutID.DIALOG_SUB2_TEXT_ID));
			cp.mSubText2.setTextColor(0xffffffff);
            cp.mSubText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
            		lm.getMetric(LayoutID.DIALOG_SUBTEXT2_TEXT_SIZE));
			cp.mSubText2.setLayoutParams(subText2Params);
			
			// Vertical order, top to bottom: title, primary text, edit area, SUBTEXT line, button
			// row, TEXT2 line.
			cp.mContent.addView(cp.mTitleText);
			cp.mContent.addView(cp.mPrimaryText);
			cp.editTextArea.addView(cp.mEditText);
			cp.mContent.addView(cp.editTextArea);
			cp.mContent.addView(cp.mSubText2);
			cp.mContent.addView(cp.mActionLayout);
			cp.mContent.addView(cp.mSubText);
			cp.contentWrapper.addView(cp.mContent);
			// On the android dialog path the wrapper stays detached, and mLayout is created but
			// holds no content.
			if (! isAndroidDialog) {
				cp.mLayout.addView(cp.contentWrapper);
			}
        } catch (ClassCastException e) {
        	// Both catches only log, so the method never throws; a failure shows up only as fields
        	// left null in cp.
        	L.e("get err %s", e, e.toString());
        } catch (Exception e) {
        	L.e("get err %s", e, e.toString());
        }
	}
	
	/**
	 * Always builds a new I2WDialog and passes props to its shows method; any one still showing is
	 * dismissed first.
	 */
	public void showI2WDialog(String type, Map<String, String> props, OnDialogEventListener mListener) {
		initI2WDialog(type, mListener);
		this.i2wDialog.shows(props);
	}
	
	private void initI2WDialog(String type, OnDialogEventListener mListener){
		// Dismissed here because the field is about to point to a new dialog, and the old one
		// would otherwise stay on screen.
		if (i2wDialog != null && i2wDialog.isShowing() ) {
            i2wDialog.dismiss();
        }

		// a new dialog each time: I2WDialog.init binds type and listener once only
		int style = mContext.getResources().getIdentifier("listdialog", "style",
				mContext.getPackageName());
		// getIdentifier returns 0 when the app package has no style named "listdialog", and that 0
		// is then passed as the theme.
		i2wDialog = new I2WDialog(mContext, style);
		i2wDialog.init(type, mListener);
	}
	
	/**
	 * Passes each field of cp to the static version, so buildLayout must already have filled them.
	 * The static form takes the views as arguments, so it can also work on views not held in a
	 * Dialog.
	 */
	private void adjustLayout(Map<String, String> props) {
		Dialog.adjustLayout(props, 
    			cp.mLayout,
    			cp.mContent,
    			cp.mActionLayout,
    			cp.mTitleText,
    			cp.mPrimaryText,
    			cp.mEditText,
    			cp.mSubText,
    			cp.mSubText2,
    			cp.mActionButton,
    			cp.mCancelButton,
    			cp.mDownloadProgress,
    			cp.editTextArea,
    			cp.okTouch,
    			cp.cancelTouch
    			);
	}

	/**
	 * Every call first hides all children, re-enables OK and resets the wrapper, content and
	 * margins, so a re-show with a new TYPE keeps no views from the last one. TEXT1, TEXT2, TITLE
	 * and SUBTEXT are parsed as HTML. TYPE picks the buttons, images and widths; image values are
	 * asset names for AssetsManager.getThemeDrawable. Only mDownloadProgress may be null.
	 */
	public static void adjustLayout(Map<String, String> props, 
    		ViewGroup mLayout,
    		LinearLayout mContent,
    		LinearLayout mActionLayout,
    		TextView mTitleText,
    		TextView mPrimaryText,
    		EditText mEditText,
    		TextView mSubText,
    		TextView mSubText2,
    		ImageButton mActionButton,
    		ImageButton mCancelButton,
    		ImageView mDownloadProgress,
    		RelativeLayout editTextArea,
    		Touch okTouch,
    		Touch cancelTouch) {
		LayoutManager lm = LayoutManager.getInstance();
		AssetsManager am = AssetsManager.getInstance();
        try {
        	// Clearing the cache entry first makes the border drawable load again instead of
        	// coming from the cache.
        	am.clearCache("dialog_border.9.png");
        	mContent.setBackgroundDrawable(am.getThemeDrawable("dialog_border.9.png"));
			mContent.setPadding(lm.getMetric(LayoutID.DIALOG_SIDE_PADDING), 
					lm.getMetric(LayoutID.DIALOG_VERTICAL_PADDING), 
					lm.getMetric(LayoutID.DIALOG_SIDE_PADDING),
					lm.getMetric(LayoutID.DIALOG_VERTICAL_PADDING));
        	mActionLayout.setBackgroundColor(0x00000000);
			mTitleText.setVisibility(View.GONE);
			mPrimaryText.setVisibility(View.GONE);
			editTextArea.setVisibility(View.GONE);
			mEditText.setVisibility(View.GONE);
			mSubText.setVisibility(View.GONE);
			mSubText2.setVisibility(View.GONE);
			mActionButton.setVisibility(View.GONE);
			mActionButton.setEnabled(true);
			mCancelButton.setVisibility(View.GONE);
			// This is the only null check on a view, so the method accepts a tree without a
			// progress bar.
			if (mDownloadProgress != null) {
				mDownloadProgress.setVisibility(View.GONE);
			}
			
    		// The cast expects mContent's parent to be a RelativeLayout, as buildLayout makes it.
    		// Any other parent throws ClassCastException, which is caught and logged after the
    		// resets above have run.
    		RelativeLayout.LayoutParams contentWrapperParams = new RelativeLayout.LayoutParams(
    				lm.getMetric(LayoutID.DIALOG_WIDTH), LayoutParams.WRAP_CONTENT);
    		contentWrapperParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    		((RelativeLayout)mContent.getParent()).setBackgroundColor(0x00000000);
    		((RelativeLayout)mContent.getParent()).setLayoutParams(contentWrapperParams);
	
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					lm.getMetric(LayoutID.DIALOG_WIDTH), LayoutParams.WRAP_CONTENT);
			contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentParams.topMargin = 0;
            mContent.setLayoutParams(contentParams);
 
			((LinearLayout.LayoutParams)mCancelButton.getLayoutParams()).topMargin = 0;
			((LinearLayout.LayoutParams)mCancelButton.getLayoutParams()).leftMargin = 0;
			((LinearLayout.LayoutParams)mActionLayout.getLayoutParams()).topMargin =
					lm.getMetric(LayoutID.DIALOG_ELEMENT_VERTICAL_MARGIN);
			mEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			});

			// set message1
			if (props.containsKey("TEXT1")) {
				// A key that is present shows its view, whatever its value; an absent key leaves
				// the view hidden by the reset above.
				mPrimaryText.setVisibility(View.VISIBLE);
				mPrimaryText.setText(Html.fromHtml(props.get("TEXT1")));
			}
			// set message2
			if (props.containsKey("TEXT2")) {
				mSubText.setText(Html.fromHtml(props.get("TEXT2")));
				mSubText.setVisibility(View.VISIBLE);
			}
			if (props.containsKey("TITLE")) {
				mTitleText.setText(Html.fromHtml(props.get("TITLE")));
				mTitleText.setVisibility(View.VISIBLE);
			}
			if (props.containsKey("SUBTEXT")) {
				mSubText2.setText(Html.fromHtml(props.get("SUBTEXT")));
				mSubText2.setVisibility(View.VISIBLE);
			}

			// TYPE must be present: without it, get returns null and equals throws. The catch logs
			// it, and only the text views stay shown. A TYPE value that matches no branch shows no
			// buttons.
			if (props.get("TYPE").equals("0")) {
				// define button
				mActionButton.setVisibility(View.VISIBLE);
				// TYPE "0": one OK button at the TYPE 0 width, and the row gets the action height.
				String NORMAL_IMAGE = props.get("OK_ACTION_NORMAL_IMAGE");
				String ACTIVE_IMAGE = props.get("OK_ACTION_ACTIVE_IMAGE");
				mActionButton.setImageDrawable(am.getThemeDrawable(NORMAL_IMAGE));
				// Each branch installs a new touch listener that swaps between the normal and
				// active image names, replacing any earlier one. It returns false so the click
				// listener still runs.
				mActionButton.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        			mActionButton.setImageDrawable(am.getThemeDrawable(ACTIVE_IMAGE));
		                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
		        			mActionButton.setImageDrawable(am.getThemeDrawable(NORMAL_IMAGE));                                    
		                }
		                return false;
		            }
		        });
				((LinearLayout.LayoutParams)mActionLayout
						.getLayoutParams()).height = lm.getMetric(LayoutID.DIALOG_ACTION_LAYOUT_HEIGHT);
				((LinearLayout.LayoutParams)mActionButton
						.getLayoutParams()).width = lm.getMetric(LayoutID.DIALOG_TYPE0_OK_BUTTON_WIDTH);
			} else if (props.get("TYPE").equals("1")) {
				// define button
				mActionButton.setVisibility(View.VISIBLE);
				// TYPE "1": OK and cancel side by side at TYPE 1 widths, with a margin before
				// cancel and the action height on the row.
				mCancelButton.setVisibility(View.VISIBLE);
				String OK_NORMAL_IMAGE = props.get("OK_ACTION_NORMAL_IMAGE");
				String OK_ACTIVE_IMAGE = props.get("OK_ACTION_ACTIVE_IMAGE");
				mActionButton.setImageDrawable(am.getThemeDrawable(OK_NORMAL_IMAGE));
				mActionButton.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	mActionButton.setImageDrawable(am.getThemeDrawable(OK_ACTIVE_IMAGE));
		                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	mActionButton.setImageDrawable(am.getThemeDrawable(OK_NORMAL_IMAGE));                                    
		                }
		                return false;
		            }
		        });
				final String CANCEL_NORMAL_IMAGE = props.get("CANCEL_ACTION_NORMAL_IMAGE");
				final String CANCEL_ACTIVE_IMAGE = props.get("CANCEL_ACTION_ACTIVE_IMAGE");
				mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_NORMAL_IMAGE));
				mCancelButton.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_ACTIVE_IMAGE));
		                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_NORMAL_IMAGE));                                    
		                }
		                return false;
		            }
		        });

				mActionLayout.setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout.LayoutParams)mActionButton
						.getLayoutParams()).width = lm.getMetric(LayoutID.DIALOG_TYPE1_OK_BUTTON_WIDTH);
				((LinearLayout.LayoutParams)mCancelButton
						.getLayoutParams()).width = lm.getMetric(LayoutID.DIALOG_TYPE1_CANCEL_BUTTON_WIDTH);
				((LinearLayout.LayoutParams)mActionLayout.
						getLayoutParams()).height = lm.getMetric(LayoutID.DIALOG_ACTION_LAYOUT_HEIGHT);
				((LinearLayout.LayoutParams)mCancelButton
						.getLayoutParams()).leftMargin = lm.getMetric(LayoutID.DIALOG_BUTTON_MARGIN);
			} else if (props.get("TYPE").equals("2")) {
				// define button
				mActionButton.setVisibility(View.VISIBLE);
				// TYPE "2": like TYPE "1" but with TYPE 2 widths. The row height is not set here,
				// so it keeps whatever an earlier call or buildLayout left.
				mCancelButton.setVisibility(View.VISIBLE);
				String NORMAL_IMAGE = props.get("OK_ACTION_NORMAL_IMAGE");
				String ACTIVE_IMAGE = props.get("OK_ACTION_ACTIVE_IMAGE");
				mActionButton.setImageDrawable(am.getThemeDrawable(NORMAL_IMAGE));
				mActionButton.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	mActionButton.setImageDrawable(am.getThemeDrawable(ACTIVE_IMAGE));
		                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	mActionButton.setImageDrawable(am.getThemeDrawable(NORMAL_IMAGE));                                    
		                }
		                return false;
		            }
		        });
				final String CANCEL_NORMAL_IMAGE = props.get("CANCEL_ACTION_NORMAL_IMAGE");
				final String CANCEL_ACTIVE_IMAGE = props.get("CANCEL_ACTION_ACTIVE_IMAGE");
				mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_NORMAL_IMAGE));
				mCancelButton.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_ACTIVE_IMAGE));
		                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_NORMAL_IMAGE));                                    
		                }
		                return false;
		            }
		        });

				mActionLayout.setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout.LayoutParams)mActionButton
						.getLayoutParams()).width = lm.getMetric(LayoutID.DIALOG_TYPE2_OK_BUTTON_WIDTH);
				((LinearLayout.LayoutParams)mCancelButton
						.getLayoutParams()).width = lm.getMetric(LayoutID.DIALOG_TYPE2_CANCEL_BUTTON_WIDTH);
				((LinearLayout.LayoutParams)mCancelButton
						.getLayoutParams()).leftMargin = lm.getMetric(LayoutID.DIALOG_BUTTON_MARGIN);
			} else if (props.get("TYPE").equals("3")) {
				// define button
				if (mDownloadProgress != null) {
					mDownloadProgress.setVisibility(View.VISIBLE);
				}
				// TYPE "3": no buttons. The row gets a white nine-patch background and its own
				// height, and the blue bar inside starts at width 0 for updateProgress to grow.
				mActionLayout.setBackgroundDrawable(am.getThemeDrawable("download_white.9.png"));
				mActionLayout.setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout.LayoutParams)mActionLayout.
						getLayoutParams()).height = lm.getMetric(LayoutID.DIALOG_TYPE3_ACTION_LAYOUT_HEIGHT);
				if (mDownloadProgress != null) {
					((LinearLayout.LayoutParams)mDownloadProgress
							.getLayoutParams()).width = 0;
				}
			} else if (props.get("TYPE").equals("4")) {
				// define button
				mActionButton.setVisibility(View.VISIBLE);
				// TYPE "4": OK above cancel in a vertical row, both at the TYPE 4 width, with the
				// button margin on top of cancel instead of to its left.
				mCancelButton.setVisibility(View.VISIBLE);
				String NORMAL_IMAGE = props.get("OK_ACTION_NORMAL_IMAGE");
				String ACTIVE_IMAGE = props.get("OK_ACTION_ACTIVE_IMAGE");
				mActionButton.setImageDrawable(am.getThemeDrawable(NORMAL_IMAGE));
				mActionButton.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	mActionButton.setImageDrawable(am.getThemeDrawable(ACTIVE_IMAGE));
		                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	mActionButton.setImageDrawable(am.getThemeDrawable(NORMAL_IMAGE));                                    
		                }
		                return false;
		            }
		        });
				final String CANCEL_NORMAL_IMAGE = props.get("CANCEL_ACTION_NORMAL_IMAGE");
				final String CANCEL_ACTIVE_IMAGE = props.get("CANCEL_ACTION_ACTIVE_IMAGE");
				mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_NORMAL_IMAGE));
				mCancelButton.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_ACTIVE_IMAGE));
		                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_NORMAL_IMAGE));
		                }
		                return false;
		            }
		        });

				mActionLayout.setOrientation(LinearLayout.VERTICAL);
				((LinearLayout.LayoutParams)mActionButton
						.getLayoutParams()).width = lm.getMetric(LayoutID.DIALOG_TYPE4_BUTTON_WIDTH);
				((LinearLayout.LayoutParams)mCancelButton
						.getLayoutParams()).width = lm.getMetric(LayoutID.DIALOG_TYPE4_BUTTON_WIDTH);
				((LinearLayout.LayoutParams)mCancelButton
						.getLayoutParams()).topMargin = lm.getMetric(LayoutID.DIALOG_BUTTON_MARGIN);
			} else if (props.get("TYPE").equals("5")) {
				// define button
				mActionButton.setVisibility(View.VISIBLE);
				// TYPE "5": horizontal like TYPE "1", but both buttons use the TYPE 1 OK width,
				// and the row height is left unchanged.
				mCancelButton.setVisibility(View.VISIBLE);

				String NORMAL_IMAGE = props.get("OK_ACTION_NORMAL_IMAGE");
				String ACTIVE_IMAGE = props.get("OK_ACTION_ACTIVE_IMAGE");
				mActionButton.setImageDrawable(am.getThemeDrawable(NORMAL_IMAGE));
				mActionButton.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	mActionButton.setImageDrawable(am.getThemeDrawable(ACTIVE_IMAGE));
		                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	mActionButton.setImageDrawable(am.getThemeDrawable(NORMAL_IMAGE));                                    
		                }
		                return false;
		            }
		        });
				final String CANCEL_NORMAL_IMAGE = props.get("CANCEL_ACTION_NORMAL_IMAGE");
				final String CANCEL_ACTIVE_IMAGE = props.get("CANCEL_ACTION_ACTIVE_IMAGE");
				mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_NORMAL_IMAGE));
				mCancelButton.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_ACTIVE_IMAGE));
		                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_NORMAL_IMAGE));                                    
		                }
		                return false;
		            }
		        });

				mActionLayout.setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout.LayoutParams)mActionButton
						.getLayoutParams()).width = lm.getMetric(LayoutID.DIALOG_TYPE1_OK_BUTTON_WIDTH);
				((LinearLayout.LayoutParams)mCancelButton
						.getLayoutParams()).width = lm.getMetric(LayoutID.DIALOG_TYPE1_OK_BUTTON_WIDTH);
				((LinearLayout.LayoutParams)mCancelButton
						.getLayoutParams()).leftMargin = lm.getMetric(LayoutID.DIALOG_BUTTON_MARGIN);
			} else if (props.get("TYPE").equals("6")) {
				// define button
				mActionButton.setVisibility(View.VISIBLE);
				// TYPE "6": a single OK button at the TYPE 4 width in a vertical row.
				String NORMAL_IMAGE = props.get("OK_ACTION_NORMAL_IMAGE");
				String ACTIVE_IMAGE = props.get("OK_ACTION_ACTIVE_IMAGE");
				mActionButton.setImageDrawable(am.getThemeDrawable(NORMAL_IMAGE));
				mActionButton.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	mActionButton.setImageDrawable(am.getThemeDrawable(ACTIVE_IMAGE));
		                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	mActionButton.setImageDrawable(am.getThemeDrawable(NORMAL_IMAGE));                                    
		                }
		                return false;
		            }
		        });

				mActionLayout.setOrientation(LinearLayout.VERTICAL);
				((LinearLayout.LayoutParams)mActionButton
						.getLayoutParams()).width = lm.getMetric(LayoutID.DIALOG_TYPE4_BUTTON_WIDTH);
			} else if (props.get("TYPE").equals("7")) {
				// TYPE "7": email entry, and TEXT1_HINT is required, since toString on a missing
				// value throws. OK is enabled and drawn with OK_ACTION_NORMAL_IMAGE only while the
				// text passes StringTool.isRegularEmail. Otherwise it is disabled and drawn with
				// NON_OK_ACTION_NORMAL_IMAGE.
				editTextArea.setVisibility(View.VISIBLE);
				mEditText.setVisibility(View.VISIBLE);
				mActionButton.setVisibility(View.VISIBLE);
				mCancelButton.setVisibility(View.VISIBLE);
				final String NORMAL_IMAGE = props.get("OK_ACTION_NORMAL_IMAGE");
				final String ACTIVE_IMAGE = props.get("OK_ACTION_ACTIVE_IMAGE");
				final String NON_OK_ACTION_NORMAL_IMAGE = props.get("NON_OK_ACTION_NORMAL_IMAGE");
				
				mEditText.setHint(props.get("TEXT1_HINT").toString());
				mEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				
				// Prefills from the stored email. A valid one enables OK. An invalid one is still
				// written unless StringTool.isNullEmpty rejects it, but OK stays disabled. A
				// rejected one leaves the field showing its hint.
				String email = PrefManager.getInstance().getEmail();
				final String NOW_NORMAL_IMAGE;
				if (! StringTool.isRegularEmail(email)) {
					L.dd("非正確email " + email);
					NOW_NORMAL_IMAGE = NON_OK_ACTION_NORMAL_IMAGE;
					mActionButton.setEnabled(false);
					if (! StringTool.isNullEmpty(email))
						mEditText.setText(email);
				} else {
					L.dd("正確email " + email);
					mActionButton.setEnabled(true);
					NOW_NORMAL_IMAGE = NORMAL_IMAGE;
					mEditText.setText(email);
				}
				
				// Added after the setText above, so the prefill does not trigger it; the initial
				// state comes from the branch above. On each later edit it checks the text again,
				// sets enabled and the image, and updates okTouch.normal so a released press
				// restores the matching image.
				mEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						String text = s.toString(); 
						final String nowNor;
						if (StringTool.isRegularEmail(text)) {
							mActionButton.setEnabled(true);
							nowNor = NORMAL_IMAGE;
						} else {
							mActionButton.setEnabled(false);
							nowNor = NON_OK_ACTION_NORMAL_IMAGE;
						}
    					mActionButton.setImageDrawable(am.getThemeDrawable(nowNor));
    					okTouch.normal = nowNor;
    					mActionButton.setOnTouchListener(okTouch);
					}
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {}
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2,
							int arg3) {}
				});
				
    			// okTouch is the shared Touch from the DialogComponent, so the watcher above can
    			// change its normal name later, which an anonymous listener with fixed names would
    			// not allow.
    			mActionButton.setImageDrawable(am.getThemeDrawable(NOW_NORMAL_IMAGE));
    			okTouch.active = ACTIVE_IMAGE;
    			okTouch.normal = NOW_NORMAL_IMAGE;
    			okTouch.btn = mActionButton;
    			mActionButton.setOnTouchListener(okTouch);

				final String CANCEL_NORMAL_IMAGE = props.get("CANCEL_ACTION_NORMAL_IMAGE");
				final String CANCEL_ACTIVE_IMAGE = props.get("CANCEL_ACTION_ACTIVE_IMAGE");
				mCancelButton.setImageDrawable(am.getThemeDrawable(CANCEL_NORMAL_IMAGE));
				
				// cancelTouch gets fixed names; only the OK button's normal image changes with
				// input.
				cancelTouch.active = CANCEL_ACTIVE_IMAGE;
				cancelTouch.normal = CANCEL_NORMAL_IMAGE;
				cancelTouch.btn = mCancelButton;
				mCancelButton.setOnTouchListener(cancelTouch);

				mActionLayout.setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout.LayoutParams)mActionButton
						.getLayoutParams()).width = lm.getMetric(LayoutID.DIALOG_TYPE1_OK_BUTTON_WIDTH);
				((LinearLayout.LayoutParams)mCancelButton
						.getLayoutParams()).width = lm.getMetric(LayoutID.DIALOG_TYPE1_CANCEL_BUTTON_WIDTH);
				((LinearLayout.LayoutParams)mActionLayout.
						getLayoutParams()).height = lm.getMetric(LayoutID.DIALOG_ACTION_LAYOUT_HEIGHT);
				((LinearLayout.LayoutParams)mCancelButton
						.getLayoutParams()).leftMargin = lm.getMetric(LayoutID.DIALOG_BUTTON_MARGIN);
			}

			// Asks for a redraw once all changes are made.
			mLayout.invalidate();
        } catch (ClassCastException e) {
        	// Both catches only log and return, so a failure keeps whatever changes ran before it.
        	L.e("get err %s", e, e.toString());
        } catch (Exception e) {
        	L.e("get err %s", e, e.toString());
        }
	}

	
}
