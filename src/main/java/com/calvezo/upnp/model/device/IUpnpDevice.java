package com.calvezo.upnp.model.device;

/**
 * A UPnP (DLNA) renderer found on the network.
 */
public interface IUpnpDevice extends IOutputDevice {
    String getDisplayString();
}
