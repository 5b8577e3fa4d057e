/*
 * Lists EC sub-records as full-width rows, each showing its theme image as the row background.
 * Clicking a row passes its record to the optional selection listener. Rows are reused through
 * convertView and sized from the theme image's scaled intrinsic height.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrobex.sdk.manager.AssetsManager;

import java.util.List;

public class AdECListAdapter extends BaseAdapter
{
	private List<ECAdSubRecord> mList 				 = null;
	private OnECSubRecordSelectListener mListner     = null;
	private Context mContext                         = null;	

	public AdECListAdapter(	Context ctx, 
			    			List<ECAdSubRecord> list,
			    			OnECSubRecordSelectListener l)
	{
		mContext = ctx;
		mList    = list;
		mListner = l;
	}
	
	public int getCount() {
		
		return mList.size();
	}

	
	public Object getItem(int pos) {

		// Positions past the end return null rather than throwing.
		return (pos >= mList.size())? null : mList.get(pos);
	}

	
	public long getItemId(int pos) {
		
		return pos;
	}

	
	public View getView(int pos, View v, ViewGroup parent) {
		
		// Recycled views are expected to come from createView, which is why the cast to
		// AbsListView.LayoutParams below holds.
		if(v == null)
			v = createView();
		
		if(pos >= mList.size()) {
			
			// Positions past the end keep their space in the list but are not drawn.
			v.setVisibility(View.INVISIBLE);
		}
		else {

			AssetsManager am = AssetsManager.getInstance();
			LayoutManager lm = LayoutManager.getInstance();
			
			
			final ECAdSubRecord sr = mList.get(pos);
			Drawable d       = am.getThemeDrawable(sr.getImage());
			
			if(d == null) {
				
				// A record whose image name has no theme drawable collapses to no space at all.
				v.setVisibility(View.GONE);
			}
			else {
				
				v.setVisibility(View.VISIBLE);
				
				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)v.getLayoutParams();
				layoutParams.width  = lm.getMetric(LayoutManager.LayoutID.BODY_WIDTH);
				// Row height is the image's intrinsic height after scaling, with FIT_XY stretching
				// it to BODY_WIDTH.
				layoutParams.height = lm.applyScaling(am.getThemeIntrinsicHeight(sr.getImage()));
				
				v.setBackgroundDrawable(am.getThemeDrawable(sr.getImage()));
				// A new listener is attached on each bind, so a recycled view always reports the
				// record at its current position.
				v.setOnClickListener(new View.OnClickListener() {
					

					public void onClick(View v) {

						if(mListner != null)
							mListner.onSelect(sr);
					}
				});
			}
		}
		
		return v;
	}

	/********************************
	 * Private methods
	 *********************************/
	private View createView()
	{
		LayoutManager lm = LayoutManager.getInstance();
		
		AbsListView.LayoutParams layoutParams = 
			new AbsListView.LayoutParams(
					lm.getMetric(LayoutManager.LayoutID.BODY_WIDTH),
					AbsListView.LayoutParams.WRAP_CONTENT
			);
		
		ImageView v = new ImageView(mContext);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		v.setLayoutParams(layoutParams);
		
		return v;
	}
	

	
	public static interface OnECSubRecordSelectListener {
		
		public void onSelect(ECAdSubRecord record);
	}
	
	/**
	 * Holds a URL, an image name and a type. getView looks up the image name as a theme asset.
	 */
	public static class ECAdSubRecord
	{
		private String mUrl			   = null;
		private String mImage		   = null;
		private String mType		   = null;
		
		public ECAdSubRecord(String url, String image, String type) {
			
			mUrl		= url;
			mImage		= image;
			mType		= type;
		}
		
		public String getUrl() {
			
			return mUrl;
		}
		
		public String getImage() {
			
			return mImage;
		}
		
		public String getType()  {
			
			return mType;
		}
	}
}
