/*
 * Wraps a Cling Device as an IUpnpDevice. Both names come from its display string, and equality
 * and hash follow the wrapped device, so two wrappers of one device compare equal.
 */
package com.calvezo.upnp.model.device;

import org.fourthline.cling.model.meta.Device;

/**
 * A renderer of the Cling registry.
 */
public class CDevice implements IUpnpDevice {

    private final Device mDevice;

    public CDevice(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    @Override
    public String getFriendlyName() {
        return mDevice.getDisplayString();
    }

    @Override
    public String getDisplayString() {
        return mDevice.getDisplayString();
    }

    @Override
    public boolean equals(Object o) {
        // Only another CDevice can be equal, and only when both wrap equal Cling devices.
        return o instanceof CDevice && mDevice.equals(((CDevice) o).mDevice);
    }

    @Override
    public int hashCode() {
        return mDevice.hashCode();
    }

    @Override
    public String toString() {
        return getFriendlyName();
    }
}
