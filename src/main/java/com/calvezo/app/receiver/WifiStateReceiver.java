/*
 * Tracks whether a Wi-Fi, WiMAX or Ethernet network is connected and tells registered listeners
 * when that state flips. The constructor records the starting state, and each broadcast recomputes
 * it, notifying only on a change. A static checker switch, turned off for Android debug runs on a
 * device or by the app setting, makes status reports say connected and stops notifications.
 * getNetworkType separately names the first connected network type and defaults to mobile.
 */
package com.calvezo.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.Settings;
import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;

import java.util.ArrayList;

/**
 *
 * Wifi connection state receiver
 */
public class WifiStateReceiver extends BroadcastReceiver
{
	private Context mContext;
	private ArrayList<WifiListener> mListeners = new ArrayList<WifiListener>();
	private boolean mStatus;
	/**
	 * Static, so one instance's constructor and setCheckerEnabled affect every instance; the
	 * constructor only ever turns it off.
	 */
	private static boolean isCheckerEnabled = true;

	public WifiStateReceiver(Context context)
	{
		mContext = context;
		
		if (API.isAndroidDebug && API.isAndroidDevice)
			isCheckerEnabled = false;

		// If the settings lookup throws, the flag keeps its current value.
		try
		{
		if (!Settings.getInstance().getApplication().isEnableWifiChecker())
			isCheckerEnabled = false;
		}
		catch (Exception e)
		{
			Log.d("WifiStateReceiver: " + e.getMessage());
		}

		//get initial wifi connection status
		mStatus = getWifiConnectionStatus();
	}

	/**
	 *
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (context != null)
		{
			boolean status = getWifiConnectionStatus();	

			// Only a reading that differs from the stored one leads to a notification.
			if (mStatus != status)
				wifiStateChanged(getWifiConnectionStatus());
		}
	}

	public boolean getStatus()
	{
		// With the checker off this reports connected whatever mStatus holds.
		return (!isCheckerEnabled ? true : mStatus);
	}

	public static void setCheckerEnabled(boolean enabled)
	{
		isCheckerEnabled = enabled;
	}

	public boolean getWifiConnectionStatus()
	{
		// Stays false for a null context, a missing connectivity service or no matching network.
		boolean result = false;

		// Runs that are not on an Android device count as connected before the checker flag is
		// even read.
		if (!API.isAndroidDevice)
		{
			//emulate android debug mode (wifi is enabled)
			result = true;
		}
		else
		if (!isCheckerEnabled)
		{
			//wifi checker disabled
			result = true;
		}
		else
		if (mContext != null)
		{
			ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (manager == null)
				result = false;
			else
			{
				NetworkInfo[] info = manager.getAllNetworkInfo();

				if (info != null && info.length > 0)
				{
					// Stops at the first connected Wi-Fi, WiMAX or Ethernet entry; any other type,
					// such as mobile, never counts.
					for (int i = 0; i < info.length; i++)
					{
						if (info[i].getTypeName().equalsIgnoreCase("WIFI") && info[i].isConnected())
						{
							result = true;
							break;
						}
						else
						if (info[i].getTypeName().equalsIgnoreCase("WIMAX") && info[i].isConnected())
						{
							result = true;
							break;
						}
						else
						if (info[i].getTypeName().equalsIgnoreCase("ETHERNET") && info[i].isConnected())
						{
							result = true;
							break;
						}
					}
				}
			}
		}

		return result;
	}

	private void wifiStateChanged(boolean newStatus)
	{
		// With the checker off nothing is stored or sent, so mStatus keeps the last value recorded
		// while it was on.
		if (isCheckerEnabled)
		{
			mStatus = newStatus;

			if (mListeners.size() > 0)
			{
			    for (WifiListener listener : mListeners)
			    {
					if (listener != null)
						listener.onWifiStateChanged(newStatus);
			    }
			}
		}
	}

	public void setWifiListener(WifiListener listener)
	{
		// Duplicates are skipped, so each listener is called at most once per change.
		if (!mListeners.contains(listener))
		{
			try
			{
				mListeners.add(listener);
			}
			catch (Exception e)
			{
				Log.d(e.getMessage());
			}
		}
	}

	public void removeWifiListener(WifiListener listener)
	{
		try
		{
			mListeners.remove(listener);
		}
		catch (Exception e)
		{
			Log.d(e.getMessage());
		}
	}

	/**
	 * Detect network type (wireless or cellular) by name.
	 */
	public static String getNetworkType()
	{
		String ret = "mobile";

		// Uses the application instance instead of a receiver's context, so the static method
		// needs no receiver.
		ConnectivityManager manager = (ConnectivityManager) CalveZoTV.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			ret = "mobile";
		else
		{
			NetworkInfo[] info = manager.getAllNetworkInfo();

			if ((info != null) && (info.length > 0))
			{
				// The first connected match in array order wins. A connected mobile network alone,
				// or nothing connected, leaves "mobile".
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getTypeName().equalsIgnoreCase("WIFI") && info[i].isConnected())
					{
						ret = "wifi";
						break;
					}
					else
					if (info[i].getTypeName().equalsIgnoreCase("WIMAX") && info[i].isConnected())
					{
						ret = "wimax";
						break;
					}
					else
					if (info[i].getTypeName().equalsIgnoreCase("ETHERNET") && info[i].isConnected())
					{
						ret = "ethernet";
						break;
					}
					else
					if (info[i].getTypeName().equalsIgnoreCase("BLUETOOTH") && info[i].isConnected())
					{
						ret = "bluetooth";
						break;
					}
				}
			}
		}

	    return ret;
	}

	/**
	 *
	 * Wifi listener interface for locals
	 */
	public interface WifiListener
	{
		void onWifiStateChanged(boolean isEnabled);
	}
}
