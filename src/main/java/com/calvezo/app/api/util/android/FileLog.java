/*
 * Appends one line per call to application.log, kept in a hidden folder named after the app
 * package on external storage. It creates the folder and file when they are missing. Nothing is
 * written while storage is not mounted, and I/O errors are dropped without notice.
 */
package com.calvezo.app.api.util.android;

import android.os.Environment;

import com.calvezo.app.CalveZoTV;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLog {

	public static void write(String msg) {
		File dir = getLogDir();

		if (dir != null) {
			File logFile = new File(dir, "application.log");
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
				}
			}

			try {
				// The file opens in append mode and closes on each call, so every message is
				// flushed before write returns.
				BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true), 4096);
				writer.append(msg);
				writer.newLine();
				writer.flush();
				writer.close();
			} catch (IOException e) {
			}
		}
	}

	private static File getLogDir() {
		File dir = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory(), "." + CalveZoTV.getInstance().getPackageName() + "/logs");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		return dir;
	}
	
}
