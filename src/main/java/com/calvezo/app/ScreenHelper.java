package com.calvezo.app;

import android.content.res.Configuration;

/**
 * Screen facts, read from the current configuration at each call.
 */
public class ScreenHelper
{
	private static Configuration getConfiguration()
	{
		return CalveZoTV.getInstance().getResources().getConfiguration();
	}

	private static int getSize()
	{
		return getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isLargeScreen()
	{
		return getSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isLandScape()
	{
		return getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * @return true when the channel list and the player fit side by side, unless the user chose "Only channel list"
	 */
	public static boolean isBig()
	{
		return isLargeScreen() && isLandScape() && !Settings.getInstance().getApplication().isShowOnlyChannelsList();
	}

	public static boolean isLowScreenDevice()
	{
		return getSize() == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public static String getSizeName()
	{
		switch (getSize()) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "xlarge";
		default:
			return "normal";
		}
	}
}
