/*
 * Gathers timestamped log lines in the ACRA custom-data entry "Log", so the text travels with any
 * later crash report. Each call reads the current entry, appends the new line after a CRLF and
 * writes the whole text back, which makes the entry grow with every message.
 */
package com.calvezo.app.api.util.android;

import java.util.Calendar;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public class ReportLog {
	private static final String REPORT_KEY = "Log";
	
	public static void collect(String msg) {
		// Null or empty messages are dropped before a timestamp is added.
		if ((msg != null) && (msg.length() > 0)) {
			ErrorReporter error_reporter = null;
			
			msg = new StringBuffer()
					.append(getCurrentTime())
					.append(": ")
					.append(msg)
					.toString();
			
			error_reporter = ACRA.getErrorReporter();
			if (error_reporter != null) {
				
				String log = error_reporter.getCustomData(ReportLog.REPORT_KEY);
				
				// An empty stored entry is replaced rather than joined, so the text never starts
				// with a CRLF.
				if ((log != null) && (log.length() > 0)) {
					log = new StringBuffer()
							.append(log)
							.append("\r\n")
							.append(msg)
							.toString();
				} else {
					log = msg;
				}
				
				error_reporter.putCustomData(ReportLog.REPORT_KEY, log);
			}
		}
	}
	
	private static String getCurrentTime() {
		Calendar c = Calendar.getInstance(); 
		int hh = c.get(Calendar.HOUR_OF_DAY);
		int mm = c.get(Calendar.MINUTE);
		int ss = c.get(Calendar.SECOND);
		int mms = c.get(Calendar.MILLISECOND);
		
		// Gives the time of day with milliseconds, for example "09:05:03.007", and no date.
		return String.format("%02d:%02d:%02d.%03d", hh, mm, ss, mms);
	}
	
}
