/*
 * Holds app settings delivered from the server: the channel-play value, group expansion default,
 * mobile data permission, billing methods, tracker key, stream quality and whether Facebook login
 * is enabled. Stream quality is kept as a single boolean, so the high and low getters are always
 * opposites.
 */
package com.calvezo.app.api.model;

import java.util.Hashtable;

public class Setting
{
	private int _channelPlay;
	private boolean _expandGroups;
	private boolean _enable3G;
	/**
	 * Raw Hashtable of billing methods. Its key and value types are not fixed here.
	 */
	private Hashtable _billingMethods;
	private String _googleTrackerKey;
	/** Quality: true means high, false means low. */
	private boolean _currentQualityHigh;
	private boolean _facebookLoginEnabled;
	
	public Setting()
	{
	}
	
	/**
	 * currentQualityHigh is a Boolean object that gets unboxed into a boolean field, so passing
	 * null throws NullPointerException.
	 */
	public Setting(int channelPlay, boolean expandGroups, boolean enable3G, Hashtable billingMethods, String googleTrackerKey, Boolean currentQualityHigh, boolean facebookLoginEnabled)
	{
		_channelPlay = channelPlay;
		_expandGroups = expandGroups;
		_enable3G = enable3G;
		_billingMethods = billingMethods;
		_googleTrackerKey = googleTrackerKey;
		_currentQualityHigh = currentQualityHigh;
		_facebookLoginEnabled = facebookLoginEnabled;
	}
	
	public boolean isFacebookLoginEnabled()
	{
		return _facebookLoginEnabled;
	}
	
	public void setFacebookLoginEnabled(boolean value)
	{
		_facebookLoginEnabled = value;
	}
	
	public int getChannelPlay()
	{
		return _channelPlay;
	}
	
	public boolean isExpandGroups()
	{
		return _expandGroups;
	}
	
	public boolean isEnable3G()
	{
		return _enable3G;
	}
	
	public Hashtable getBillingMethods()
	{
		return _billingMethods;
	}
	
	public void setChannelPlay(int value)
	{
		_channelPlay = value;
	}
	
	public void setExpandGroups(boolean value)
	{
		_expandGroups = value;
	}
	
	public void setEnable3G(boolean value)
	{
		_enable3G = value;
	}
	
	public void setBillingMethods(Hashtable value)
	{
		_billingMethods = value;
	}
	
	public String getGoogleTrackerKey()
	{
		return _googleTrackerKey;
	}
	
	public void setGoogleTrackerKey(String value)
	{
		_googleTrackerKey = value;
	}
	
	public boolean isCurrentQualityHigh()
	{
		return _currentQualityHigh;
	}
	
	/**
	 * Derived from the same flag as isCurrentQualityHigh, so exactly one of the two is true.
	 */
	public boolean isCurrentQualityLow()
	{
		return !_currentQualityHigh;
	}
	
	/**
	 * true selects high quality, false selects low.
	 */
	public void setCurrentQuality(boolean value)
	{
		_currentQualityHigh = value;
	}
}
