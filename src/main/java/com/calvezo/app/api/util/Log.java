/*
 * Sends debug text to the Android log under the tag "debug" and appends it to the crash-report
 * log. It also writes the text to a file when API.isAndroidDebug and API.isAndroidDevice are both
 * true. The tag-and-message overloads join the two as "tag: msg" and pass them through d, so
 * warnings also end up at debug level.
 */
package com.calvezo.app.api.util;

import com.calvezo.app.api.API;
import com.calvezo.app.api.util.android.FileLog;
import com.calvezo.app.api.util.android.ReportLog;

public class Log {
	
	public static void d(String tag, String msg) {
		if ((tag == null) || (msg == null))
			return;
		
		d(tag + ": " + msg);
	}
	
	public static void w(String tag, String msg) {
		if ((tag == null) || (msg == null))
			return;
		
		d(tag + ": " + msg);
	}
	
	/**
	 * The throwable is not recorded; only the tag and message reach d.
	 */
	public static void w(String tag, String msg, Throwable tr) {
		if ((tag == null) || (msg == null))
			return;
		
		d(tag + ": " + msg);
	}
	
	/**
	 * Application debug
	 * @param msg
	 */
	public static void d(String msg) {
		if (msg == null)
			return;
		
		android.util.Log.d("debug", msg);
		
		try{
			// A failure while collecting for the crash report is swallowed, so the file write
			// below still runs.
			ReportLog.collect(msg);
		} catch(Exception e) { }
		
		if (API.isAndroidDebug && API.isAndroidDevice) {
			FileLog.write(msg);
		}
	}
	
	public static void printStack() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		int len = stack.length;
	
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				// Each frame goes through d, so it also reaches the report log and, in debug on a
				// device, the file.
				d(stack[i].toString());
			}
		}
	}
	
	/**
	 * File-log debug
	 * @param msg
	 */
	public static void fileLog(String msg) {
		// Unlike d, this writes to the file whatever the debug flags are, and it skips the report
		// log.
		if (msg == null)
			return;
		
		android.util.Log.d("fileLog", msg);
		FileLog.write(msg);
	}
}
