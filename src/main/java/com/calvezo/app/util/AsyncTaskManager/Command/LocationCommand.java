/*
 * Sends an account location, made of a code and a city, through the shared API after up to two
 * initialization attempts.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;

public class LocationCommand implements ICommand {

    private String mCode;
    private String mCity;

    public LocationCommand(String code, String city) {
        mCode = code;
        mCity = city;
    }

    @Override
    public Object run(){
        Object result = null;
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
            try {
                // The result is null when the API stays unavailable. It is false when either value
                // is null or empty or the call throws. Otherwise it is the API's answer.
                if ((mCity != null) && (mCity.length() > 0) &&
                        (mCode != null) && (mCode.length() > 0)
                        ) {
                    result = api.accountLocation(mCode, mCity);
                } else {
                    result = false;
                }
            }catch (Exception ex){
                Log.d("LocationCommand: "+ex.getMessage());
                result = false;
            }
        }

        return result;
    }

}
