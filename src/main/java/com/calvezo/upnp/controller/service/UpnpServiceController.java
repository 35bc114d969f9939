/*
 * Keeps the selected renderer as an Observable and connects device listeners to the Cling registry
 * while the service is bound. resume and pause bind and unbind through the ServiceConnector, which
 * reports back through the callbacks this controller registers for itself in the constructor. On
 * connect it wraps the registry, adds a listener that clears the selection when that device is
 * removed, and attaches each stored listener. On disconnect it detaches them and drops the
 * registry, so listeners added meanwhile wait for the next connect.
 */
package com.calvezo.upnp.controller.service;

import android.app.Activity;

import com.calvezo.upnp.model.device.IUpnpDevice;
import com.calvezo.upnp.model.registry.CRegistryListener;
import com.calvezo.upnp.model.registry.IRegistryListener;
import com.calvezo.upnp.model.registry.IUpnpRegistry;
import com.calvezo.upnp.model.registry.UpnpRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.fourthline.cling.android.AndroidUpnpService;

public class UpnpServiceController extends Observable implements IUpnpServiceController, IUpnpServiceConnectionListener {

    private final ServiceConnector mServiceConnector = new ServiceConnector();
    /**
     * Kept across connections and reattached on each connect.
     */
    private final List<IRegistryListener> mDeviceListeners = new ArrayList<IRegistryListener>();
    /**
     * Non-null only between the connected and disconnected callbacks.
     */
    private IUpnpRegistry mRegistry;
    private IUpnpDevice mSelectedRenderer;

    /** Clears the selected renderer when it leaves the network. */
    private final CRegistryListener mSelectedRendererListener = new CRegistryListener() {
        @Override
        public void deviceAdded(IUpnpDevice device) {
        }

        @Override
        public void deviceRemoved(IUpnpDevice device) {
            // CDevice equality compares the wrapped Cling device, so the new wrapper made for the
            // removal event matches the selected one.
            if (device.equals(mSelectedRenderer)) {
                setSelectedRenderer(null);
            }
        }
    };

    public UpnpServiceController() {
        mServiceConnector.addConnectionListener(this);
    }

    @Override
    public void resume(Activity activity) {
        mServiceConnector.bind();
    }

    @Override
    public void pause() {
        mServiceConnector.unbind();
    }

    @Override
    public IUpnpDevice getSelectedRenderer() {
        return mSelectedRenderer;
    }

    @Override
    public void setSelectedRenderer(IUpnpDevice renderer) {
        mSelectedRenderer = renderer;
        // Observable notifies only after setChanged; observers get no argument and read
        // getSelectedRenderer, and setting the same renderer again still notifies.
        setChanged();
        notifyObservers();
    }

    @Override
    public void addSelectedRendererObserver(Observer observer) {
        addObserver(observer);
    }

    @Override
    public void delSelectedRendererObserver(Observer observer) {
        deleteObserver(observer);
    }

    @Override
    public void addDeviceListener(IRegistryListener listener) {
        // Stored even while disconnected, then attached at once if a registry exists.
        mDeviceListeners.add(listener);
        if (mRegistry != null) {
            listenRegistry(listener);
        }
    }

    @Override
    public void removeDeviceListener(IRegistryListener listener) {
        // Removes only the first matching entry from the stored list.
        mDeviceListeners.remove(listener);
        if (mRegistry != null) {
            mRegistry.removeListener(listener);
        }
    }

    @Override
    public ServiceConnector getServiceConnector() {
        return mServiceConnector;
    }

    @Override
    public void onServiceConnected(AndroidUpnpService service) {
        // A new wrapper is made on each connection, around the service's current registry.
        mRegistry = new UpnpRegistry(service.getRegistry());
        mRegistry.addListener(mSelectedRendererListener);
        for (IRegistryListener listener : mDeviceListeners) {
            listenRegistry(listener);
        }
    }

    @Override
    public void onServiceDisconnected(AndroidUpnpService service) {
        for (IRegistryListener listener : mDeviceListeners) {
            // Detaches the same listeners attached on connect, so none stay on the old registry.
            mRegistry.removeListener(listener);
        }
        mRegistry.removeListener(mSelectedRendererListener);
        mRegistry = null;
    }

    /**
     * Tells the listener the devices already found, then the ones found or lost later.
     */
    private void listenRegistry(IRegistryListener listener) {
        // Replays the devices already known, so a listener added late still hears every present
        // device.
        mRegistry.addListener(listener);
        for (IUpnpDevice device : mRegistry.getDevicesList()) {
            listener.deviceAdded(device);
        }
    }
}
