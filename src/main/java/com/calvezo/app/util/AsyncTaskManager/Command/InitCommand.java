/*
 * Prepares the app at start. It initializes the shared API with up to two attempts, restores a
 * saved login when a context is given, then loads channels and groups. A stored stay-logged
 * setting takes priority over a cached Facebook session. The result is null only when the API is
 * unavailable; otherwise it is a map keyed channels and groups.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import android.content.Context;

import com.facebook.Session;
import com.calvezo.app.activity.LoginActivity;
import com.calvezo.app.activity.helper.AccountHelper;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.User;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.model.AuthSetting;

import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;

public class InitCommand implements ICommand {

    private Context mContext;

    /**
     * Without a context, run skips login restoration and only loads data.
     */
    public InitCommand(){
    }

    public InitCommand(Context context){
        mContext = context;
    }

    @Override
    public Object run() {
        Map<String, Object> data = null;

        API api = API.getInstance();

        if (!API.isAvailable()) {
            api.init();
        }

        if (!API.isAvailable()) {
            Log.d("Reconnect to init API!");
            api.init();
        }

        if (!API.isAvailable()) {
            Log.d("API is not available!");
        } else {

            if (mContext != null) {
                AuthSetting as = AccountHelper.getAuthSetting(mContext);
                if ((as != null) && as.isStayLogged()) {
                    User user = api.login(as.getLogin(), as.getPassword());
                    if (user != null) {
                        api.setUser(user);
                        try {
                            ACRA.getErrorReporter().putCustomData("user", user.getEmail());
                        } catch (Exception ex) {
                            Log.d(ex.getMessage());
                        }
                    }
                } else {
                    if (LoginActivity.isFacebookEnabled()) {

                        // Tried only when no stay-logged setting exists, and only if an open
                        // cached session yields a token.
                        Session session = Session.openActiveSessionFromCache(mContext);

                        if ((session != null) && session.isOpened()) {
                            String token = session.getAccessToken();
                            if (token != null) {
                                Log.d("Init, facebook cached session token found");
                                User user = api.loginFacebook(token);
                                if (user != null) {
                                    api.setUser(user);
                                }
                            }
                        }
                    }
                }
            }

            data = new HashMap<String, Object>();

            // Both fetches share one try: if channels throws, the map stays empty; if groups
            // throws, it holds only channels.
            try {
                data.put("channels", api.getChannels());
                data.put("groups", api.getGroups());
            }catch (Exception ex){
                Log.d(ex.getMessage());
            }
        }



        return data;
    }

}
