/*
 * The local playback target, named from a string resource. Any two instances are equal and share
 * the class's hash, so collections treat them as one device.
 */
package com.calvezo.upnp.model.device;

import android.content.Context;

import com.calvezo.upnp.R;

/**
 * This device: the video plays in the app's own player.
 */
public class LocalOutputDevice implements IOutputDevice {

    private final String mFriendlyName;

    public LocalOutputDevice(Context context) {
        mFriendlyName = context.getString(R.string.upnp_local_device);
    }

    @Override
    public String getFriendlyName() {
        return mFriendlyName;
    }

    @Override
    public boolean equals(Object o) {
        // The name is not compared, so instances built from different contexts are still equal.
        return o instanceof LocalOutputDevice;
    }

    @Override
    public int hashCode() {
        return LocalOutputDevice.class.hashCode();
    }

    @Override
    public String toString() {
        return mFriendlyName;
    }
}
