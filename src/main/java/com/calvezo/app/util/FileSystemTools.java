/*
 * Static file helpers: making a name safe for the file system, checking external storage,
 * resolving a file or content Uri to a path, choosing a logo cache directory and setting file
 * permissions.
 */
package com.calvezo.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.calvezo.app.CalveZoTV;

import java.io.File;

public class FileSystemTools
{
	private static final String TAG = FileSystemTools.class.getName();

	public static String verifyFileName(String name) {
		// Each listed character becomes an underscore; for example "a:b/c?" becomes "a_b_c_". A
		// null name is returned as null.
		char[] restriceChars = new char[] { '|', '\\', '?', '*', '<', '\"', ':', '>', '+', '[', ']', '\'', '/' };
		if (name != null) {
			String modifiedName = name;
			for (char ch : restriceChars) {
				modifiedName = modifiedName.replace(ch, '_');
			}
			name = modifiedName;
		}
		return name;
	}

	public static boolean isSdCardAvailable() {
		// Only a read-write mount counts; read-only or removed storage gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getFilePathByUri(Uri uri) {
		String filePath = null;
		if (uri != null) {
			// A file Uri yields its path directly; a content Uri is queried for the DATA column of
			// its first row. Other schemes, a null Uri or an empty result give null.
			if (uri.getScheme().compareTo("file") == 0) {
				filePath = uri.getPath();
			} else if (uri.getScheme().compareTo("content") == 0) {
				ContentResolver cr = CalveZoTV.getInstance().getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);

				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// The stored value is parsed as a Uri so only its path part is returned.
					filePath = Uri.parse(cursor.getString(column_index)).getPath();
				}
				// The cursor is closed whether or not a row was found.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return filePath;
	}

	public static File getCacheDir(Context context) {
		File cachedir;
		if (isSdCardAvailable()) {
			// A hidden directory named after the package, with a logos subfolder, on external
			// storage; otherwise the app's internal cache.
			cachedir = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName() + "/logos");
		} else {
			cachedir = context.getCacheDir();
		}
		if (cachedir != null && !cachedir.exists()) {
			// The mkdirs result is not checked, so the returned directory may still not exist.
			cachedir.mkdirs();
		}
		return cachedir;
	}

	public static boolean setFilePermissions(File file, boolean recursive, boolean readOption, boolean writeOption, boolean executeOption, boolean ownerOnly) {
		boolean result = false;
		if (file == null) {
			Log.e(TAG, "The argument must not be null.");
		} else if (!file.exists()) {
			Log.e(TAG, "File does not exist. Nothing to set permissions to. Path: " + file.getPath());
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			Log.e(TAG, "Cannot set file permissions, this functionality is available since API level 9.");
		} else {
			// Short-circuit order: if setReadable fails, the write and execute flags are not
			// attempted.
			result = file.setReadable(readOption, ownerOnly) && file.setWritable(writeOption, ownerOnly) && file.setExecutable(executeOption, ownerOnly);
			if (!result) {
				Log.e(TAG, "Failed to set permissions for file. Path: " + file.getPath());
			} else {
				// Only direct children are changed; entries inside nested subdirectories keep
				// their permissions.
				if (file.isDirectory() && recursive) {
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						File anotherFile = files[i];
						// & binds tighter than &&, so this reads as (result & readable) &&
						// writable && executable. result is true here, so it needs all three to
						// succeed, and the loop stops at the first child that fails.
						result = result & anotherFile.setReadable(readOption, ownerOnly) && anotherFile.setWritable(writeOption, ownerOnly)
								&& anotherFile.setExecutable(executeOption, ownerOnly);
						if (!result) {
							Log.e(TAG, "Failed to set permissions for file. Path: " + anotherFile.getPath());
							break;
						}
					}
				}
			}
		}
		return result;
	}
}
