package com.calvezo.upnp.model.registry;

import com.calvezo.upnp.model.device.CDevice;
import com.calvezo.upnp.model.device.IUpnpDevice;

import java.util.ArrayList;
import java.util.Collection;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.RegistryImpl;

public class UpnpRegistry implements IUpnpRegistry {

    RegistryImpl mClingRegistry;

    public UpnpRegistry(RegistryImpl clingRegistry) {
        mClingRegistry = clingRegistry;
    }

    /**
     * get the devices currently known to the registry
     *
     * @return collection of devices:Collection<IUpnpDevice>
     */
    @Override
    public Collection<IUpnpDevice> getDevicesList() {
        // Builds a new snapshot list with fresh CDevice wrappers on every call. Later registry
        // changes are not reflected in it.
        Collection<IUpnpDevice> devices = new ArrayList<IUpnpDevice>();
        for (Device device : mClingRegistry.getDevices()) {
            devices.add(new CDevice(device));
        }

        return devices;
    }

    /**
     * add a listener to get updates.
     *
     * @param listener to add, must be a CRegistryListener
     */
    @Override
    public void addListener(IRegistryListener listener) {
        // Only CRegistryListener instances are accepted. Any other IRegistryListener throws
        // ClassCastException here.
        mClingRegistry.addListener((CRegistryListener) listener);
    }

    /*
     * remove a listener
     */
    @Override
    public void removeListener(IRegistryListener listener) {
        // Same cast as addListener, so a listener of any other type throws ClassCastException here
        // too.
        mClingRegistry.removeListener((CRegistryListener) listener);
    }
}
