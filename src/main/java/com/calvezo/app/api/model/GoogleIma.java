/*
 * Holds the ad request URL for Google IMA ads plus a map of custom name/value variables. The
 * configuration counts as usable only when the URL is non-empty.
 */
package com.calvezo.app.api.model;

import java.util.HashMap;
import java.util.Map;

public class GoogleIma implements AdsCustomVars
{
	private String mAdsUrl;
	
	private Map<String, String> mCustomVars;

	public GoogleIma()
	{
		// The map is created here, and the one-argument constructor chains to this constructor, so
		// it exists for both constructors.
		mCustomVars = new HashMap<String, String>();
	}

	public GoogleIma(String adsUrl)
	{
		this();
		mAdsUrl = adsUrl;
	}

	public String getAdsUrl()
	{
		return mAdsUrl;
	}

	public void setAdsUrl(String adsUrl)
	{
		mAdsUrl = adsUrl;
	}
	
	public boolean isValidConfiguration()
	{
		String adsUrl = getAdsUrl();
		return (adsUrl != null && adsUrl.length() > 0);
	}
	
	public void clearCustomVars()
	{
		if (mCustomVars != null)
		{
			mCustomVars.clear();
		}
	}

	public void addCustomVar(String name, String value)
	{
		// Null names or values are ignored. A repeated name overwrites the earlier value.
		if (name != null && value != null && mCustomVars != null)
		{
			mCustomVars.put(name, value);
		}
	}
	
	public Map<String, String> getCustomVars()
	{
		// Returns the live map, so changes by the caller affect this object.
		return mCustomVars;
	}
	
	@Override
	public String toString()
	{
		return "GOOGLE-IMA: " + getAdsUrl();
	}
}
