/*
 * Holds two in-memory app flags with getters and setters. The wifi checker starts enabled, the
 * channels-list-only mode starts disabled, and nothing here saves either one.
 */
package com.calvezo.app.model;

/**
 *
 * Class to store Android app settings
 */
public class AppSettings
{
	private boolean mEnableWifiChecker = true;
	private boolean mShowOnlyChannelsList = false;

	public boolean isEnableWifiChecker()
	{
		return mEnableWifiChecker;
	}
	
	public void setEnableWifiChecker(boolean isEnabled)
	{
		mEnableWifiChecker = isEnabled;
	}

	public boolean isShowOnlyChannelsList()
	{
		return mShowOnlyChannelsList;
	}

	public void setShowOnlyChannelsList(boolean isShowed)
	{
		mShowOnlyChannelsList = isShowed;
	}
}
