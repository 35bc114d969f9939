package com.calvezo.upnp.model.device;

/**
 * A device the video can be played on: the local device or a renderer on the network.
 */
public interface IOutputDevice {
    String getFriendlyName();
}
