/*
 * Keeps an approximate device location, fed by a repeating alarm that makes the LocationPoller
 * fetch a fix every hour and deliver it back to this receiver. startLocationPoller must run first:
 * it stores the context that the other static helpers need, picks network over GPS, schedules the
 * alarm and seeds the location from the first cached fix. All state is static, so every receiver
 * instance shares the provider, location and listener. A fix reaches the API and the listener only
 * when it differs after rounding to two decimals, and a failed poll switches to the other provider
 * at most once.
 */
package com.calvezo.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;

import java.util.List;

/**
 *
 * Location info receiver
 */
public class LocationReceiver extends BroadcastReceiver
{
	/**
	 * 60 × 60 × 1000 = 3,600,000 ms, one hour between alarm firings.
	 */
	private static final int UPDATE_PERIOD = 60 * 60 * 1000; //period in milliseconds

	private static String mCurrentProvider = "";
	private static LocationManager mLocationManager;
	private static PendingIntent mPendingIntent;
	/**
	 * Both start at 0, so the first fix that does not round to 0.00, 0.00 is saved.
	 */
	private static double mLatitude = 0;
	private static double mLongitude = 0;
	private static LocationListener mListener;
	private static Context mContext;

	public static Context getContext()
	{
		return mContext;
	}

	public static void startLocationPoller(Context context)
	{
		// Must be stored before anything else, because getLocationManager and setLocationPoller
		// return null or do nothing without a context.
		mContext = context;

		if (startDefaultLocationPoller())
		{
			logMessage("Location poller started...");
		}
		else
			logMessage("No location poller enabled!");

		logMessage("Try to get last location...");
		// Runs whether or not a poller was scheduled, so a cached fix is still saved when both
		// providers are off.
		Location lastLocation = getLastLocation();

		if (lastLocation != null)
		{
			logMessage("Save last location");
			saveLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
		}
	}

	private static void saveLocation(double latitude, double longitude)
	{
		double prevLatitude     = roundPoint(mLatitude);
		double prevLongitude    = roundPoint(mLongitude);
		
		double newLatitude  = roundPoint(latitude);
		double newLongitude = roundPoint(longitude);

		// Compares rounded values but stores raw ones. For example, a saved 48.8566 and a new
		// 48.8589 both round to 48.86, so nothing happens, while a new 48.8651 rounds to 48.87 and
		// is saved.
		if (prevLatitude != newLatitude || prevLongitude != newLongitude)
		{
			logMessage("Save new location: " + latitude + ", " + longitude);

			mLatitude = latitude;
			mLongitude = longitude;

			API.getInstance().setLocation(latitude, longitude);
			
			if (mListener != null)
				mListener.onLocationUpdate();
		}
	}

	//rounding lon/lat up to 2-digit number after comma
	private static double roundPoint(double point)
	{
		double result = point;

		// Math.round rounds half up. For example, 12.3456 × 100 = 1234.56, which rounds to 1235
		// and becomes 12.35.
		result = result * 100d;
		result = Math.round(result);
		result = result / 100d;

		return result;
	}

	/*
	 * Enabling location poller based on network and gps providers
	 * Network provider has priority over gps provider
	 */
	private static boolean startDefaultLocationPoller()
	{
		boolean result = true;

		// Cleared first, so with no usable provider onReceive sees an empty provider and tries no
		// fallback.
		mCurrentProvider = "";

		if (isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			//network provider is enabled
			mCurrentProvider = LocationManager.NETWORK_PROVIDER;
			setLocationPoller(LocationManager.NETWORK_PROVIDER);
		}
		else
		if (isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			//gps provider is enabled
			mCurrentProvider = LocationManager.GPS_PROVIDER;
			setLocationPoller(LocationManager.GPS_PROVIDER);
		}
		else
			result = false;

		return result;
	}

