/*
 * Logs in with a login and password through the shared API after up to two initialization
 * attempts. On success it stores the user in the API and tags crash reports with the user's email.
 * It returns the user or null.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.User;
import com.calvezo.app.api.util.Log;

import org.acra.ACRA;

public class LoginCommand implements ICommand {

    private String mLogin;
    private String mPassword;

    public LoginCommand(String login, String password){
        mLogin = login;
        mPassword = password;
    }

    @Override
    public Object run(){
        User user = null;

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

            try{

                // Empty values skip the call. A null value throws inside the try. Both cases end
                // with a null result.
                if ((mLogin.length() > 0) && (mPassword.length() > 0)){
                    User loggedUser = api.login(mLogin, mPassword);
                    if (loggedUser != null) {
                        api.setUser(loggedUser);
                        // This has its own try, so a crash-report failure does not discard the
                        // logged-in user.
                        try {
                            ACRA.getErrorReporter().putCustomData("user", loggedUser.getEmail());
                        } catch (Exception ex) {
                            Log.d(ex.getMessage());
                        }
                    }
                    user = loggedUser;
                }

            }catch (Exception ex){
                Log.d("LoginCommand: " + ex.getMessage());
            }
        }

        return user;
    }

}
