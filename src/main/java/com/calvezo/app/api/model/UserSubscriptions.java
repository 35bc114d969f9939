/*
 * Tracks two independent sets of subscription ids; each set drops duplicates on add, and reset
 * clears both. isSubscribed checks only the regular set and answers false for ids of zero or
 * below, while isCommonSubscriber is true whenever the common set holds any id.
 */
package com.calvezo.app.api.model;

import java.util.Vector;

public class UserSubscriptions {
    private Vector mSubscriptions       = new Vector();
    private Vector mCommonSubscriptions = new Vector();

    public void reset() {
        mSubscriptions.clear();
        mCommonSubscriptions.clear();
    }

    public void addSubscription(int subscription_id){
        if(!mSubscriptions.contains(subscription_id)) {
            mSubscriptions.add(subscription_id);
        }
    }

    public void addCommonSubscription(int subscription_id){
        if(!mCommonSubscriptions.contains(subscription_id)) {
            mCommonSubscriptions.add(subscription_id);
        }
    }

    public boolean isSubscribed(int subscription_id) {
        if(subscription_id <= 0){
            return false;
        }
        return mSubscriptions.contains(subscription_id);
    }

    public boolean isCommonSubscriber(){
        return mCommonSubscriptions.size() > 0;
    }

    @Override
    public String toString() {
        // Example: "[3, 7] | COMMON: [1] | Subscriber: true".
        String result = mSubscriptions.toString();
             result += " | COMMON: "+mCommonSubscriptions.toString();
             result += " | Subscriber: "+isCommonSubscriber();

        return result;
    }
}
