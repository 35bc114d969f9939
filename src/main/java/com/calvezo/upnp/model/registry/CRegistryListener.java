package com.calvezo.upnp.model.registry;

import com.calvezo.upnp.model.device.CDevice;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.RegistryImpl;
import org.fourthline.cling.registry.RegistryListener;

/**
 * Listener of the Cling registry that reports the devices found and lost as IUpnpDevice.
 */
public abstract class CRegistryListener implements IRegistryListener, RegistryListener {

    @Override
    public void remoteDeviceAdded(RegistryImpl registry, Device device) {
        deviceAdded(new CDevice(device));
    }

    @Override
    public void remoteDeviceRemoved(RegistryImpl registry, Device device) {
        deviceRemoved(new CDevice(device));
    }
}
