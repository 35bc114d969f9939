// Stand-in for the comScore analytics SDK (not served by any registry): only the members CalveZo calls; tracks nothing.
package com.comscore.analytics;

import android.content.Context;

public class Census {

    private static final Census sInstance = new Census();

    public static Census getInstance() {
        return sInstance;
    }

    public void notifyStart(Context context, String c2, String secretCode) {
    }
}
