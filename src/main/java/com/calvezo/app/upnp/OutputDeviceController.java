/*
 * Lazily created, process-wide holder of the selected output device and one change listener.
 * connect starts the DLNA search services and, when no device has been chosen yet, falls back to a
 * local device; disconnect pauses the UPnP service controller. chooseOutputDevice stores the
 * listener and opens the picker activity with the UPnP flag. The picker later hands its choice to
 * setCurrentOutputDevice, which passes it to the listener. The connected flag only records whether
 * connect or disconnect ran last.
 */
package com.calvezo.app.upnp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.util.support.SupportUtils;
import com.calvezo.upnp.controller.main.Dlna;
import com.calvezo.upnp.model.device.IOutputDevice;
import com.calvezo.upnp.model.device.LocalOutputDevice;

/**
 * This class is a controller for output devices (Renderers). It encapsulates work with the services used to detect devices
 * and keeps track of the currently selected output device.
 */
public class OutputDeviceController {

	private static final String TAG = OutputDeviceController.class.getName();
	public static final String UPNP_ENABLED_KEY = "upnp_enabled";
	public static final boolean UPNP_SUPPORTED = !SupportUtils.isBlackberry();

	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads never see
	 * a partly constructed instance.
	 */
	private static volatile OutputDeviceController mInstance = null;
	private IOnOutputDeviceChangeListener mOutputDeviceChangeListener;
	private IOutputDevice mCurrentOutputDevice;
	/**
	 * Set by connect and cleared by disconnect; the picker reads it to decide whether to start or
	 * stop the services.
	 */
	private boolean mConnected = false;
	
	private OutputDeviceController() {

	}

	public void connect(Context context) {
		initOutputDevicesSearchServices();
		mConnected = true;
		// An existing selection survives reconnects; only the first connect installs a local
		// device.
		if (getCurrentOutputDevice() == null) {
			mCurrentOutputDevice = new LocalOutputDevice(context);
		}
	}

	public void disconnect() {
		// Pausing is skipped when no UPnP service controller exists, so disconnect is harmless
		// before any connect.
		if (Dlna.getUpnpServiceController() != null) {
			Dlna.getUpnpServiceController().pause();
		}
		mConnected = false;
	}
	
	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * The first null check avoids locking once the instance exists; the second, under the lock,
	 * stops two threads that both saw null from creating two instances.
	 */
	public static OutputDeviceController getInstance() {
		if (mInstance == null) {
			synchronized (OutputDeviceController.class) {
				if (mInstance == null) {
					mInstance = new OutputDeviceController();
				}
			}
		}
		return mInstance;
	}

	/**
	 * A null context aborts the call. A missing connect or a null listener is only logged and the
	 * picker still opens; the result arrives later through the listener, not as a return value.
	 */
	public void chooseOutputDevice(Context context, IOnOutputDeviceChangeListener listener, boolean upnpEnabled) {
		if (context == null) {
			Log.e(TAG, "Context must not be null!");
			return;
		}
		
		if (!mConnected) {
			Log.i(TAG, "Output device services haven't been initialized. Forgetting to call connect() method?");
		}

		if (listener == null) {
			Log.i(TAG, "Output device change listener is null. Forgetting to set one?");
		}
		
		setOutputDeviceChangeListener(listener);
		Intent intent = new Intent(context, OutputDevicePicker.class);
		intent.putExtra(UPNP_ENABLED_KEY, upnpEnabled);
		context.startActivity(intent);
	}

	private void initOutputDevicesSearchServices() {
		// Dlna is obtained with the application object before its service controller is resumed
		// with the main activity.
		Dlna.getInstance(CalveZoTV.getInstance());
		Dlna.getUpnpServiceController().resume(MainActivity.getInstance());
	}

	private void notifyOutputDeviceChange() {
		if (mOutputDeviceChangeListener != null) {
			mOutputDeviceChangeListener.onOutputDeviceChange(getCurrentOutputDevice());
		}
	}

	/**
	 * @return the outputDeviceChangeListener
	 */
	public IOnOutputDeviceChangeListener getOutputDeviceChangeListener() {
		return mOutputDeviceChangeListener;
	}

	/**
	 * @param outputDeviceChangeListener the outputDeviceChangeListener to set
	 */
	public void setOutputDeviceChangeListener(IOnOutputDeviceChangeListener outputDeviceChangeListener) {
		this.mOutputDeviceChangeListener = outputDeviceChangeListener;
	}

	/**
	 * Current output device - encapsulates commands for output device to execute.
	 * 
	 * @return An implementation of an IOutputDevice interface, for example {@link LocalOutputDevice}
	 */
	public IOutputDevice getCurrentOutputDevice() {
		return mCurrentOutputDevice;
	}

	/**
	 * @param outputDevice the outputDevice to set
	 */
	public void setCurrentOutputDevice(IOutputDevice outputDevice) {
		// The listener is notified on every call, even when the same device or null is set.
		this.mCurrentOutputDevice = outputDevice;
		notifyOutputDeviceChange();
	}

}
