package com.calvezo.upnp.controller.service;

import android.app.Activity;

import com.calvezo.upnp.model.device.IUpnpDevice;
import com.calvezo.upnp.model.registry.IRegistryListener;

import java.util.Observer;

/**
 * Connection to the UPnP service, the renderers it finds and the renderer selected to play on.
 */
public interface IUpnpServiceController {

    /**
     * Connects the UPnP service: renderers are searched and can be controlled.
     */
    void resume(Activity activity);

    /**
     * Disconnects the UPnP service; the selected renderer is kept.
     */
    void pause();

    IUpnpDevice getSelectedRenderer();

    /**
     * Selects the renderer and tells the selected renderer observers.
     */
    void setSelectedRenderer(IUpnpDevice renderer);

    void addSelectedRendererObserver(Observer observer);

    void delSelectedRendererObserver(Observer observer);

    /**
     * The listener is told the renderers found while the service is connected.
     *
     * @param listener must be a CRegistryListener
     */
    void addDeviceListener(IRegistryListener listener);

    void removeDeviceListener(IRegistryListener listener);

    ServiceConnector getServiceConnector();
}
