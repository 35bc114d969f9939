/*
 * Application object that, on start, copies device, build, locale, screen and resource facts into
 * static fields of API, then creates the Settings singleton and registers a connectivity receiver.
 * It holds the channel table and the subscription list that other code stores through the setters
 * and reads back. The static helpers reach the application through the static field set in
 * onCreate, so none of them may run before onCreate.
 */
package com.calvezo.app;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.api.model.Subscription;
import com.calvezo.app.receiver.WifiStateReceiver;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The application: fills the API's device facts at start and keeps the loaded channels and subscriptions.
 */
public class CalveZoTV extends Application
{
	/**
	 * Set once in onCreate; getVersion, getChannel and toClipboard dereference it and fail with a
	 * NullPointerException if called earlier.
	 */
	private static CalveZoTV instance;

	/**
	 * Starts empty, so getChannel returns null rather than failing before the first setChannels,
	 * which replaces the whole table.
	 */
	private Hashtable<Integer, Channel> mChannels = new Hashtable<Integer, Channel>();
	private Vector<Subscription> mSubscriptions;
	private WifiStateReceiver mWifiStateReceiver;

	public static CalveZoTV getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must come before getVersion and ScreenHelper.isLargeScreen below, which both reach the
		// application through this field.
		instance = this;

		API.androidAppVersion = getVersion();
		API.androidAppApiVersion = String.valueOf(Build.VERSION.SDK_INT);
		API.androidAppApiRelease = Build.VERSION.RELEASE;
		API.androidDeviceModel = Build.MODEL;
		API.androidDeviceManufacturer = Build.MANUFACTURER;
		API.androidDeviceBuildId = Build.ID;
		API.androidDeviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		API.androidNetworkType = WifiStateReceiver.getNetworkType();
		Locale locale = Locale.getDefault();
		// Lower-cased with the US locale so the result does not depend on the device language;
		// English in the United States gives "en-us", and a locale with no country gives "en-".
		API.androidDeviceLocale = (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.US);
		API.androidDeviceTablet = String.valueOf(ScreenHelper.isLargeScreen());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		API.androidScreenSize = metrics.widthPixels + "x" + metrics.heightPixels;
		API.androidPackageName = getPackageName();
		API.androidApiUrl = getString(R.string.api_url);
		API.androidApiBundleName = getString(R.string.api_name);
		API.androidFacebookId = getString(R.string.facebook_id);
		API.androidAffiliateId = getString(R.string.affiliate_id);
		API.androidBambooBuildKey = getString(R.string.bamboo_buid_key);

		Settings.getInstance();
		mWifiStateReceiver = new WifiStateReceiver(this);
		// Registered for the lifetime of the process; getWifiStateReceiver hands out this same
		// receiver.
		registerReceiver(mWifiStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static String getVersion()
	{
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Falls back to whatever API.androidAppVersion already holds when the package lookup
			// throws.
			return API.androidAppVersion;
		}
	}

	public static Channel getChannel(int channelId)
	{
		return instance.mChannels.get(channelId);
	}

	public void setChannels(Hashtable<Integer, Channel> channels)
	{
		mChannels = channels;
	}

	public Vector<Subscription> getSubscriptions()
	{
		return mSubscriptions;
	}

	public void setSubscriptions(Vector<Subscription> subscriptions)
	{
		mSubscriptions = subscriptions;
	}

	public WifiStateReceiver getWifiStateReceiver()
	{
		return mWifiStateReceiver;
	}

	public static void toBrowser(Context context, String url)
	{
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.error_activity_not_found, Toast.LENGTH_LONG).show();
		}
	}

	public static void toClipboard(String text)
	{
		((ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
	}
}
