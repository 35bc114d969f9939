/*
 * Reports whether a service is running by matching its class name against the entries
 * ActivityManager lists as running services.
 */
package com.calvezo.app.service;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceHelper  
{
	private static String LOG_TAG = ServiceHelper.class.getName();

	public static boolean isServiceRunning(Context context, Class<?> serviceClass)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so no cap can hide a match.
		List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : runningServices)
		{
			if (service.service.getClassName().equals(serviceClass.getName()))
				return true;
		}
		return false;
	}
}
