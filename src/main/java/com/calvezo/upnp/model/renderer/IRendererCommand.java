package com.calvezo.upnp.model.renderer;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.support.model.item.Item;

/**
 * Commands sent to a renderer.
 */
public interface IRendererCommand {

    interface IOnResultListener {
        void onRendererCommandResult(ActionCallback cb, boolean success);
    }

    /**
     * Starts polling the renderer state.
     */
    void resume();

    /**
     * Stops polling the renderer state.
     */
    void pause();

    void setOnResultListener(IOnResultListener listener);

    /**
     * Reads transport state, position and volume of the renderer into the renderer state.
     */
    void updateFull();

    void commandPlay();

    void commandPause();

    void commandStop();

    /**
     * @param relativeTimeTarget position as HH:MM:SS
     */
    void commandSeek(String relativeTimeTarget);

    void setVolume(int volume);

    /**
     * Sets the item as the renderer's transport URI (with its DIDL-Lite metadata), then plays it.
     */
    void launchItem(Item item);
}
