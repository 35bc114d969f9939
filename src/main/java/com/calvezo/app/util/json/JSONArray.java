package com.calvezo.app.util.json;

/**
 * JSON array of the API layer, parsed by Android's org.json; nested objects come back as this package's JSONObject.
 */
public class JSONArray
{
	private final org.json.JSONArray mArray;

	JSONArray(org.json.JSONArray array)
	{
		mArray = array;
	}

	public int length()
	{
		return mArray.length();
	}

	public String getString(int index)
	{
		try {
			return mArray.getString(index);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(int index, String def)
	{
		return mArray.optString(index, def);
	}

	public JSONObject getJSONObject(int index)
	{
		try {
			return new JSONObject(mArray.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
