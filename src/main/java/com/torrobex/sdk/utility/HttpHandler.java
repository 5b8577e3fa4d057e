/*
 * Turns asynchronous text HTTP callbacks into a blocking call: the success and failure callbacks
 * record the outcome under the handler's own lock and wake the thread in waitResult. stop() ends
 * the wait early with a failed result. clear() resets the outcome for reuse but leaves the stop
 * flag set.
 */
package com.torrobex.sdk.utility;

import com.torrobex.sdk.I2WConfig;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class HttpHandler extends TextHttpResponseHandler {
	private boolean mResult = false;
	private String mResponse = null;
	private boolean mStop = false;
	private boolean mDone = false;

	public HttpHandler() {
		mStop = false;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		synchronized (this) {
			if (I2WConfig.DEBUG_MODE) {
				L.v("Http success");
			}
			mDone = true;
			mResult = true;
			mResponse = response;
			notifyAll();
		}
	}

	@Override
	public void onFailure(
			int statusCode,
			Header[] headers,
			String responseString,
			Throwable throwable) {
		synchronized (this) {
			if (I2WConfig.DEBUG_MODE) {
				L.v("Http failure");
			}
			mDone = true;
			mResult = false;
			// The error body, possibly null, is kept so callers can inspect it.
			mResponse = responseString;
			notifyAll();
		}
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
	}

	public void stop() {
		synchronized (this) {
			mResult = false;
			// mDone breaks the current wait and mStop ends the outer loop.
			mDone = true;
			mStop = true;
			notifyAll();
		}
	}

	public void clear() {
		mResult = false;
		mDone = false;
		mResponse = null;
	}

	public boolean getResult() {
		return mResult;
	}

	public String getResponse() {
		return mResponse;
	}

	// blocks until the request finishes or stop() is called
	public void waitResult() {
		while (!mStop) {
			synchronized (this) {
				// Checking mDone under the lock means a callback that already arrived is not
				// missed.
				if (!mDone) {
					try {
						// The timeout only re-checks; waiting continues until done or stopped.
						wait(60 * 1000);
					} catch (InterruptedException e) {
					}
				} else {
					break;
				}
			}
		}
	}
}
