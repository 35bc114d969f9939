package com.calvezo.app.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * This class extends ContextWrapper and makes databases whose name is a path on<br>
 * external storage (sdcard) be stored at that path. Other databases use the default location.
 *
 */
public class DatabaseContextExt extends ContextWrapper {
    private static final String LOG_TAG = "DatabaseContextExt";

    /**
     * Public constructor of database context extension. Calls super constructor.
     *
     * @param base - base android context.
     */
    public DatabaseContextExt(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File result = null;
        String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The name counts as an external path only if it contains the storage root and is longer
        // than it. The root alone goes to the default location. The root may appear anywhere in
        // the name, not just at the start.
        if (name.contains(sdCardRoot) && name.length() > sdCardRoot.length()) {
            String databasePath = name;
            // ".db" is appended when missing, so "<root>/x/meta" opens "<root>/x/meta.db".
            if (!name.endsWith(".db")) {
                databasePath = name + ".db";
            }
            result = new File(databasePath);
            // Parent folders are created first so SQLite can create the file. A failed mkdirs is
            // ignored here.
            if (!result.getParentFile().exists()) {
                result.getParentFile().mkdirs();
            }

            Log.d(LOG_TAG, "Creating database " + result.getName() + " at " + result.getParentFile().getAbsolutePath());
        } else {
            Log.d(LOG_TAG, "Creating database " + name + " at default location.");
            result = super.getDatabasePath(name);
        }

        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        File databasePath = getDatabasePath(name);
        // The mode and factory arguments are not used; every database opens through the resolved
        // path with no cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(databasePath, null);
    }
}
