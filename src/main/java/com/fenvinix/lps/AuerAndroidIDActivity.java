/*
 * Reads the device's Android ID from the secure system settings through the given context's
 * content resolver.
 */
package com.fenvinix.lps;

import android.content.Context;
import android.provider.Settings;

public class AuerAndroidIDActivity
{
	public static String GetAndroidID(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
