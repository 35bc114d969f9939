/*
 * Wraps one DownloadInfo and exposes its id, URL, target directory and file name, returning null
 * or -1 when no info is set. A volatile flag marks whether the task is still valid. Invalidating
 * the task also marks the download as nonexistent and removes its row through the
 * DownloadScheduler singleton.
 */
package com.calvezo.app.service.filedownloader;

import java.io.File;

public class DownloadTask {

	private static String LOG_TAG = DownloadTask.class.getName();

	private DownloadInfo mDownloadInfo;
	/**
	 * Volatile so a change made on one thread is seen by threads calling isValid.
	 */
	private volatile boolean mValid = true;

	public DownloadTask(DownloadInfo downloadInfo) {
		setDownloadInfo(downloadInfo);
	}

	public DownloadInfo getDownloadInfo() {
		return mDownloadInfo;
	}

	public String getUrl() {
		String url = null;
		if (mDownloadInfo != null) {
			url = mDownloadInfo.getUrl();
		}
		return url;
	}

	/**
	 * Returns the parent directory of the target file, not the file itself: "/sdcard/Movies/a.mp4"
	 * gives "/sdcard/Movies", and a bare name with no separator gives null.
	 */
	public String getPath() {
		String path = null;
		if (mDownloadInfo != null && mDownloadInfo.getFilePath() != null) {
			String filePath = mDownloadInfo.getFilePath();
			File file = new File(filePath);
			path = file.getParent();
		}
		return path;
	}

	public long getId() {
		long id = -1;
		if (mDownloadInfo != null) {
			id = mDownloadInfo.getId();
		}
		return id;
	}

	public String getFileName() {
		String fileName = null;
		if (mDownloadInfo != null) {
			fileName = mDownloadInfo.getFileName();
		}
		return fileName;
	}

	public void setDownloadInfo(DownloadInfo downloadInfo) {
		this.mDownloadInfo = downloadInfo;
	}

	public boolean isValid() {
		return mValid;
	}

	/**
	 * Whatever value is passed, the status is set to doesn't-exist and the row is deleted before
	 * the flag is stored. This needs a non-null download info, and the deletion is skipped when
	 * getInstance returns null.
	 */
	public void setValid(boolean valid) {
		this.mDownloadInfo.setStatus(DownloadHelper.STATUS_DOESNT_EXIST);
		DownloadScheduler downloadScheduler = DownloadScheduler.getInstance();
		if (downloadScheduler != null) {
			downloadScheduler.deleteDownload(getId());
		}
		this.mValid = valid;
	}

	/**
	 * Hash of the id's decimal text: id 5 gives "5".hashCode(), which is 53. With no info set, the
	 * id is -1 and the result is the hash of "-1".
	 */
	public int getNotificationId() {
		return getIntFromString(String.valueOf(getId()));
	}

	private int getIntFromString(String str) {
		int result = -1;
		if (str != null) {
			result = str.hashCode();
		}
		return result;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ID: ").append(getId()).append(" URL: ").append(getUrl());
		builder.append(" File path: ").append(getPath()).append(" Valid: ").append(isValid());
		return builder.toString();
	}
}
