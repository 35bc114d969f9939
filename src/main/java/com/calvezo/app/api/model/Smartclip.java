/*
 * Holds the ad URL for Smartclip ads. The configuration is usable only when the URL is non-empty.
 */
package com.calvezo.app.api.model;

public class Smartclip
{
	private String mAdsUrl;

	public Smartclip()
	{
	}
	
	public Smartclip(String adsUrl)
	{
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
		// A null or empty URL both make the configuration invalid.
		return (adsUrl != null && adsUrl.length() > 0);
	}
	
	@Override
	public String toString()
	{
		return "SMARTCLIP: " + getAdsUrl();
	}
}
