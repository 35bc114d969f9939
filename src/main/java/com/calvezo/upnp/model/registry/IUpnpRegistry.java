/*
 * Lists the known UPnP devices and registers the listeners that are told when devices are added or
 * removed.
 */
package com.calvezo.upnp.model.registry;

import com.calvezo.upnp.model.device.IUpnpDevice;

import java.util.Collection;

public interface IUpnpRegistry {
    Collection<IUpnpDevice> getDevicesList();
    void addListener(IRegistryListener listener);
    void removeListener(IRegistryListener listener);
}
