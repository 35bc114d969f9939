/*
 * OrmLite row of the dvr table built from a Dvr and the current user: the Dvr id serves as primary
 * key, the user is stored as what API.md5 returns for the e-mail, and the start time is shifted by
 * the session time difference. The column constants are the names the annotations use, for
 * building queries.
 */
package com.calvezo.app.localrecordings;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Dvr;
import com.calvezo.app.api.model.Session;
import com.calvezo.app.api.model.User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Downloaded recording of a user, kept to list it when the server does not have it any more.
 */
@DatabaseTable(tableName = "dvr")
public class DvrDatabaseRecord {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USER_LOGIN = "user_login";
	public static final String COLUMN_CHANNEL_ID = "channel_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_START_TIME = "start_time";
	public static final String COLUMN_DURATION = "duration";
	public static final String COLUMN_DOWNLOAD_URL = "download_url";

	/**
	 * Not generated: the primary key is the id taken from the Dvr.
	 */
	@DatabaseField(id = true, columnName = COLUMN_ID)
	private int id;

	/**
	 * Null when the record is built with no user.
	 */
	@DatabaseField(dataType = DataType.STRING, canBeNull = true, columnName = COLUMN_USER_LOGIN)
	private String userLogin;

	@DatabaseField(dataType = DataType.INTEGER, columnName = COLUMN_CHANNEL_ID)
	private int channelId;

	/**
	 * The column is declared not null, so a Dvr with a null title cannot be inserted.
	 */
	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COLUMN_TITLE)
	private String title;

	// server time: the Dvr made from this record subtracts the time difference again
	@DatabaseField(dataType = DataType.LONG, columnName = COLUMN_START_TIME)
	private long startTime;

	@DatabaseField(dataType = DataType.STRING, canBeNull = true, columnName = COLUMN_DURATION)
	private String duration;

	@DatabaseField(dataType = DataType.STRING, canBeNull = true, columnName = COLUMN_DOWNLOAD_URL)
	private String downloadUrl;

	public DvrDatabaseRecord() {
		// empty constructor for OrmLite
	}

	public DvrDatabaseRecord(User user, Dvr dvr) {
		this.id = dvr.getId();
		this.userLogin = (user != null) ? API.md5(user.getEmail()) : null;
		this.channelId = dvr.getChannelId();
		this.title = dvr.getTitle();
		// For example, a start time of 1000 with a difference of 60 is stored as 1060.
		this.startTime = dvr.getStartTime() + Session.getDiffTime();
		this.duration = dvr.getDuration();
		this.downloadUrl = dvr.getDownloadUrl();
	}

	public int getId() {
		return id;
	}

	public int getChannelId() {
		return channelId;
	}

	public String getTitle() {
		return title;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getDuration() {
		return duration;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
