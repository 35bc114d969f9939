// Stand-in for commonsware's cwac-locpoll LocationPoller (not served by any registry): only the members CalveZo calls.
// It does not poll for a fresh fix: it hands the provider's last known location to the EXTRA_INTENT receiver.
package com.commonsware.cwac.locpoll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class LocationPoller extends BroadcastReceiver {

    public static final String EXTRA_INTENT = "com.commonsware.cwac.locpoll.EXTRA_INTENT";
    public static final String EXTRA_PROVIDER = "com.commonsware.cwac.locpoll.EXTRA_PROVIDER";
    public static final String EXTRA_LOCATION = "com.commonsware.cwac.locpoll.EXTRA_LOCATION";
    public static final String EXTRA_LASTKNOWN = "com.commonsware.cwac.locpoll.EXTRA_LASTKNOWN";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent target = intent.getParcelableExtra(EXTRA_INTENT);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        target.putExtra(EXTRA_LASTKNOWN, manager.getLastKnownLocation(intent.getStringExtra(EXTRA_PROVIDER)));
        context.sendBroadcast(target);
    }
}
