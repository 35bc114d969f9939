/*
 * Feeds string bytes into an MD5 digest and returns the hash as 32 lower-case hex characters.
 */
package com.calvezo.app.api.util.MD5;

import java.security.MessageDigest;

/**
 * MD5 digest of a string, given as lower-case hex.
 */
public class MD5
{
	private final MessageDigest mDigest;

	public MD5()
	{
		try {
			mDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void Update(String s, String charsetName) throws Exception
	{
		mDigest.update(s.getBytes(charsetName));
	}

	public String asHex()
	{
		StringBuilder buf = new StringBuilder();
		// digest() also resets the digest for the next hash; each byte is formatted unsigned as
		// two hex digits, so -1 gives "ff".
		for (byte b : mDigest.digest())
			buf.append(String.format("%02x", b));
		return buf.toString();
	}
}
