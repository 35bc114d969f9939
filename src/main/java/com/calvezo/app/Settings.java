/*
 * Builds fresh settings objects from the default shared preferences on each call, so callers see
 * values saved since their last call; the preferences are opened through the application instance,
 * so calls need CalveZoTV.onCreate to have run.
 */
package com.calvezo.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvezo.app.model.AppSettings;
import com.calvezo.app.model.ParentalControlSettings;

/**
 * Local preferences of the app, read from the default shared preferences at each call,
 * so that what the preference screens write applies at once.
 */
public class Settings
{
	private static Settings instance;

	public static Settings getInstance()
	{
		if (instance == null)
			instance = new Settings();
		return instance;
	}

	private SharedPreferences getPreferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(CalveZoTV.getInstance());
	}

	public AppSettings getApplication()
	{
		SharedPreferences preferences = getPreferences();
		AppSettings settings = new AppSettings();
		// The Wi-Fi checker defaults to on and the channel-list-only mode to off when the keys
		// were never saved.
		settings.setEnableWifiChecker(preferences.getBoolean("appWifiChecker", true));
		settings.setShowOnlyChannelsList(preferences.getBoolean("appOnlyChannelList", false));
		return settings;
	}

	public ParentalControlSettings getParentalControl()
	{
		SharedPreferences preferences = getPreferences();
		ParentalControlSettings settings = new ParentalControlSettings();
		settings.setEnabled(preferences.getBoolean("pcEnabled", false));
		// A password that was never saved reads as the empty string.
		settings.setPassword(preferences.getString("pcPassword", ""));
		// The filter level is stored as a string, so a stored value that is not a decimal integer
		// makes Integer.parseInt throw NumberFormatException.
		settings.setContentFilter(Integer.parseInt(preferences.getString("pcContentFilter", String.valueOf(ParentalControlSettings.LEVEL_CHILDS))));
		settings.setFilterDrugs(preferences.getBoolean("pcFilterDrugs", false));
		settings.setFilterViolence(preferences.getBoolean("pcFilterViolence", false));
		settings.setFilterPrejudice(preferences.getBoolean("pcFilterPrejudice", false));
		settings.setFilterSex(preferences.getBoolean("pcFilterSex", false));
		settings.setFilterNudity(preferences.getBoolean("pcFilterNudity", false));
		settings.setFilterLanguage(preferences.getBoolean("pcFilterLanguage", false));
		return settings;
	}
}
