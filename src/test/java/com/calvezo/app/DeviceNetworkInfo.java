package com.calvezo.app;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device's part: a phone's networks are named ("WIFI", "MOBILE"), Robolectric's have no type name.
 */
@Implements(NetworkInfo.class)
public class DeviceNetworkInfo extends ShadowNetworkInfo {

	@Implementation
	protected String getTypeName() {
		// Every type other than Wi-Fi is reported as "MOBILE".
		return getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}
}
