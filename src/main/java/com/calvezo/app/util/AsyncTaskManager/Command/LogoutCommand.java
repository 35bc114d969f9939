/*
 * Logs the user out of the shared API. Given a context with a stay-logged setting, it first clears
 * the stored password and flag and saves them, so a later InitCommand does not log in again. It
 * does nothing when the API is unavailable and always returns null.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import android.content.Context;

import com.calvezo.app.activity.helper.AccountHelper;
import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.model.AuthSetting;

public class LogoutCommand implements ICommand
{

    private Context mContext;

    public LogoutCommand(Context context){
        mContext = context;
    }

    @Override
    public Object run() {

        API api = API.getInstance();

        if (!API.isAvailable()) {
            Log.d("API is not available!");
        } else {

            if (mContext != null) {
                AuthSetting as = AccountHelper.getAuthSetting(mContext);
                if ((as != null) && as.isStayLogged()) {
                    Log.d("Logout: reset auth settings...");
                    as.setPassword("");
                    as.setStayLogged(false);
                    // A save failure is logged, and logout still proceeds.
                    try{
                        AccountHelper.saveAuth(mContext);
                    } catch(Exception ex){
                        Log.d("saveAuth: "+ex.getMessage());
                    }
                }
            }

            api.logout();
        }

        return null;
    }
}
