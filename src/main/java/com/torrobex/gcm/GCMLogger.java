/*
 * Formats a message with String.format and writes it to the Android log at the given level, under
 * a fixed tag and with a fixed prefix.
 */
package com.torrobex.gcm;

import android.util.Log;

@Deprecated
class GCMLogger {
	private final String mTag;
	private final String mLogPrefix;

	GCMLogger(String tag, String logPrefix) {
		this.mTag = tag;
		this.mLogPrefix = logPrefix;
	}

	protected void log(int level, String body, Object... args) {
		String msg = String.format(body, args);

		Log.println(level, this.mTag, this.mLogPrefix + msg);
	}
}
