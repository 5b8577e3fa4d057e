/*
 * Declares the callbacks through which ad screens report claim, redeem, points, login, progress,
 * paging and touch events, plus a nested listener interface for page objects. An implementer of
 * the outer interface is given one page listener through setOnPageEventListener. The two
 * interfaces share several method names, such as onRedeemFailed and onClaimSuccess, but nothing
 * here ties one to the other.
 */
package com.torrobex.sdk;

import com.torrobex.sdk.model.UnclaimedRecord;

public interface I2WAdEventDelegate {
	public void setOnPageEventListener(I2WAdPageEventListener listener);
	public void onShowFirstClaimSuccess();
	public void onStartAd();
	public void onUnclaimAdded(UnclaimedRecord unclaim);
	public void onUnclaimRemoved(int index);
	public void requestNewDDChannel();
	public void onRedeemFailed();	
	public void onShowUnclaim();
	public void onTouchDown();
	public void onTouchUp();
	public void onDisableViewPager();
	public void onEnableViewPager();
	public void onPointsChanged();
	public void onPointsStatusChanged();
	public void onReferUrl(int adId, String webUrl);
	public void onRedeemSuccess();
	public void onGoHome();
	public void onClaimSuccess();
	public void onClaimFailed();
	public void onStartProgress();
	public void onEndProgress();
	public void onClaimClickOK();
	public void onFBLogin();
	public void onFBLoginSuccess();
	public void onFBLoginFailed();
	
	/**
	 * Page-level counterpart that adds Activity lifecycle hooks (start, stop, pause) and two
	 * boolean-returning methods, onCloseAd and onBackPressed, which the outer interface lacks.
	 */
	public interface I2WAdPageEventListener {
		public void onRedeemFailed();
		public void onShowUnclaim();
		public void onPageChanged(int position);
		public void removeUnclaim(int index);
		public void addUnclaim(UnclaimedRecord unclaim);
		public void onShowFirstUnclaimIndicator();
		public void onReferUrl(int adId, String webUrl);
		public void onRedeemSuccess();
		public void updateView();
		public boolean onCloseAd();
		public boolean onBackPressed();

		public void onActivityStart();
		public void onActivityStop();
		public void onActivityPause();
		public void onClaimFailed();
		public void onClaimSuccess();
		public void onFBLoginSuccess();
		public void onFBLoginFailed();
	}
}
