/*
 * Wraps org.json.JSONObject: checked org.json errors are rethrown as this package's unchecked
 * JSONException, and nested objects and arrays are wrapped in this package's types before they are
 * returned.
 */
package com.calvezo.app.util.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * JSON object of the API layer, parsed by Android's org.json; nested values come back as this package's classes.
 */
public class JSONObject
{
	private final org.json.JSONObject mObject;

	public JSONObject()
	{
		this(new org.json.JSONObject());
	}

	JSONObject(org.json.JSONObject object)
	{
		mObject = object;
	}

	/**
	 * Package-visible so JSONTokener can wrap parsed values too; strings, numbers, booleans and
	 * JSONObject.NULL pass through unchanged.
	 */
	static Object wrap(Object value)
	{
		if (value instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) value);
		if (value instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) value);
		return value;
	}

	public JSONObject put(String key, Object value)
	{
		try {
			// org.json throws for NaN or infinite numbers, and a null value removes the key.
			mObject.put(key, value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	public JSONObject put(String key, int value)
	{
		return put(key, Integer.valueOf(value));
	}

	public boolean has(String key)
	{
		return mObject.has(key);
	}

	public Object get(String key)
	{
		try {
			return wrap(mObject.get(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(String key)
	{
		try {
			return mObject.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(String key, String def)
	{
		// A missing key gives def instead of an exception.
		return mObject.optString(key, def);
	}

	public int getInt(String key)
	{
		try {
			// org.json coerces numbers and numeric strings, so "5" and 5.9 both give 5.
			return mObject.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public long getLong(String key)
	{
		try {
			return mObject.getLong(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public boolean getBoolean(String key)
	{
		try {
			return mObject.getBoolean(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(String key)
	{
		try {
			return new JSONObject(mObject.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray getJSONArray(String key)
	{
		try {
			return new JSONArray(mObject.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public Enumeration keys()
	{
		// The keys are copied into a list, so the enumeration is a snapshot that later puts do not
		// change.
		ArrayList<String> keys = new ArrayList<String>();
		for (Iterator<String> it = mObject.keys(); it.hasNext();)
			keys.add(it.next());
		return Collections.enumeration(keys);
	}
}
