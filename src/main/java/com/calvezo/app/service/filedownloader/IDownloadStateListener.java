/*
 * Callback for a stored download reaching a finished status.
 */
package com.calvezo.app.service.filedownloader;

public interface IDownloadStateListener {
	
	public void downloadStateChanged(DownloadInfo di);
}
