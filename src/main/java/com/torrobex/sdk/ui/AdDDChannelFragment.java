/*
 * Shows one channel ad page as a fragment: a scrollable ad image with a small channel icon over
 * its top-left corner, inside a padded layout with corner masking. The profile is passed in as
 * JSON in the arguments and parsed again on every onCreateView, and the built layout is cached
 * through a weak reference for reuse. Tapping the image runs handleAction. For profile ID 0 it
 * asks the activity's delegate to go home. For any other ID it sends a one-time campaign event and
 * then opens the profile URL.
 */
package com.torrobex.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.I2WAdActivity;
import com.torrobex.sdk.I2WAdEventDelegate;
import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.manager.PropertyManager;
import com.torrobex.sdk.model.DDChannelProfile;
import com.torrobex.sdk.model.UnclaimedRecord;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.UITracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDDChannelFragment  extends Fragment 
{
	/**
	 * Parsed from the "PROFILE" argument in initializeParams; stays null if parsing fails, which
	 * makes handleAction do nothing.
	 */
	protected DDChannelProfile mProfile	 	 					  = null;
	/**
	 * Set only after the campaign event is sent without an exception, so each fragment instance
	 * reports it at most once. A failed send is tried again on the next tap.
	 */
	protected boolean          mActionTriggered 				  = false;
	/**
	 * Weak, so the cached layout can be collected; onCreateView builds a new one when get()
	 * returns null.
	 */
	protected WeakReference<RelativeLayout> mRootView 	          = null;
	protected I2WAdEventDelegate      mDelegate                  = null;
	
	/**
	 * Plain fields set by newInstance, not stored in the arguments, so an instance the system
	 * recreates through the default constructor has both at 0.
	 */
	public int nowIdx = 0;
	public int index = 0; 
	
	public static AdDDChannelFragment newInstance(DDChannelProfile cp, int index, int nowIdx) {
		
	    AdDDChannelFragment fragment = new AdDDChannelFragment();
	    Bundle b = new Bundle();
	    
	    // The profile travels as a JSON string so that initializeParams can rebuild it from the
	    // arguments.
	    b.putString("PROFILE"        , cp.getJSON().toString());
		fragment.setArguments(b);
		fragment.index = index;
		fragment.nowIdx = nowIdx;
	    return fragment;
	}

	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			handleAction();
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		try {
			
			// The cast throws if the host is not an I2WAdActivity, and a null delegate throws on
			// the next line. Either way the exception is only logged and mDelegate may stay unset.
			I2WAdActivity act = (I2WAdActivity)activity;
			
			mDelegate = act.getDelegate();
			mDelegate.setOnPageEventListener(mPageEventListener);
			
		} catch (Exception e) {
			
			L.e("[AdHomeFragment] Exception at onAttach : %s", e.toString());
		}
	}
	
	protected void handleAction() {
		
		if(mProfile != null)
		{
			if( mProfile.getID() == 0 ) 
			{
				if(mDelegate != null) {
					
					mDelegate.onGoHome();
				}
			}
			else
			{
				// add aid into campaign param
				
				if( !mActionTriggered ) 
				{
					JSONObject camp = new JSONObject();
					
					try {
						
						// The campaign payload is a fixed campid of 2, the channel ID and the app
						// ID. A failure in the nested UX tracking is only logged and does not
						// reset mActionTriggered.
						camp.put("campid"   , 2);
						camp.put("channelid", mProfile.getID());
						camp.put("aid"      , PropertyManager.getInstance().getAppID());
						
						I2WAPI.getInstance().trackEvent("campaign", camp);
						
						mActionTriggered = true;
						
						try {
							JSONObject props = new JSONObject();
							props.put("channelid", mProfile.getID()); 
							UITracker.getInstance().trackAction("ENGAGE_DDCHANNEL", props);
						} catch (JSONException e) {
							L.e("Failed to track UX event", e);
						}
					} 
					catch (Exception e) {
						
						L.d("Catch exception during adding aid to campaign message", e.toString());
					}
				}
				
				String url = mProfile.getUrl();
				
				try {
					
					// Opens the URL with whatever app handles ACTION_VIEW. A null URL or no
					// matching activity throws, which is caught and logged.
					Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					
					startActivity(ie);
				}
				catch(Exception e) {
					
					L.e("[AdDDChannelFragment] Exception at launch web page : %s", e.toString());
				}
			}
		}
	}
	
	/**
	 * Registered with the delegate in onAttach. Every callback is empty, and onBackPressed and
	 * onCloseAd return false.
	 */
	protected I2WAdEventDelegate.I2WAdPageEventListener mPageEventListener = new I2WAdEventDelegate.I2WAdPageEventListener() {
		
		@Override
		public void updateView() {
			
		}
		
		@Override
		public void onShowUnclaim() {
			
		}

		@Override
		public void addUnclaim(UnclaimedRecord ur) {
			
		}

		@Override
		public void removeUnclaim(int campID) {
			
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
		public void onReferUrl(int campid,String url) {
			
		}

		@Override
		public void onPageChanged(int index) {
			
		}
		
		@Override
		public void onShowFirstUnclaimIndicator() {
			
		}
	};
	
	protected RelativeLayout createLayout()
	{	
		LayoutManager lm = LayoutManager.getInstance();
		
		// Full width and BODY_HEIGHT tall, with SIDE_PADDING on the left and right and a
		// transparent background.
		LinearLayout.LayoutParams mainParams =
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						lm.getMetric(LayoutManager.LayoutID.BODY_HEIGHT)
						);
		
		RelativeLayout layout = new RelativeLayout(getActivity());
		layout.setPadding(lm.getMetric(LayoutManager.LayoutID.SIDE_PADDING), 0, lm.getMetric(LayoutManager.LayoutID.SIDE_PADDING), 0); 
		layout.setLayoutParams(mainParams);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		return layout;
	}
	
	/**
	 * Height of the ScrollView that frames the ad image.
	 */
	protected int wallpaperHeight()
	{
		LayoutManager lm = LayoutManager.getInstance();
		return lm.getMetric(LayoutManager.LayoutID.BODY_HEIGHT);
	}
	
	/**
	 * Initial measured height of the ad image, used until the aspect-ratio height below replaces
	 * it.
	 */
	protected int adHeight()
	{
		LayoutManager lm = LayoutManager.getInstance();
		return lm.getMetric(LayoutManager.LayoutID.BODY_HEIGHT);
	}
	
	protected void createWallpaper(final RelativeLayout root)
	{
		final LayoutManager lm = LayoutManager.getInstance();
		final AssetsManager am = AssetsManager.getInstance();
		
		RelativeLayout.LayoutParams svParams = 
			new RelativeLayout.LayoutParams(
					lm.getMetric(LayoutManager.LayoutID.AD_WIDTH), 
					wallpaperHeight());
		svParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		ScrollView sv = new ScrollView(getActivity());
		sv.setLayoutParams(svParams);
		
		
		LinearLayout.LayoutParams wpParams =
			new LinearLayout.LayoutParams(
					lm.getMetric(LayoutManager.LayoutID.AD_WIDTH),
					adHeight()
					);
		
		// Measures at AD_WIDTH by the height it was last given, so setHeight controls how far the
		// ScrollView can scroll.
		final  AdImageView wp = new AdImageView(getActivity(), lm.getMetric(LayoutManager.LayoutID.AD_WIDTH), adHeight());
		wp.setScaleType(ImageView.ScaleType.FIT_START);
		wp.setLayoutParams(wpParams);
		
		wp.setOnClickListener(mOnClickListener);
		
		// For ID 0 the bundled theme image is shown directly. Otherwise the profile image is
		// loaded from its URL, with that theme image as the placeholder.
		if( mProfile.getID() == 0 )
		{
			wp.setImageDrawable(am.getThemeDrawable("ad_03.jpg"));
			
			
			int   width  = lm.applyScaling(am.getThemeIntrinsicWidth ("ad_03.jpg"));
			int   height = lm.applyScaling(am.getThemeIntrinsicHeight("ad_03.jpg"));
			// Keeps the aspect ratio at AD_WIDTH. For example, a scaled image of 300 by 450 gives
			// a ratio of 1.5, so an AD_WIDTH of 600 yields floor(900) = 900, taller than the view,
			// and the image scrolls.
			float imageRatio = (float) height/width;
			
			int finalHeight = (int) Math.floor(lm.getMetric(LayoutManager.LayoutID.AD_WIDTH) * imageRatio);
			
			wp.setHeight(finalHeight);
		}
		else
		{
			UrlImageViewHelper.setUrlDrawable(
					wp, 
					mProfile.getImage(),
					am.getThemeDrawable("ad_03.jpg"),
					
					new UrlImageViewCallback() {
						@Override
						public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
							
							// Same aspect-ratio sizing as the ID 0 branch, but using the
							// downloaded bitmap's pixel size.
							if(loadedBitmap != null && wp != null) {
								

								int   width  = lm.applyScaling(loadedBitmap.getWidth());
								int   height = lm.applyScaling(loadedBitmap.getHeight());
								float imageRatio = (float) height/width;
								
								int finalHeight = (int) Math.floor(lm.getMetric(LayoutManager.LayoutID.AD_WIDTH) * imageRatio);
								
								wp.setHeight(finalHeight);
							}
						}
				
			});
		}
		
		sv.addView(wp);
		
		
		// Starts at 0 by 0 so the icon takes no space until its bitmap loads and the callback
		// writes the scaled bitmap size into these same params.
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(0, 0);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.topMargin  = lm.getMetric(LayoutManager.LayoutID.AD_CHANNEL_ICON_TOP_MARGIN);
		iconParams.leftMargin = lm.getMetric(LayoutManager.LayoutID.AD_CHANNEL_ICON_LEFT_MARGIN);
		
		final ImageView icon = new ImageView(getActivity());
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		icon.setLayoutParams(iconParams);
		
		UrlImageViewHelper.setUrlDrawable(
				icon, 
				mProfile.getIcon(),
				null,
				new UrlImageViewCallback() {

					@Override
					public void onLoaded(	ImageView imageView, 
											Bitmap loadedBitmap, 
											String url, 
											boolean loadedFromCache) {
					
						if(loadedBitmap != null && icon != null) {
							
							int width  = lm.applyScaling(loadedBitmap.getWidth());
							int height = lm.applyScaling(loadedBitmap.getHeight());
							
							((RelativeLayout.LayoutParams)icon.getLayoutParams()).width  = width;
							((RelativeLayout.LayoutParams)icon.getLayoutParams()).height = height;
						}
					}
			
		});
		
		// Added after the ScrollView so the icon is drawn on top of the ad image.
		root.addView(sv);
		root.addView(icon);
	}
	
	protected void initializeParams() {
		
		try {
			
			// Runs on every onCreateView, but a reused cached layout keeps the image and listeners
			// from the profile it was built with.
			mProfile = new DDChannelProfile(new JSONObject(getArguments().getString("PROFILE")));
		}
		catch(Exception e) {
			
			L.e("[AdDDChannelFragment] Exception at parsing profile : %s", e.toString());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedState) {

		RelativeLayout layout = null;
		
		initializeParams();
		
		if(mRootView == null)
			layout = null;
		else
			layout = mRootView.get();
		
		if(layout == null) {
			
			layout = createLayout();
			createWallpaper(layout);
			
			CornerMaskHelper.ApplyCornerMask(getActivity(), layout);
			
			mRootView = new WeakReference<RelativeLayout>(layout);
		}
		else {
			
			// A view can have only one parent, so the cached layout is detached from the old
			// container before being returned again.
			ViewParent parent = layout.getParent();
			
			if(parent != null && parent instanceof ViewGroup) {
				
				((ViewGroup)parent).removeView(layout);
			}
		}
		
		return layout;
	}
}
