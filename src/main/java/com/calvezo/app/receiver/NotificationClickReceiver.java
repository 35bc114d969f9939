/*
 * On a download-notification click, gets the download list from the helper. When the list is
 * non-empty, it opens the cancel-download screen and passes the list as an array extra.
 */
package com.calvezo.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvezo.app.activity.CancelDownloadActivitity;
import com.calvezo.app.service.filedownloader.DownloadHelper;
import com.calvezo.app.service.filedownloader.DownloadInfo;

import java.util.List;

public class NotificationClickReceiver extends BroadcastReceiver
{
	public static final String EXTRA_DOWNLOADS_INFO = "downloads_info";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(DownloadHelper.ACTION_NOTIFICATION_CLICKED))
		{
			DownloadHelper downloadHelper = DownloadHelper.getInstance();
			
			if (downloadHelper != null)
			{
				//get list of downloads
				List<DownloadInfo> downloadsInfo = downloadHelper.requestDownloadsInfo(true);
				
				if (downloadsInfo.size() > 0)
				{
					Intent cancelIntent = new Intent(context, CancelDownloadActivitity.class);
					cancelIntent.putExtra(EXTRA_DOWNLOADS_INFO, downloadsInfo.toArray(new DownloadInfo[downloadsInfo.size()]));
					// A broadcast receiver's context has no activity task, so
					// FLAG_ACTIVITY_NEW_TASK is required to start an activity from it.
					cancelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					context.startActivity(cancelIntent);
				}
			}
		}
	}
}
