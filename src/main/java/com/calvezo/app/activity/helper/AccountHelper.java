/*
 * Keeps one process-wide authentication setting in a static cache, writes it as XML to a private
 * app file and reads it back lazily. getAuthSetting returns the cached instance or, when none is
 * cached, reads the file and parses it through setAuthSetting(String), which replaces the cache.
 * The login and password setters create the cached instance or update it in place. saveAuth writes
 * whatever is cached and does nothing when the cache is empty. Email format is checked on its own
 * with a regex.
 */
package com.calvezo.app.activity.helper;

import android.content.Context;

import com.calvezo.app.api.util.Log;
import com.calvezo.app.model.AuthSetting;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class AccountHelper {

    /**
     * Shared by every caller in the process; null until a setter or a successful load fills it.
     */
    private static AuthSetting  mAuthSetting = null;

    public final static String              AUTH_FILENAME = "CalvezoAuth.xml";
    public final static Pattern             EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    public static boolean checkEmail(final String aEmail) {
        return EMAIL_ADDRESS_PATTERN.matcher(aEmail).matches();
    }

    public static void saveAuth(final Context aContext) {
        if (mAuthSetting != null) {
            final String auth = mAuthSetting.toXml();

            try {
                // MODE_PRIVATE replaces any earlier file content instead of appending.
                FileOutputStream fos = aContext.openFileOutput(AUTH_FILENAME, Context.MODE_PRIVATE);
                fos.write(auth.getBytes());
                fos.close();
            } catch (Exception e) {
                // A failed write is only logged; the cached setting stays in memory.
                Log.d("AccountHelper: " + e.getMessage());
            }
        }
    }

    public static AuthSetting getAuthSetting(final Context aContext) {
        // Null means nothing is cached and the file was missing, empty or could not be read.
        return (mAuthSetting != null) ? mAuthSetting : loadAuth(aContext);
    }

    private static AuthSetting loadAuth(final Context aContext) {
        AuthSetting authSetting = null;
        try {
            FileInputStream fis = aContext.openFileInput(AUTH_FILENAME);
            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis), 8192);
            String line;
            try {
                // BufferedReader.ready() does not test end of stream
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, so line breaks in the stored XML are
                    // dropped.
                    result.append(line);
                    if (!reader.ready()) {
                        break;
                    }
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
            // An empty file leaves the cache as it was and makes the method return null.
            if (result.toString().length() > 0) {
                setAuthSetting(result.toString());
                authSetting = mAuthSetting;
            }
        } catch (Exception e) {
        }
        return authSetting;
    }

    public static void setAuthSetting(final String aLogin, final String aPassword) {
        setAuthSetting(aLogin, aPassword, false);
    }

    /**
     * Updating in place keeps references already returned by getAuthSetting in step with the new
     * values.
     */
    public static void setAuthSetting(final String aLogin, final String aPassword, final boolean aStayLogged) {
        if (mAuthSetting == null) {
            mAuthSetting = new AuthSetting(aLogin, aPassword, aStayLogged);
        } else {
            mAuthSetting.setLogin(aLogin);
            mAuthSetting.setPassword(aPassword);
            mAuthSetting.setStayLogged(aStayLogged);
        }
    }

    /**
     * Always builds a new instance, so references returned earlier no longer follow later setter
     * calls.
     */
    public static void setAuthSetting(final String aXml) {
        mAuthSetting = new AuthSetting(aXml);
    }
}
