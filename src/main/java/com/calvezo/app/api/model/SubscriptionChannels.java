/*
 * Keeps a set of distinct channel ids in a Vector: addChannel skips duplicates, isSubscribed
 * answers false for ids of zero or below without searching, and isSubscriber is true once any
 * channel has been added, until reset clears the set.
 */
package com.calvezo.app.api.model;

import java.util.Vector;

public class SubscriptionChannels {
    private Vector mChannels = new Vector();

    public void reset() {
        mChannels.clear();
    }

    public void addChannel(int channel_id){
        if(!mChannels.contains(channel_id)) {
            mChannels.add(channel_id);
        }
    }

    public boolean isSubscribed(int channel_id) {
        if(channel_id <= 0){
            return false;
        }
        return mChannels.contains(channel_id);
    }

    public boolean isSubscriber(){
        if(mChannels.isEmpty()){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public String toString() {
        return mChannels.toString();
    }
}
