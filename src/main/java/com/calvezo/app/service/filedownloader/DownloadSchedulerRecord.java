/*
 * Maps one row of the download table for OrmLite. A row holds a download's primary id, secondary
 * id, source URL, target file path, status code and last modification time. A record is built from
 * a DownloadInfo before each write, and the scheduler filters and sorts on the column-name
 * constants declared here.
 */
package com.calvezo.app.service.filedownloader;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "download")
public class DownloadSchedulerRecord {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SECONDARY_ID = "secondary_id";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_FILE_PATH = "file_path";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_MODIFICATION_TIME = "modification_time";

	/**
	 * Primary key supplied by the caller rather than generated, so createOrUpdate can find an
	 * existing row by it.
	 */
	@DatabaseField(id = true, columnName = COLUMN_ID)
	private long id;

	@DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COLUMN_SECONDARY_ID)
	private long secondaryId;

	/**
	 * The URL column may be null; the file path, status and secondary id may not.
	 */
	@DatabaseField(dataType = DataType.STRING, canBeNull = true, columnName = COLUMN_URL)
	private String url;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COLUMN_FILE_PATH)
	private String filePath;

	@DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = COLUMN_STATUS)
	private int status;

	/**
	 * Milliseconds since the epoch. It has no getter here and is used for ordering in the
	 * scheduler's queries.
	 */
	@DatabaseField(dataType = DataType.LONG, columnName = COLUMN_MODIFICATION_TIME)
	private long modificationTime;

	public DownloadSchedulerRecord() {
		// empty constructor for OrmLite
	}

	/**
	 * Stamps modificationTime with the current time, so each record built for a write carries that
	 * write's time.
	 */
	public DownloadSchedulerRecord(long id, long secondaryId, String url, String filePath, int status) {
		this.id = id;
		this.secondaryId = secondaryId;
		this.url = url;
		this.filePath = filePath;
		this.status = status;
		this.modificationTime = new Date().getTime();
	}

	public DownloadSchedulerRecord(DownloadInfo info) {
		this(info.getId(), info.getSecondaryId(), info.getUrl(), info.getFilePath(), info.getStatus());
	}

	public long getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getSecondaryId() {
		return secondaryId;
	}

	public void setSecondaryId(long secondaryId) {
		this.secondaryId = secondaryId;
	}
}
