/*
 * Models one DVR recording from the server and links it to a local download file, the local
 * recordings database and a per-user preference flag. The constructor shifts the start time by the
 * server clock offset kept in Session, then builds the download file path from the id, title,
 * start time, download URL extension and current user. All of these must therefore be ready before
 * construction. deleteDownload removes the file first and drops the database row only after that
 * succeeds. The static helpers keep a per-user "already warned" flag in shared preferences, so the
 * warning dialog shows only while that flag is unset.
 */
package com.calvezo.app.api.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.os.Environment;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.api.API;
import com.calvezo.app.localrecordings.DvrDatabaseHelper;
import com.calvezo.app.service.filedownloader.DownloadHelper;
import com.calvezo.app.service.filedownloader.DownloadInfo;
import com.calvezo.app.util.FileSystemTools;

import java.io.File;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class Dvr
{
	/**
	 * Sorts recordings newest first.
	 */
	public static final class DvrStartTimeComparator implements Comparator<Dvr>
	{
		@Override
		public int compare(Dvr o1, Dvr o2)
		{
			Long starttime1 = o1.getStartTime();
			Long starttime2 = o2.getStartTime();		
			// The arguments are swapped on purpose: comparing o2 to o1 gives descending order, so
			// a start time of 2000 sorts before 1000.
			return starttime2.compareTo(starttime1);			
		}	
	}
	
	private int mId;
	private int mChannelId;
	private String mTitle;
	/**
	 * Seconds on the device clock, already corrected by the server offset when set through the
	 * constructor.
	 */
	private long mStartTime;
	private String mDuration;
	private String mStatus;
	private int mStatusCode;
	private String mStreamUrl;
	private String mDownloadUrl;
	private boolean mLocal;
	
	/**
	 * Can be optional.
	 */
	private DownloadInfo downloadInfo;
	
	/**
	 * Pairs a display label with the numeric server status code. The three failure states share
	 * the label "Failed" and differ only in code (4, 5, 8), so compare codes and not labels.
	 */
	public enum Status
	{
		STATUS_QUEUED("Queued", 0),
		STATUS_ACCEPTED("Accepted", 1),
		STATUS_RECORDING("Recording", 2),
		STATUS_RECORDED("Recorded", 3),
		STATUS_FAILED_EXPIRED("Failed", 4),
		STATUS_FAILED_STREAM_NOT_FOUND("Failed", 5),
		STATUS_FAILED_FTP_UPLOAD("Failed", 8);

		private String status;
		private int code;
		
		Status(String status, int code)
		{
			this.status = status;
			this.code = code;
		}
		
		public String getValue()
		{
			return status;
		}
		
		public int getCode()
		{
			return code;
		}	
		
		@Override
		public String toString()
	    {	
			return status;	
		}
	}
	
	public Dvr()
	{
	}

	public Dvr(int id, int channelId, String title, long starttime, String duration, String status, int statusCode, String streamUrl, String downloadUrl)
	{
		mId = id;
		mChannelId = channelId;
		mTitle = title;
		// Converts server time to device time. If the server clock is 10 s ahead (diffTime 10), a
		// server start of 2000 is stored as 1990.
		mStartTime = starttime - Session.getDiffTime();		

		mDuration = duration;
		mStatus = status;
		mStatusCode = statusCode;
		mStreamUrl = streamUrl;
		mDownloadUrl = downloadUrl;
		
		// The file path is computed once, here. Later setTitle, setId or a user change does not
		// move it, and getTitle must not be null because the file name lowercases it.
		downloadInfo = new DownloadInfo(downloadUrl, getDownloadFilePath());
	}
	
	public Dvr(int id, int channelId, String title, long starttime, String duration, String status, int statusCode, String streamUrl)
	{
		// Passes a null download URL, so the file name gets whatever extension DownloadHelper
		// reports for null, if any.
		this(id, channelId, title, starttime, duration, status, statusCode, streamUrl, null);
	}
	
	public int getId()
	{
		return mId;
	}

	public void setId(int id)
	{
		mId = id;
	}

	public int getChannelId()
	{
		return mChannelId;
	}

	public void setChannelId(int channelId)
	{
		mChannelId = channelId;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public long getStartTime()
	{
		return mStartTime;
	}

	/**
	 * Stores the value as given, with no server offset correction, unlike the constructor.
	 */
	public void setStarttime(long starttime)
	{
		mStartTime = starttime;
	}
	
	public DownloadInfo getDownloadInfo()
	{
		return downloadInfo;
	}
	
	public void setDownloadInfo(DownloadInfo downloadInfo)
	{
		this.downloadInfo = downloadInfo;
	}
	
	public String getStarttimeString()
	{
		// The start time is in seconds and Date wants milliseconds, hence the factor 1000.
		Date date = new Date(mStartTime * 1000L);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		int dd = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based, so 1 is added to print January as 01.
		int MM = calendar.get(Calendar.MONTH) + 1;
		int yyyy = calendar.get(Calendar.YEAR);
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mm = calendar.get(Calendar.MINUTE);
		
		// Uses the default time zone of the Calendar, so the same recording can format differently
		// on devices in other zones.
		return String.format(Locale.US,"%02d.%02d.%04d %02d:%02d", dd, MM, yyyy, hh, mm);
	}

	public String getDuration()
	{
		return mDuration;
	}

	public void setDuration(String duration)
	{
		mDuration = duration;
	}

	public String getStatus()
	{
		return mStatus;
	}

	public void setStatus(String status)
	{
		mStatus = status;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}
	
	public void setStatusCode(int statusCode)
	{
		mStatusCode = statusCode;
	}
	
	public String getStreamUrl()
	{
		return mStreamUrl;
	}

	public void setStreamUrl(String streamUrl)
	{
		mStreamUrl = streamUrl;
	}

	public String getDownloadUrl()
	{
		return mDownloadUrl;
	}
	
	public void setDownloadUrl(String downloadUrl)
	{
		mDownloadUrl = downloadUrl;
	}
	
	public String getDownloadFilePath()
	{
		String path = getDownloadDir();
		String name = getDownloadFileName();
		File file = new File(path, name);
		return file.getAbsolutePath();
	}
	
	/**
	 * Builds "rec_<id>_<lowercased title>_<dd.MM.yyyy HH:mm>[.<ext>]". For id 7 and title "News
	 * Night" this gives "rec_7_news night_..." before the space replacement.
	 */
	public String getDownloadFileName()
	{
		StringBuilder sb = new StringBuilder();			
		sb.append("rec");
		sb.append('_');
		sb.append(getId());
		sb.append('_');
		sb.append(getTitle().toLowerCase());
		sb.append('_');
		sb.append(getStarttimeString());
		
		// The extension is appended only when non-empty, so a URL without one yields a name with
		// no dot suffix.
		String extension = DownloadHelper.getFileExtensionByUrl(getDownloadUrl());
		if (extension != null && extension.length() > 0)
		{
			sb.append('.');
			sb.append(extension);
		}			
		
		// All spaces become underscores, including the one between date and time, e.g.
		// "rec_7_news_night_dd.MM.yyyy_HH:mm". The result then passes through
		// FileSystemTools.verifyFileName.
		String name = sb.toString().replace(' ', '_');
		return FileSystemTools.verifyFileName(name);
	}
	
	/**
	 * Return the directory (on the SD card) where dvr recordings should be stored.
	 * If a user is logged in, a subdirectory named by the MD5 of the user's email is used.
	 * 
	 * @return the directory (on the SD card) where dvr recordings should be stored.
	 */
	public static String getDownloadDir()
	{
		StringBuilder sb = new StringBuilder();		
		
		// The path lives under the external storage root, in a folder named after the app package.
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		sb.append(File.separator);
		sb.append(CalveZoTV.getInstance().getPackageName());
		sb.append(File.separator);		
		sb.append("recordings");
		
		// Recordings of different logged-in users land in separate subfolders. With no user the
		// base "recordings" folder is used.
		String md5 = getCurrentUserLoginMd5();
		if (md5 != null)
		{
			sb.append(File.separator);
			sb.append(md5);
		}
		
		return sb.toString();		
	}
	
	/**
	 * Get encoded MD5 from current user email.
	 * 
	 * @return the encoded user's email to MD5 or null if no valid user
	 */
	private static String getCurrentUserLoginMd5()
	{
		String result = null;
		User user = API.getInstance().getUser();
		if (user != null)
		{
			String email = user.getEmail();
			// Hashes the email with API.md5. The result is used as a directory name and as a
			// preferences key suffix.
			result = API.md5(email);
		}
		
		return result;
	}
	
	/**
	 * Delete downloaded file and remove data of this dvr from the database.
	 * 
	 * @return true if the downloaded file was removed or there was none
	 */
	public boolean deleteDownload()
	{
		// at first try to remove downloaded file
		boolean result = true;
		// With no DownloadInfo there is nothing to delete, so result stays true and the row is
		// still removed.
		if (downloadInfo != null)
			result = downloadInfo.deleteDownload();
		
		// A failed file delete keeps the database row, so the recording stays listed and the call
		// can be retried.
		if (result)
		{		
			// if file has been successfully removed then remove dvr details from table too
			DvrDatabaseHelper db = DvrDatabaseHelper.getInstance(MainActivity.getInstance());
			// If no database helper is available the row is left in place, but the method still
			// returns the file result.
			if (db != null)
			{
				User user = API.getInstance().getUser();
				db.removeDvr(user, this);
			}
		}
		
		return result;
	}

	public boolean isLocal()
	{
		return mLocal;
	}

	public void setLocal(boolean mLocal)
	{
		this.mLocal = mLocal;
	}
	
	/**
	 * Reads the flag that records whether this user has seen the warning. The default is false, so
	 * a new user sees it once.
	 */
	public static boolean isUserInformedLocalRecordingMightNotBeSupported()
	{
		String md5 = "";
		User user = API.getInstance().getUser();
		if (user != null)
			md5 = API.md5(user.getEmail());

		// The key is suffixed with the email MD5 so each user has their own flag. With no user
		// logged in the bare prefix is used.
		String key = "message_downloaded_content_support" + md5;
		return CalveZoTV.getInstance().getSharedPreferences("dvr_download", Context.MODE_PRIVATE).getBoolean(key, false); 
	}
	
	public static void setUserInformedLocalRecordingMightNotBeSupported(boolean value)
	{
		String md5 = "";
		User user = API.getInstance().getUser();
		if (user != null)
			md5 = API.md5(user.getEmail());

		String key = "message_downloaded_content_support" + md5;
		
		SharedPreferences preferences = CalveZoTV.getInstance().getSharedPreferences("dvr_download", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously, so the flag is stored before the method returns.
		editor.commit();
	}
	
	/**
	 * Informs the given User about that cannot download DVR on some devices.
	 * 
	 * @param context the context which will be used to get resources (strings).
	 * @param clickListener the listener on buttons
	 */
	public static void informUserLocalRecordingMightNotBeSupported(Context context, OnClickListener clickListener)
	{
		// The dialog is skipped once the flag for the current user is set.
		if (!Dvr.isUserInformedLocalRecordingMightNotBeSupported())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(context.getText(R.string.activity_recordings))
				.setMessage(context.getText(R.string.recordings_alert_local_recording_might_not_be_supported))
				.setIcon(android.R.drawable.ic_dialog_info);
			
			// A null listener is replaced by a no-op, so both buttons only close the dialog.
			if (clickListener == null)
			{
				// just show that message
				clickListener = new OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{						
					}
				};
			}
			
			AlertDialog dialog = builder.create();			
			// Both buttons share one listener. A caller tells them apart by the which argument,
			// BUTTON_POSITIVE or BUTTON_NEGATIVE.
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getText(R.string.buttons_continue), clickListener);
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(R.string.buttons_cancel), clickListener);
			dialog.show();
			
			// The flag is set as soon as the dialog is shown, not when a button is pressed.
			// Dismissing it any way still counts as informed.
			Dvr.setUserInformedLocalRecordingMightNotBeSupported(true);
		}
	}
}
