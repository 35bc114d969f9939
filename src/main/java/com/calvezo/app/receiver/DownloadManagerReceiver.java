/*
 * Handles the download-complete broadcast. It finds the scheduler's record for the reported id,
 * asks the helper for that download's current status, and hands the updated record back to the
 * scheduler.
 */
package com.calvezo.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvezo.app.service.filedownloader.DownloadHelper;
import com.calvezo.app.service.filedownloader.DownloadInfo;
import com.calvezo.app.service.filedownloader.DownloadScheduler;

/**
 *
 * Download manager receiver
 */
public class DownloadManagerReceiver extends BroadcastReceiver
{	
	/**
	 *
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(DownloadHelper.ACTION_DOWNLOAD_COMPLETE))
		{
			// Is -1 when the extra is absent; the scheduler lookup below then decides whether that
			// id matches any record.
			long id = intent.getLongExtra(DownloadHelper.EXTRA_DOWNLOAD_ID, -1);
			boolean isDownloadManager = !DownloadHelper.USE_LEGACY_DOWNLOAD_SERVICE;
			
			DownloadScheduler scheduler = DownloadScheduler.getInstance();
			
			if (scheduler != null)
			{
				// The flag tells the scheduler which kind of id the broadcast carries. The
				// record's own id then replaces it for the status request.
				DownloadInfo info = scheduler.getDownloadInfo(id, isDownloadManager);
				
				if (info != null)
				{
					id = info.getId();
					DownloadHelper helper = DownloadHelper.getInstance();
					
					if (helper != null)
					{
						info.setStatus(helper.requestDownloadStatus(id));
						
						scheduler.addOrUpdateDownload(info);
					}
				}
			}
		}
	}
}
