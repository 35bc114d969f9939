/*
 * Reads the download list passed in the intent, lists the file names under a confirmation message,
 * and on Stop passes all their ids to DownloadHelper.remove. The activity sets no layout, so the
 * dialog is its only UI and closing the dialog ends the activity.
 */
package com.calvezo.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calvezo.app.R;
import com.calvezo.app.receiver.NotificationClickReceiver;
import com.calvezo.app.service.filedownloader.DownloadHelper;
import com.calvezo.app.service.filedownloader.DownloadInfo;

/**
 * Started from the download notification: asks whether to stop the running downloads, and stops them.
 */
public class CancelDownloadActivitity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final DownloadInfo[] downloads = DownloadInfo.toDownloadInfo(getIntent().getParcelableArrayExtra(NotificationClickReceiver.EXTRA_DOWNLOADS_INFO));
		// No download list in the intent means there is nothing to confirm, so the activity closes
		// at once.
		if (downloads == null) {
			finish();
			return;
		}

		StringBuilder message = new StringBuilder(getString(R.string.file_download_service_stop_download_confirm_message));
		for (DownloadInfo info : downloads) {
			message.append("\n").append(info.getFileName());
		}

		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.file_download_service_stop_download)
			.setMessage(message)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.buttons_stop, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					long[] ids = new long[downloads.length];
					for (int i = 0; i < downloads.length; i++) {
						ids[i] = downloads[i].getId();
					}
					DownloadHelper helper = DownloadHelper.getInstance();
					// Removal is skipped when DownloadHelper.getInstance returns null.
					if (helper != null) {
						helper.remove(ids);
					}
				}
			})
			.setNegativeButton(R.string.buttons_close, null)
			.create();
		// Finishes the activity whichever way the dialog closes: Stop, Close or back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
}
