/*
 * Carries a login, a password and a stay-logged flag, and turns them into or out of a small XML
 * document. toXml writes a settings root that holds an auth element with login, password and
 * staylogged children. The XML constructor reads back whichever of those three elements it finds,
 * matching by tag name alone, so the nesting is never checked. Both directions catch and log every
 * exception: toXml then gives an empty string, and parsing leaves unread fields at their defaults.
 */
package com.calvezo.app.model;

import android.util.Xml;

import com.calvezo.app.api.util.Log;

import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AuthSetting
{
	private String mLogin;
	private String mPassword;
	private boolean mStayLogged;
	
	
	/**
	 * Leaves the login and password null and the flag false, so any tag missing from the parsed
	 * XML keeps these values.
	 */
	private AuthSetting() {}
	public AuthSetting(String login, String password, boolean stayLogged)
	{
		mLogin = login;
		mPassword = password;
		mStayLogged =  stayLogged;
	}
	
	public AuthSetting(String xml)
	{
		this();
		parseXml(xml);
	}
	
	public String getLogin() {
		return mLogin;
	}

	public void setLogin(String login) {
		this.mLogin = login;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public boolean isStayLogged() {
		return mStayLogged;
	}

	public void setStayLogged(boolean stayLogged) {
		this.mStayLogged = stayLogged;
	}

	@Override
	public String toString()
	{
		return "login: '" + mLogin + "' " +
				"password: '" + mPassword + "' " +
			   "stayLogged: '" + Boolean.toString(mStayLogged) + "'";
	}
	
	public String toXml()
	{
		String ret = "";
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try
		{
			xmlSerializer.setOutput(writer);

			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "settings");

			xmlSerializer.startTag("", "auth");
				xmlSerializer.startTag("", "login");
					xmlSerializer.text(mLogin);
				xmlSerializer.endTag("", "login");

				xmlSerializer.startTag("", "password");
					xmlSerializer.text(mPassword);
				xmlSerializer.endTag("", "password");

				xmlSerializer.startTag("", "staylogged");
					xmlSerializer.text(Boolean.toString(mStayLogged));
				xmlSerializer.endTag("", "staylogged");

			xmlSerializer.endTag("", "auth");

			xmlSerializer.endTag("", "settings");
			xmlSerializer.endDocument();
			// Reached only once endDocument succeeds, so a failure at any earlier step returns the
			// empty string.
			ret = writer.toString(); 
		}
		catch (Exception e)
		{
			Log.d("AuthSetting: " + e.getMessage());
		}

		return ret;
	}
	
	private void parseXml(String xml)
	{
		XmlPullParser parser = Xml.newPullParser();

		try
		{
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					String tag = parser.getName();
					
					// nextText returns the element's text and leaves the parser on its end tag,
					// which the following next() call steps past.
					if (tag.equals("login"))
						setLogin(parser.nextText());
					
					if (tag.equals("password"))
						setPassword(parser.nextText());
					
					if (tag.equals("staylogged"))
						setStayLogged(Boolean.parseBoolean(parser.nextText()));
				}

				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			Log.d("AuthSetting: " + e.getMessage());
		}
	}
}
