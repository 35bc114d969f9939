package com.calvezo.app.util.json;

/**
 * Reads a JSON text value by value; objects and arrays come back as this package's classes.
 */
public class JSONTokener
{
	private final org.json.JSONTokener mTokener;

	public JSONTokener(String text)
	{
		mTokener = new org.json.JSONTokener(text);
	}

	public boolean more()
	{
		return mTokener.more();
	}

	public Object nextValue()
	{
		try {
			return JSONObject.wrap(mTokener.nextValue());
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
