/*
 * Keeps a table of download records in a SQLite database on external storage, and reads and writes
 * it through an OrmLite DAO. getInstance hands out one shared helper. It rebuilds the helper when
 * the database file has disappeared and drops it when the SD card is unavailable. Callers store a
 * download's current state with addOrUpdateDownload. They read it back by primary or secondary id,
 * by active status, or as the next paused or pending entry, and each query orders rows by last
 * modification time. When a stored download reaches a successful, failed or doesn't-exist status,
 * registered state listeners are told.
 */
package com.calvezo.app.service.filedownloader;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.database.DatabaseContextExt;
import com.calvezo.app.util.FileSystemTools;
import com.calvezo.app.util.support.SupportUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DownloadScheduler extends OrmLiteSqliteOpenHelper {
	/**
	 * Full absolute path under the external storage root, passed to the helper as the database
	 * name. It is computed once when the class loads, so CalveZoTV.getInstance() must already
	 * return a usable context by then.
	 */
	private static final String DATABASE_NAME = getDatabasePath();
	private static final int DATABASE_VERSION = 1;
	private static final String LOG_TAG = DownloadScheduler.class.getName();

	/**
	 * Volatile so the unsynchronized read in getInstance sees a fully published helper.
	 */
	private static volatile DownloadScheduler mInstance = null;

	/**
	 * Cached DAO, created lazily by getDownloadDao and reset by close.
	 */
	private volatile Dao<DownloadSchedulerRecord, Integer> mContentDao = null;

	/**
	 * Static, so registrations outlive any single helper instance, including ones that getInstance
	 * discards and replaces.
	 */
	private static List<IDownloadStateListener> mDownloadStateListeners = new ArrayList<IDownloadStateListener>();

	/**
	 * Double-checked locking: once an instance exists, the unsynchronized read returns it quickly.
	 * The second read inside the lock stops two threads from each building a helper.
	 */
	public static DownloadScheduler getInstance() {
		DownloadScheduler instance = mInstance;
		if (FileSystemTools.isSdCardAvailable()) {
			//if sd card isn't available there is no any way to create database
			//it makes sense to check existence of database file and close if it was deleted manually
			if (instance != null && !isDatabaseExist()) {
				instance.close();
				// Clearing both the local and the shared reference forces the block below to
				// construct a fresh helper for the missing file.
				instance = mInstance = null;
			}
			if (instance == null) {
				synchronized (DownloadScheduler.class) {
					instance = mInstance;
					if (instance == null) {
						instance = new DownloadScheduler();
						mInstance = instance;
					}
				}
			}
		} else {
			// Only the shared field is cleared here. The value returned is the one read on entry,
			// so this call may still hand back the old helper.
			mInstance = null;
		}
		return instance;
	}

	/**
	 * Builds "<external root>/.<package name>/downloads_meta/downloads.db".
	 */
	private static String getDatabasePath() {
		StringBuilder path = new StringBuilder();
		path.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		path.append(File.separator).append(".").append(CalveZoTV.getInstance().getPackageName());
		path.append(File.separator).append("downloads_meta").append(File.separator).append("downloads.db");
		return path.toString();
	}

	/**
	 * Reports true by default. It checks that the file exists and is readable only when the
	 * database path contains the current external storage root and is longer than it, so a path
	 * outside the root is treated as present.
	 */
	private static boolean isDatabaseExist() {
		boolean result = true;
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (DATABASE_NAME.contains(sdPath) && DATABASE_NAME.length() > sdPath.length()) {
			File dbFile = new File(DATABASE_NAME);
			result = dbFile.exists() && dbFile.canRead();
		}
		return result;
	}

	private DownloadScheduler() {
		// The null factory selects the default SQLite cursor factory.
		super(new DatabaseContextExt(CalveZoTV.getInstance()), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try
		{
			// Columns and the primary key come from the DownloadSchedulerRecord annotations.
			TableUtils.createTable(connectionSource, DownloadSchedulerRecord.class);
			Log.d(LOG_TAG, "Database " + DATABASE_NAME + " has been created successfully.");
			if(SupportUtils.isBlackberry()) {
				FileSystemTools.setFilePermissions(new File(DATABASE_NAME).getParentFile(), true, true, true, true, false);
			}
		} catch (SQLException e) {
			// A failure is only logged and not rethrown.
			Log.e(LOG_TAG, "Failed to create database " + DATABASE_NAME + "!", e);
		}
	}

	/**
	 * Empty: with DATABASE_VERSION at 1 no migration runs, so raising the version needs schema
	 * code here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	private Dao<DownloadSchedulerRecord, Integer> getDownloadDao() throws SQLException {
		if(mContentDao == null)
		{
			mContentDao = getDao(DownloadSchedulerRecord.class);
		}
		return mContentDao;
	}

	@Override
	public void close() {
		super.close();
		// Dropping the cached DAO makes getDownloadDao fetch a new one if this helper is used
		// again.
		mContentDao = null;
	}

	/**
	 * Writes by primary id: createOrUpdate inserts a new row or updates the row with the same id.
	 * The record constructor stamps the current time, so every write also moves the row's
	 * modification time forward. Returns false for null input, an SQL error or no changed rows.
	 */
	public boolean addOrUpdateDownload(DownloadInfo downloadInfo) {
		boolean added = false;
		if (downloadInfo != null) {
			DownloadSchedulerRecord record = new DownloadSchedulerRecord(downloadInfo);
			try {
				added = getDownloadDao().createOrUpdate(record).getNumLinesChanged() > 0;
				// Listeners hear only about writes that changed a row and left the download
				// successful, failed or doesn't-exist. Paused, pending and running writes stay
				// silent.
				if(added && (downloadInfo.getStatus() == DownloadHelper.STATUS_SUCCESSFUL
						|| downloadInfo.getStatus() == DownloadHelper.STATUS_FAILED
						|| downloadInfo.getStatus() == DownloadHelper.STATUS_DOESNT_EXIST)) {
					notifyDownloadStateListeners(downloadInfo);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (added) {
				Log.d(LOG_TAG, "Download ID: " + record.getId() + " has been added to database successfully.");
			} else {
				Log.d(LOG_TAG, "Download ID: " + record.getId() + ". Failed to add download to database.");
			}
		}
		return added;
	}

	/**
	 * Returns every record, or only paused, pending and running ones, with the oldest modification
	 * first. An SQL error yields an empty list.
	 */
	public List<DownloadInfo> getDownloadInfoList(boolean onlyActiveDownloads) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		try {
			QueryBuilder<DownloadSchedulerRecord, Integer> queryBuilder = getDownloadDao().queryBuilder();
			if(onlyActiveDownloads) {
				List<Integer> statuses = new ArrayList<Integer>();
				//add all statuses that represents active downloads here
				statuses.add(DownloadHelper.STATUS_PAUSED);
				statuses.add(DownloadHelper.STATUS_PENDING);
				statuses.add(DownloadHelper.STATUS_RUNNING);
				queryBuilder.where().in(DownloadSchedulerRecord.COLUMN_STATUS, statuses);
			}
			queryBuilder.orderBy(DownloadSchedulerRecord.COLUMN_MODIFICATION_TIME, true);
			PreparedQuery<DownloadSchedulerRecord> selectQuery = queryBuilder.prepare();

			List<DownloadSchedulerRecord> entries = getDownloadDao().query(selectQuery);
			for (DownloadSchedulerRecord downlaodRecord : entries) {
				DownloadInfo info = new DownloadInfo(downlaodRecord);
				list.add(info);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public boolean deleteDownload(long downloadId) {
		boolean deleted = false;
		try {
			DeleteBuilder<DownloadSchedulerRecord, Integer> deleteBuilder = getDownloadDao().deleteBuilder();
			deleteBuilder.where().eq(DownloadSchedulerRecord.COLUMN_ID, downloadId);
			deleted = deleteBuilder.delete() > 0 ? true : false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deleted;
	}

	/**
	 * Delegates to the list query with a one-element array and returns the earliest-modified
	 * match, or null when none match. With secondary ids, several rows may share the value.
	 */
	public DownloadInfo getDownloadInfo(long downloadId, boolean isSecondaryId) {
		List<DownloadInfo> list = getDownloadInfoList(new long[]{downloadId}, isSecondaryId);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	public DownloadInfo getDownloadInfo(long downloadId) {
		return getDownloadInfo(downloadId, false);
	}

	public List<DownloadInfo> getDownloadInfoList(long[] downloadIds) {
		return getDownloadInfoList(downloadIds, false);
	}

	/**
	 * Matches rows whose primary id is in the array, or whose secondary id is when isSecondaryIds
	 * is true. A null array becomes an empty id list, and results come oldest modification first.
	 */
	public List<DownloadInfo> getDownloadInfoList(long[] downloadIds, boolean isSecondaryIds) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		List<Long> ids = new ArrayList<Long>();
		if (downloadIds != null) {
			for (int i = 0; i < downloadIds.length; i++) {
				ids.add(downloadIds[i]);
			}
		}
		try {
			QueryBuilder<DownloadSchedulerRecord, Integer> queryBuilder = getDownloadDao().queryBuilder();
			String colName = isSecondaryIds ? DownloadSchedulerRecord.COLUMN_SECONDARY_ID
					: DownloadSchedulerRecord.COLUMN_ID;
			queryBuilder.where().in(colName, ids);
			queryBuilder.orderBy(DownloadSchedulerRecord.COLUMN_MODIFICATION_TIME, true);
			PreparedQuery<DownloadSchedulerRecord> selectQuery = queryBuilder.prepare();

			List<DownloadSchedulerRecord> entries = getDownloadDao().query(selectQuery);
			for (DownloadSchedulerRecord record : entries) {
				DownloadInfo info = new DownloadInfo(record);
				list.add(info);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Picks one paused or pending download; running ones are excluded. With inAscendingOrder true
	 * the least recently modified row wins, otherwise the most recent one. Returns null when none
	 * qualify or the query fails.
	 */
	public DownloadInfo getNextDownload(boolean inAscendingOrder) {
		List<Integer> statuses = new ArrayList<Integer>();
		statuses.add(DownloadHelper.STATUS_PAUSED);
		statuses.add(DownloadHelper.STATUS_PENDING);
		try {
			QueryBuilder<DownloadSchedulerRecord, Integer> queryBuilder = getDownloadDao().queryBuilder();
			queryBuilder.where().in(DownloadSchedulerRecord.COLUMN_STATUS, statuses);
			queryBuilder.orderBy(DownloadSchedulerRecord.COLUMN_MODIFICATION_TIME, inAscendingOrder);
			queryBuilder.limit(1L);
			PreparedQuery<DownloadSchedulerRecord> selectQuery = queryBuilder.prepare();

			List<DownloadSchedulerRecord> entries = getDownloadDao().query(selectQuery);
			if (entries.size() > 0) {
				DownloadSchedulerRecord record = entries.get(0);
				return new DownloadInfo(record);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public DownloadInfo getNextDownload() {
		return getNextDownload(true);
	}
	
	/**
	 * Runs on the caller's thread from inside addOrUpdateDownload, and null entries are skipped.
	 */
	private void notifyDownloadStateListeners(DownloadInfo downloadInfo) {
		for (IDownloadStateListener listener : mDownloadStateListeners) {
			if(listener != null) {
				listener.downloadStateChanged(downloadInfo);
			}
		}
	}
	
	public void addDownloadStateListener(IDownloadStateListener listener) {
		// Null and duplicates, judged by equals, are ignored, so each listener is called once per
		// change.
		if(listener != null && !mDownloadStateListeners.contains(listener)) {
			mDownloadStateListeners.add(listener);
		}
	}
	
	public void removeDownloadStateListener(IDownloadStateListener listener) {
		if(mDownloadStateListeners.contains(listener)) {
			mDownloadStateListeners.remove(listener);
		}
	}
}
