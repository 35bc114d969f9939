/*
 * Holds parental control state: an on/off flag, a password, one content level and six attribute
 * filters. Only the flag and password are also persisted, written by enable and disable to the
 * default shared preferences under pcEnabled and pcPassword. getAllowedContentRating packs the
 * level and the chosen filters into one int bit mask. Levels take bits 0 to 5 and attributes bits
 * 9 to 14, so the two groups never share a bit.
 */
package com.calvezo.app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 *
 * Class to store Parental control settings
 */
public class ParentalControlSettings
{

	/*
	 * Content categories
	 */

	public final static int LEVEL_CHILDS = 1;

	public final static int LEVEL_CHILD7PLUS = 1 << 1;

	public final static int LEVEL_GENERAL = 1 << 2;

	public final static int LEVEL_PARENTAL_GUIDANCE = 1 << 3;

	public final static int LEVEL_14PLUS = 1 << 4;

	public final static int LEVEL_17PLUS = 1 << 5;

	/*
	 * Content attributes
	 */

	private final static int ATTRIBUTE_DRUGS     = 1 << 9;
	private final static int ATTRIBUTE_VIOLENCE  = 1 << 10;
	private final static int ATTRIBUTE_PREJUDICE = 1 << 11;
	private final static int ATTRIBUTE_SEX       = 1 << 12;
	private final static int ATTRIBUTE_NUDITY    = 1 << 13;
	private final static int ATTRIBUTE_LANGUAGE  = 1 << 14;

	private boolean mEnabled = false;
	private String  mPassword = "";
	/**
	 * The default is the lowest level bit. setContentFilter accepts any int without checking it
	 * against the LEVEL constants, and whatever bits it holds are ORed into the mask as given.
	 */
	private int mContentFilter = LEVEL_CHILDS;
	private boolean mFilterDrugs = false;
	private boolean mFilterViolence = false;
	private boolean mFilterPrejudice = false;
	private boolean mFilterSex = false;
	private boolean mFilterNudity = false;
	private boolean mFilterLanguage = false;

	public boolean isEnabled()
	{
		return mEnabled;
	}

	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public void setPassword(String password)
	{
		mPassword = password;
	}

	public int getContentFilter()
	{
		return mContentFilter;
	}

	public void setContentFilter(int filter)
	{
		mContentFilter = filter;
	}

	public boolean isFilterDrugs()
	{
		return mFilterDrugs;
	}

	public void setFilterDrugs(boolean isFiltered)
	{
		mFilterDrugs = isFiltered;
	}

	public boolean isFilterViolence()
	{
		return mFilterViolence;
	}

	public void setFilterViolence(boolean isFiltered)
	{
		mFilterViolence = isFiltered;
	}

	public boolean isFilterPrejudice()
	{
		return mFilterPrejudice;
	}

	public void setFilterPrejudice(boolean isFiltered)
	{
		mFilterPrejudice = isFiltered;
	}

	public boolean isFilterSex()
	{
		return mFilterSex;
	}

	public void setFilterSex(boolean isFiltered)
	{
		mFilterSex = isFiltered;
	}

	public boolean isFilterNudity()
	{
		return mFilterNudity;
	}

	public void setFilterNudity(boolean isFiltered)
	{
		mFilterNudity = isFiltered;
	}

	public boolean isFilterLanguage()
	{
		return mFilterLanguage;
	}

	public void setFilterLanguage(boolean isFiltered)
	{
		mFilterLanguage = isFiltered;
	}

	public void enable(Context context, String password)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("pcEnabled", true);
		editor.putString("pcPassword", password);

		// commit writes synchronously. Its boolean result is ignored, and the in-memory fields are
		// set afterwards either way.
		editor.commit();

		setEnabled(true);
		setPassword(password);
	}

	public void disable(Context context)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("pcEnabled", false);
		// Disabling stores an empty password, which matches the field's initial value.
		editor.putString("pcPassword", "");

		editor.commit();

		setEnabled(false);
		setPassword("");
	}

	/**
	 * Combines the selected content level with the filtered attributes as a bit mask
	 */
	public int getAllowedContentRating()
	{
		// Stays 0 while disabled, so a disabled control reports neither a level nor any filtered
		// attribute.
		int result = 0;

		if (isEnabled())
		{
			result |= isFilterDrugs() ? ATTRIBUTE_DRUGS : 0;
			result |= isFilterViolence() ? ATTRIBUTE_VIOLENCE : 0;
			result |= isFilterPrejudice() ? ATTRIBUTE_PREJUDICE : 0;
			result |= isFilterSex() ? ATTRIBUTE_SEX : 0;
			result |= isFilterNudity() ? ATTRIBUTE_NUDITY : 0;
			result |= isFilterLanguage() ? ATTRIBUTE_LANGUAGE : 0;

			// For example, level LEVEL_GENERAL (4) with violence and language filtered gives 1024
			// | 16384 | 4 = 17412.
			result |= getContentFilter();
		}

		return result;
	}

	@Override
	public String toString()
	{
		return "Enabled: " + isEnabled() + " password: " + getPassword() + " Filter: " + getContentFilter();
	}
}
