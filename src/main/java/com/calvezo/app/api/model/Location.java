/*
 * Stores a latitude/longitude pair. The point (0, 0) is treated as "not set".
 */
package com.calvezo.app.api.model;

public class Location
{
	private double mLatitude;
	private double mLongitude;

	public Location()
	{
	}

	public Location(double latitude, double longitude)
	{
		setLocation(latitude, longitude);
	}

	public void setLocation(double latitude, double longitude)
	{
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	public boolean isValid()
	{
		// Invalid only when both values are exactly 0.0. A point with only latitude 0 still counts
		// as valid.
		return mLatitude != 0.0d || mLongitude != 0.0d;
	}

	@Override
	public String toString()
	{
		return "Location: [latitude=" + getLatitude() + ", longitude=" + getLongitude() + "]";
	}
}
