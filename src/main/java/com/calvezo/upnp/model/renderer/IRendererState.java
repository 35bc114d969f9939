package com.calvezo.upnp.model.renderer;

/**
 * Last known state of a renderer.
 */
public interface IRendererState {

    enum State {
        PLAY,
        PAUSE,
        STOP
    }

    State getState();

    boolean isLooping();

    long getDurationSeconds();

    long getPositionSeconds();

    int getVolume();
}
