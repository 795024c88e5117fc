/*
 * Writes text to android.util.Log at info, verbose or error level when DOLOG is set. Long text is
 * split into pieces of at most 4000 characters, each logged on its own; logError passes a
 * Throwable and is not split.
 */
package com.norrivex.android.util;

import android.util.Log;

public class ZLog {

	/**
	 * A compile-time constant, so when false every logging call here does nothing.
	 */
	public static final boolean DOLOG = true;
	
	// Messages are logged in chunks of at most 4000 characters
	public static void log(String tag, String txt) {
		if (DOLOG) {
			int maxLogSize = 4000;
			int length = txt.length();
			// A 9000-character text logs three pieces of 4000, 4000 and 1000; an empty text logs
			// nothing, and a null text throws when length() is read.
			for (int start = 0; start < length; start += maxLogSize) {
			    Log.i(tag, txt.substring(start, Math.min(length, start + maxLogSize)));
			}
		}
	}

	public static void v(String tag, String txt) {
		if (DOLOG) {
			int maxLogSize = 4000;
			int length = txt.length();
			for (int start = 0; start < length; start += maxLogSize) {
			    Log.v(tag, txt.substring(start, Math.min(length, start + maxLogSize)));
			}
		}
	}
	
	public static void e(String tag, String txt) {
		if (DOLOG) {
			int maxLogSize = 4000;
			int length = txt.length();
			for (int start = 0; start < length; start += maxLogSize) {
			    Log.e(tag, txt.substring(start, Math.min(length, start + maxLogSize)));
			}
		}
	}

	public static void logError(String tag, String msg, Throwable t) {
		if (DOLOG) {
			Log.e(tag, msg, t);
		}
	}

}
