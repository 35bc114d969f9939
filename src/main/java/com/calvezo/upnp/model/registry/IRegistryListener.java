/*
 * Callbacks for UPnP devices being added to or removed from a registry.
 */
package com.calvezo.upnp.model.registry;

import com.calvezo.upnp.model.device.IUpnpDevice;

public interface IRegistryListener {
    void deviceAdded(IUpnpDevice device);
    void deviceRemoved(IUpnpDevice device);
}
