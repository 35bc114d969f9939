/*
 * Holds the sharing configuration: an enabled flag and the title, description and link to share.
 * Defaults are disabled and empty strings.
 */
package com.calvezo.app.api.model;

public class Share
{
	private boolean mEnabled = false;
	private String mTitle = "";
	private String mDescription = "";
	private String mLink = "";

	public Share()
	{
	}

	/**
	 * Values are stored as given, so null arguments replace the empty-string defaults with null.
	 */
	public Share(boolean isEnabled, String title, String description, String link)
	{
		mEnabled = isEnabled;
		mTitle = title;
		mDescription = description;
		mLink = link;
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String getLink()
	{
		return mLink;
	}

	@Override
	public String toString()
	{
		return "SHARE: [enabled: " + isEnabled() + ", title: " + getTitle() + ", description: " + getDescription() + ", link: " + getLink() + "]";
	}
}
