package com.calvezo.app.util.json;

/**
 * Unchecked JSON error: a missing key, a value of another type or a syntax error.
 */
public class JSONException extends RuntimeException
{
	public JSONException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}
