/*
 * Fetches the TV guide for an id from the shared API after one initialization attempt. It returns
 * null when the API stays unavailable or the call throws.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.TVGuide;
import com.calvezo.app.api.util.Log;

public class TVGuideCommand implements ICommand {

    private int _id;

    public TVGuideCommand(int id){
        _id = id;
    }

    @Override
    public Object run() {
        TVGuide guide = null;

        API api = API.getInstance();

        if (!API.isAvailable()) {
            api.init();
        }

        if (!API.isAvailable()) {
            Log.d("API is not available!");
        } else {
            try {
                guide = api.getTVGuide(_id);
            }catch (Exception ex){
                Log.d("TVGuideCommand: "+ex.getMessage());
            }
        }

        return guide;
    }

}
