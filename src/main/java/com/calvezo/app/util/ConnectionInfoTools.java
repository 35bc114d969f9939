/*
 * Reports whether the application currently has a connected network, using the system connectivity
 * service.
 */
package com.calvezo.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvezo.app.CalveZoTV;

public class ConnectionInfoTools {
	
	public static boolean isNetworkAvailable() {
		//Get the connectivity Manager
		ConnectivityManager connectivityManager = (ConnectivityManager) CalveZoTV.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Get the active network info
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
		// No active network gives null; a network that exists but is not connected also yields
		// false.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			return true;
		}
		
		return false;
	}
}
