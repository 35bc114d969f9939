/*
 * Fetches channel information for an id and quality from the shared API. It returns null both when
 * the API is not available and when the call throws, and it does not initialize the API.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.ChannelInfo;
import com.calvezo.app.api.util.Log;

public class ChannelInfoCommand implements ICommand {

    private int _id;
    private String _quality;

    public ChannelInfoCommand(int id, String quality){
        _id = id;
        _quality = quality;
    }

    @Override
    public Object run() {
        ChannelInfo channel = null;

        API api = API.getInstance();

        if (!API.isAvailable()) {
            Log.d("API is not available!");
        } else {
            try {
                channel = api.getChannel(_id, _quality);
            }catch (Exception ex){
                Log.d(ex.getMessage());
            }
        }

        return channel;
    }

}
