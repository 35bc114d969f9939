/*
 * Callback that receives the newly chosen output device after a selection.
 */
package com.calvezo.app.upnp;

import com.calvezo.upnp.model.device.IOutputDevice;

public interface IOnOutputDeviceChangeListener {

	void onOutputDeviceChange(IOutputDevice device);
}
