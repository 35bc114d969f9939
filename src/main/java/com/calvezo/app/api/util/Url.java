/*
 * Form-encodes a string as UTF-8, so a space becomes "+" and "&" becomes "%26".
 */
package com.calvezo.app.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Url
{
	public static String encode(String s)
	{
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
