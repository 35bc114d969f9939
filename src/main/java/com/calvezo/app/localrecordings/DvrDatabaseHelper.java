package com.calvezo.app.localrecordings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Dvr;
import com.calvezo.app.api.model.User;
import com.calvezo.app.database.DatabaseContextExt;
import com.calvezo.app.util.FileSystemTools;
import com.calvezo.app.util.support.SupportUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database adapter responsible for local DVR storage
 *
 */
public class DvrDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    /**
     * Computed once at class load as a full external-storage path. DatabaseContextExt then uses it
     * as-is instead of the app's database folder. A later change of storage root is not picked up.
     */
    private static final String DATABASE_NAME = getDatabasePath();
    private static final String LOG_TAG = DvrDatabaseHelper.class.getName();
    private static volatile DvrDatabaseHelper mInstance = null;
    private volatile Dao<DvrDatabaseRecord, Integer> mContentDao = null;

    /**
     * Database constructor for internal usage, won't be called manually by other classes.
     *
     * @param context - application context.
     */

    private DvrDatabaseHelper(Context context) {
        // Always wraps the CalveZoTV application instance; the context argument is not used here.
        super(new DatabaseContextExt(CalveZoTV.getInstance()), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Method which creates database instance or returns an existing one.
     *
     * @param context - application context.
     * @return database adapter instance, or null if the sdcard is not available.
     */
    public static DvrDatabaseHelper getInstance(Context context) {
        DvrDatabaseHelper result = mInstance;
        // Without the sdcard the cached instance is dropped and null is returned, so callers must
        // handle null.
        if (!FileSystemTools.isSdCardAvailable()) {
            mInstance = null; // database is on sdcard but sdcard is not available. Can't use database.
            result = null;
        } else {
            // When the sdcard is present but the file has vanished, the old helper is closed and
            // replaced. The new helper then runs onCreate on a fresh file.
            if (null != result && !isDatabaseExist()) {  //sdcard is available but database file is missing.
                //need to release database
                result.close();
                result = null;
                mInstance = null;
            }
            
            if( null == result ) {
                // Double-checked locking on the volatile field. The re-read inside the lock stops
                // two threads from both constructing a helper.
                synchronized (DvrDatabaseHelper.class) {
                    result = mInstance;
                    if (result == null) {
                        mInstance = result = new DvrDatabaseHelper(context);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Method which builds the database path on external storage.
     *
     * @return full path to the database
     */
    private static String getDatabasePath() {
        //get database full path
        StringBuilder sBuilder = new StringBuilder();
        // Yields "<root>/.<package>/recordings_meta/local_dvr.db", a dot-prefixed folder. The
        // ".db" ending means DatabaseContextExt adds no suffix.
        sBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator)
                .append(".").append(CalveZoTV.getInstance().getPackageName())
                .append(File.separator).append("recordings_meta")
                .append(File.separator).append("local_dvr.db");

        return sBuilder.toString();
    }

    private static boolean isDatabaseExist() {
        // Paths outside external storage are reported as existing, so getInstance keeps its
        // instance for them.
        boolean result = true;

        String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (DATABASE_NAME.contains(sdCardRoot) && DATABASE_NAME.length() > sdCardRoot.length()) {
            File file = new File(DATABASE_NAME);
            result = file.exists() && file.canRead();
        }
        return result;
    }

    /**
     * This method is used to create database tables necessary for application to run.
     *
     * @param database         - database.
     * @param connectionSource - database connection.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DvrDatabaseRecord.class);
            Log.d(LOG_TAG, "Database " + DATABASE_NAME + " has been created successfully.");

            //we need to explicitly set permissions for blackberry os for file & folders.
            if (SupportUtils.isBlackberry()) {
                File file = new File(DATABASE_NAME);
                FileSystemTools.setFilePermissions(file.getParentFile(), true, true, true, true, false);
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Failed to create database " + DATABASE_NAME + "!", e);
        }
    }

    /**
     * Called on database upgrades. Empty at the moment.
     *
     * @param database         - database.
     * @param connectionSource - database connection.
     * @param oldVersion       - old version.
     * @param newVersion       - new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * For internal use only.
     * Returns local DVR records DAO.
     */
    private Dao<DvrDatabaseRecord, Integer> getContentDao() throws SQLException {
        // The DAO is fetched lazily and cached. close clears it, so a reopened helper fetches a
        // new one.
        if (mContentDao == null) {
            mContentDao = getDao(DvrDatabaseRecord.class);
        }
        return mContentDao;
    }

    @Override
    public void close() {
        super.close();
        mContentDao = null;
    }

    /**
     * Puts DVR information into local database
     *
     * @param user - user information.
     * @param dvr  - dvr to be added
     */

    public boolean addDvr(User user, Dvr dvr) {
        boolean result = false;
        // A null dvr returns false without touching the database or logging.
        if (null != dvr) {
            DvrDatabaseRecord dvrRecord = new DvrDatabaseRecord(user, dvr);
            try {
                // Inserts, or updates a row with the same id. Success means at least one row
                // changed.
                int countAffected = getContentDao().createOrUpdate(dvrRecord).getNumLinesChanged();
                result = countAffected > 0;
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (result) {
                Log.d(LOG_TAG, "DVR " + dvr.getTitle() + " has been added to local database successfully.");
            } else {
                Log.d(LOG_TAG, "DVR " + dvr.getTitle() + ". Failed to add DVR to local database.");
            }
        }
        return result;
    }

    public boolean removeDvr(User user, Dvr dvr) {
        boolean result = false;
        if (null != dvr) {
            DvrDatabaseRecord dvrRecord = new DvrDatabaseRecord(user, dvr);
            try {
                // Deletion matches the record by its id. Zero affected rows reports failure.
                int countAffected = getContentDao().delete(dvrRecord);
                result = countAffected > 0;
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (result) {
                Log.d(LOG_TAG, "DVR " + dvr.getTitle() + " has been deleted from local database successfully.");
            } else {
                Log.d(LOG_TAG, "DVR " + dvr.getTitle() + ". Failed to delete DVR from local database.");
            }
        }
        return result;
    }


    //returns the user's locally stored dvr's ordered by start time, except those with ids in dvrExclude
    public List<Dvr> getDvrList(User user, Dvr[] dvrExclude) {
        List<Dvr> result = new ArrayList<Dvr>();
        List<Integer> dvrIdList = new ArrayList<Integer>();

        // Null entries in dvrExclude are skipped, and a null array excludes nothing.
        if (null != dvrExclude) {
            for (Dvr dvr : dvrExclude) {
                if (null != dvr) {
                    dvrIdList.add(dvr.getId());
                }
            }
        }

        try {
            QueryBuilder<DvrDatabaseRecord, Integer> qb = getContentDao().queryBuilder();
            // Rows are matched by the MD5 of the user's email as the login value.
            String userLogin = ((null != user) ? API.md5(user.getEmail()) : null);
            Where<DvrDatabaseRecord, Integer> where = qb.where().eq(DvrDatabaseRecord.COLUMN_USER_LOGIN, userLogin);

            // The NOT IN clause is added only when at least one id was collected.
            if (dvrIdList.size() > 0) {
                where.and().notIn(DvrDatabaseRecord.COLUMN_ID, dvrIdList);
            }

            qb.orderBy(DvrDatabaseRecord.COLUMN_START_TIME, true);

            PreparedQuery<DvrDatabaseRecord> preparedQuery = qb.prepare();
            List<DvrDatabaseRecord> queryResult = getContentDao().query(preparedQuery);
            for (DvrDatabaseRecord databaseRecord : queryResult) {
                // Every stored row comes back as a recorded DVR marked local, whatever its
                // original status.
                Dvr dvr = new Dvr(databaseRecord.getId(),
                        databaseRecord.getChannelId(),
                        databaseRecord.getTitle(),
                        databaseRecord.getStartTime(),
                        databaseRecord.getDuration(),
                        Dvr.Status.STATUS_RECORDED.getValue(),
                        Dvr.Status.STATUS_RECORDED.getCode(),
                        null,
                        databaseRecord.getDownloadUrl());
                dvr.setLocal(true);
                result.add(dvr);
            }

        } catch (SQLException e) {
            // On SQL failure the rows collected so far are returned. The result is never null.
            e.printStackTrace();
        }

        return result;
    }
}
