package com.calvezo.app.util.support;

import android.view.View;

/**
 * Status bar of Honeycomb and later: dimmed in full screen.
 */
public class Honeycomb
{
	public static void hideStatusBar(View view)
	{
		if (view != null)
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	public static void showStatusBar(View view)
	{
		if (view != null)
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}
}
