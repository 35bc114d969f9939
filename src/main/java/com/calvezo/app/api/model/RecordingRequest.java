package com.calvezo.app.api.model;

public class RecordingRequest
{
	/**
	 * Success is 1, not 0.
	 */
	public static final int ERROR_OK = 1;
	public static final int ERROR_TOO_SMALL = 2;
	public static final int ERROR_PAST = 3;

	private String mSlot;
	private long mMinRecordTime;

	private long mStartTime;
	private long mStopTime;
	private String mTitle;
	private String mDescription;

	public RecordingRequest(String slot, long minRecordTime)
	{
		mSlot = slot;
		mMinRecordTime = minRecordTime;
		// Non-positive minimums are clamped to 1, so a zero-length range is never valid.
		if (mMinRecordTime <= 0)
		{
			// the minimum recording time must be positive
			mMinRecordTime = 1;
		}

		// to make it clear that recording request is not initialized with
		// proper data
		mStartTime = -1;
		// With both times at -1, the span is 0, so getError() returns ERROR_TOO_SMALL until real
		// times are set.
		mStopTime = -1;
		mTitle = "";
		mDescription = "";
	}

	public String getSlot()
	{
		return mSlot;
	}

	public boolean isValid()
	{
		return getError() == ERROR_OK;
	}

	public int getError()
	{
		// Length is checked first, on the absolute span. With a minimum of 60, start 100 and stop
		// 90 gives ERROR_TOO_SMALL, while start 100 and stop 0 gives ERROR_PAST.
		if (Math.abs(getStopTime() - getStartTime()) < mMinRecordTime)
		{
			// asked recording time is smaller than the minimum recording time
			return ERROR_TOO_SMALL;
		}
		else if (getStopTime() <= getStartTime())
		{
			// stopping time must be greater than starting time
			return ERROR_PAST;
		}

		return ERROR_OK;
	}

	public long getStartTime()
	{
		return mStartTime;
	}

	public void setStartTime(long value)
	{
		mStartTime = value;
	}

	public long getStopTime()
	{
		return mStopTime;
	}

	public void setStopTime(long value)
	{
		mStopTime = value;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String value)
	{
		mTitle = value;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String value)
	{
		mDescription = value;
	}
	
	@Override
	public String toString()
	{
		return getSlot() + " [" + getStartTime() + " - " + getStopTime() + "] " + getTitle() + " | " + getDescription();
	}
}
