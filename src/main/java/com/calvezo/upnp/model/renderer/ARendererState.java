package com.calvezo.upnp.model.renderer;

import java.util.Observable;

/**
 * Renderer state that tells its observers each time it is updated.
 */
public abstract class ARendererState extends Observable implements IRendererState {
}
