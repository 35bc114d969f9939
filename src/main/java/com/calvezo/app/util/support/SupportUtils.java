/*
 * Static device helpers: a manufacturer or brand check, a fixed OS name, and reading or writing
 * the music stream volume as a percentage of that stream's maximum. Each volume call fetches the
 * AudioManager anew from the application singleton.
 */
package com.calvezo.app.util.support;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.calvezo.app.CalveZoTV;

public class SupportUtils
{
	public static boolean isBlackberry()
	{
		return "RIM".equalsIgnoreCase(Build.MANUFACTURER) || Build.BRAND.toLowerCase().contains("blackberry");
	}

	public static String getOsName()
	{
		return "Linux";
	}

	/**
	 * @return the multimedia stream volume in percent
	 */
	public static int getMultimediaVolume()
	{
		AudioManager am = getAudioManager();
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Integer percent, rounded down: volume 7 of max 15 gives 700 / 15 = 46, and a max of 0
		// returns 0 instead of dividing by zero.
		return max > 0 ? am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max : 0;
	}

	/**
	 * @param percent the multimedia stream volume in percent
	 */
	public static void setMultimediaVolume(int percent)
	{
		AudioManager am = getAudioManager();
		// Percent back to a stream step, truncated: 46% of 15 is 690 / 100 = 6, so a get then set
		// can drop one step; flags 0 shows no volume UI.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, percent * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
	}

	private static AudioManager getAudioManager()
	{
		return (AudioManager) CalveZoTV.getInstance().getSystemService(Context.AUDIO_SERVICE);
	}
}
