/*
 * Builds API and ajax request URLs from shared static state: the base URL, session key, affiliate
 * id and the offset between server and device clocks. The instance setters write static fields, so
 * any Session instance changes what the static url and ajaxUrl helpers produce for every caller.
 * setBaseUrl must run before building URLs, because the URL prefixes start out empty.
 */
package com.calvezo.app.api.model;

import android.text.TextUtils;

import com.calvezo.app.api.util.Log;
import com.calvezo.app.api.util.Url;

import java.util.Enumeration;
import java.util.Hashtable;

public class Session
{
	/**
	 * Seconds by which the server clock leads the device clock. It is 0 until setServerTime is
	 * called.
	 */
	private static long _diffTime = 0;

	private static String _baseUrl = "";
	private static String _url = "";
	private static String _ajaxUrl = "";
	private static String _checkoutUrl = "";
	private static String _affiliateId = "";

	private static String _session = "";
	
	/**
	 * Normalizes a path: trims it, drops one leading '/', and cuts off any query string. For
	 * example, " /channels?id=3" becomes "channels".
	 */
	private static String _checkUrlPath(String path)
	{
		path = path.trim();
		if (path.charAt(0) == '/')
		{
			// remove '/' char at beginning of the url path
			path = path.substring(1);
		}

		int separatorIndex = path.indexOf('?');
		if (separatorIndex != -1)
		{
			Log.d("URL Builder: Path have parameters! Removing...");
			path = path.substring(0, separatorIndex);
		}

		if (path.length() == 0)
		{
			Log.d("URL Builder: Path is empty!");
		}

		return path;
	}

	public static String getSession()
	{
		return _session;
	}

	public void setSession(String value)
	{
		_session = value;
	}

	public void setAffiliateId(String value)
	{
		_affiliateId = value;
	}

	public String getAffiliateId()
	{
		return _affiliateId;
	}

	public static long getDiffTime()
	{
		return _diffTime;
	}

	public static long getUserTime()
	{
		// Returns whole seconds since the epoch. The long division already truncates, so the
		// rounding changes nothing.
		return Math.round((double) (System.currentTimeMillis() / 1000L));
	}

	public void setServerTime(long value)
	{
		// If the server reports 1000 while the device reads 990, the offset becomes 10.
		_diffTime = value - getUserTime();
	}

	public void setBaseUrl(String value)
	{
		_baseUrl = value;
		_url = value + "/api/";
		_ajaxUrl = value + "/ajax/";

		_checkoutUrl = value + "/checkout";
	}

	public static String url(String path)
	{
		String session = Session.getSession();
		String url;

		// Adds the session key, and the affiliate id if set, only when a session exists. Otherwise
		// the bare path URL is returned.
		if (session != null && session.length() > 0)
		{
			url = _url + _checkUrlPath(path) + "?session_key=" + Url.encode(session);
			if (!TextUtils.isEmpty(_affiliateId))
			{
				url += "&affid=" + Url.encode(_affiliateId);
			}
		}
		else
		{
			url = _url + _checkUrlPath(path);
		}

		return url;
	}

	public static String url(String path, Hashtable params)
	{
		String session = Session.getSession();

		String url = _url + _checkUrlPath(path);
		String sep = "?";

		if (!TextUtils.isEmpty(session))
		{
			url += "?session_key=" + Url.encode(session);
			sep = "&";
		}

		// The params table itself is modified: any caller-supplied session_key or affid entries
		// are removed, so they appear only once, from the stored values.
		if (params.size() != 0)
		{
			// clear the params from affiliate data and session key explicit
			// specification
			params.remove("session_key");
			params.remove("affid");

			Enumeration e = params.keys();
			Object key;

			while (e.hasMoreElements())
			{
				key = e.nextElement();
				// Hashtable key order is unspecified, so the order of parameters in the URL can
				// vary.
				url += sep + ((String)key) + "=" + Url.encode((String)params.get(key));
				sep = "&";
			}
		}

		if (!TextUtils.isEmpty(_affiliateId))
		{
			url += sep + "affid=" + Url.encode(_affiliateId);
		}

		return url;
	}

	/**
	 * Returns only the encoded query pairs, with no leading '?', e.g. "a=1&b=2". A null or empty
	 * table gives "".
	 */
	public static String getParams(Hashtable params)
	{
		String param = "";
		if (params != null && params.size() > 0)
		{
			Enumeration e = params.keys();
			Object key;
			String sep = "";
			while (e.hasMoreElements())
			{
				key = e.nextElement();
				param += sep + ((String)key) + "=" + Url.encode((String)params.get(key));
				sep = "&";
			}
		}
		return param;
	}

	/**
	 * Ajax URLs never carry the session key or affiliate id. The first parameter gets '?' and the
	 * rest get '&'.
	 */
	public static String ajaxUrl(String path, Hashtable params)
	{
		String url = _ajaxUrl + _checkUrlPath(path);

		if (params.size() != 0)
		{
			Enumeration e = params.keys();
			Object key;
			String sep = "?";

			while (e.hasMoreElements())
			{
				key = e.nextElement();
				url += sep + ((String)key) + "=" + Url.encode((String)params.get(key));
				sep = "&";
			}
		}

		return url;
	}

	public String getCheckoutUrl()
	{
		return _checkoutUrl;
	}

	public String getHomeUrl()
	{
		return _baseUrl;
	}
}