	/*
	 * Return system location manager
	 */
	private static LocationManager getLocationManager()
	{
		// Cached after the first successful lookup. While no context is stored it stays null and
		// is retried on the next call.
		if (mLocationManager == null)
		{
			Context context = getContext();

			if (context != null)
				mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		return mLocationManager;
	}

	/*
	 * Check provider info: if it is enabled
	 */
	private static boolean isProviderEnabled(String provider)
	{
		boolean result = false;

		if (isValidProvider(provider))
		{
			LocationManager manager = getLocationManager();

			if (manager != null)
			{
				try
				{
					// Any exception from the manager counts as disabled.
					result = manager.isProviderEnabled(provider);
				}
				catch (Exception e) {}
			}
		}

		return result;
	}

	/*
	 * Check provider info: if it is valid
	 */
	private static boolean isValidProvider(String provider)
	{
		boolean result = (provider != null);

		if (result)
		{
			// Only the network and GPS providers are accepted; every other name returns false.
			result = (provider.equals(LocationManager.NETWORK_PROVIDER) ||
					  provider.equals(LocationManager.GPS_PROVIDER));
		}

		return result;
	}

	/*
	 * Set location info
	 */
	private static void setLocationPoller(String provider)
	{
		if (isValidProvider(provider))
		{
			Context context = getContext();

			if (context != null)
			{
				AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

				if (manager != null)
				{
					// Cancelling the previous alarm keeps a single repeating poll alive when the
					// provider changes.
					if (mPendingIntent != null)
						manager.cancel(mPendingIntent);

					logMessage("Query location by provider: " + provider);

					Intent i = new Intent(context, LocationPoller.class);
					i.putExtra(LocationPoller.EXTRA_INTENT, new Intent(context, LocationReceiver.class));
					i.putExtra(LocationPoller.EXTRA_PROVIDER, provider);

					// FLAG_CANCEL_CURRENT replaces any matching pending intent so the new provider
					// extra takes effect. The first alarm fires at once, at the current elapsed
					// time.
					mPendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
					manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), UPDATE_PERIOD, mPendingIntent);
				}
			}
		}
	}

	private static Location getLastLocation()
	{
		Location result = null;
		LocationManager manager = getLocationManager();

		if (manager != null)
		{
			// Lists enabled providers only, in the manager's order. The first one holding a cached
			// fix wins, not necessarily the newest fix.
			List<String> providers = manager.getProviders(true);
			
			
			for (String provider : providers)
			{
				if (provider != null && provider.length() > 0)
				{
					Location loc = null;
					
					try
					{
						loc = manager.getLastKnownLocation(provider);
					}
					
					catch (Exception e)
					{
						logMessage("Cant get last location: " + e.getMessage());
					}
					
					if (loc != null)
					{
						result = loc;
						break;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 *
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();

			if (bundle != null)
			{
				// A fresh fix is preferred, and the poller's last-known fix is used only when that
				// one is missing.
				Location location = (Location) bundle.get(LocationPoller.EXTRA_LOCATION);

				if (location == null)
					location = (Location) bundle.get(LocationPoller.EXTRA_LASTKNOWN);

				if (location == null)
				{
					logMessage("Error: cant get location info...");

					// Once the provider is marked ERROR, later failures skip this block, so the
					// switch happens at most once until startLocationPoller runs again.
					if (mCurrentProvider != null &&
						mCurrentProvider.length() != 0 && !mCurrentProvider.equals("ERROR"))
					{
						if (mCurrentProvider.equals(LocationManager.NETWORK_PROVIDER) && isProviderEnabled(LocationManager.GPS_PROVIDER))
						{
							//fallback to GPS provider
							mCurrentProvider = "ERROR";
							setLocationPoller(LocationManager.GPS_PROVIDER);
						}
						else
						if (mCurrentProvider.equals(LocationManager.GPS_PROVIDER) && isProviderEnabled(LocationManager.NETWORK_PROVIDER))
						{
							//fallback to Network provider
							mCurrentProvider = "ERROR";
							setLocationPoller(LocationManager.NETWORK_PROVIDER);
						}

						// Set even when no switch was possible. The existing alarm keeps polling,
						// but no further switch is attempted.
						mCurrentProvider = "ERROR";
					}
				}
				else
				if (location != null)
				{
					logMessage("Location info received, try to save it...");
					saveLocation(location.getLatitude(), location.getLongitude());
				}
			}
		}
	}

	public static void logMessage(String msg)
	{
		Log.d(msg);
	}

	public static void setListener(LocationListener listener)
	{
		// Holds a single listener: a new one replaces the old, and null removes it.
		LocationReceiver.mListener = listener;
	}
	
	public interface LocationListener
	{
		void onLocationUpdate();
	}
}
