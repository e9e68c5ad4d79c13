/*
 * Thin forwarders to android.util.Log at error and debug level, passing tag and message through
 * unchanged.
 */
package com.drareno.utilities;

import android.util.Log;

/**
 * 日志输出，直接转给android.util.Log
 */
public class AppsLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
