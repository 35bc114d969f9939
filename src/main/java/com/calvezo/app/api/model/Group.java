/*
 * Holds one channel group: its id, ordering weight, title, logo, description and a raw Vector of
 * channels, plus a UI flag for whether the group is expanded. The channel count is a separate
 * field and is not derived from the vector, so the two can differ unless callers keep them in
 * step.
 */
package com.calvezo.app.api.model;

import java.util.Vector;

public class Group
{
	private int id;
	private String title;
	private String logo;
	private String description;
	private int channelCount;
	/**
	 * Raw Vector: the element type is not fixed here, so callers must cast elements themselves.
	 */
	private Vector channels;
	private int weight;

	/**
	 * Starts collapsed in the full constructor and is changed only through setExpanded.
	 */
	private boolean isExpanded;

	public Group()
	{
	}
	
	public Group(int id, int weight, int channelCount, String title, String logo, String description, Vector channels)
	{
		this.id = id;
		this.weight = weight;
		this.channelCount = channelCount;
		this.title = title;
		this.logo = logo;
		this.description = description;		
		this.channels = channels;		
		this.isExpanded = false;
	}

	public int getId()
	{
		return id;
	}
	
	public int getWeight()
	{
		return weight;
	}
	
	public int getChannelCount()
	{
		return channelCount;
	}

	public String getTitle()
	{
		return title;
	}

	public String getLogo()
	{
		return logo;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns the stored Vector itself, so callers share it with this group.
	 */
	public Vector getChannels()
	{
		return channels;
	}

	public void setId(int value)
	{
		id = value;
	}
	
	public void setWeight(int value)
	{
		weight = value;
	}	
	
	public void setChannelCount(int value)
	{
		channelCount = value;
	}
	
	public void setTitle(String value)
	{
		title = value;
	}
	
	public void setLogo(String value)
	{
		logo = value;
	}
	
	public void setDescription(String value)
	{
		description = value;
	}
	
	public void setChannels(Vector value)
	{
		channels = value;
	}
	
	public void setExpanded(boolean value)
	{
		isExpanded = value;
	}
	
	public boolean isExpanded()
	{
		return isExpanded;
	}
}
