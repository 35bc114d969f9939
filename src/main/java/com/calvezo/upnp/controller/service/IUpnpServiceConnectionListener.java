/*
 * Callback pair through which the service connector reports the Cling Android UPnP service
 * connecting and disconnecting.
 */
package com.calvezo.upnp.controller.service;

import org.fourthline.cling.android.AndroidUpnpService;

public interface IUpnpServiceConnectionListener {

    void onServiceConnected(AndroidUpnpService service);

    void onServiceDisconnected(AndroidUpnpService service);
}
