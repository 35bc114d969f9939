package com.calvezo.upnp.controller.main;

import android.content.Context;

import com.calvezo.upnp.controller.service.IUpnpServiceController;
import com.calvezo.upnp.controller.service.UpnpServiceController;
import com.calvezo.upnp.model.renderer.ARendererState;
import com.calvezo.upnp.model.renderer.IRendererCommand;
import com.calvezo.upnp.model.renderer.RendererCommand;
import com.calvezo.upnp.model.renderer.RendererState;

/**
 * Entry point of the DLNA library: the UPnP service controller, and the factory of renderer states and commands.
 */
public class Dlna {

    private static Dlna sInstance;

    private final IUpnpServiceController mUpnpServiceController = new UpnpServiceController();

    private Dlna() {
    }

    public static synchronized Dlna getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Dlna();
        }
        return sInstance;
    }

    /**
     * @return the controller, null before getInstance
     */
    public static IUpnpServiceController getUpnpServiceController() {
        return sInstance != null ? sInstance.mUpnpServiceController : null;
    }

    public static Dlna getFactory() {
        return sInstance;
    }

    public ARendererState createRendererState() {
        return new RendererState();
    }

    /**
     * @return commands for the selected renderer, which update the given state
     */
    public IRendererCommand createRendererCommand(ARendererState state) {
        return new RendererCommand(mUpnpServiceController, (RendererState) state);
    }
}
