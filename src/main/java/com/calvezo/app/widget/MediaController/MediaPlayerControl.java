package com.calvezo.app.widget.MediaController;

/**
 * Player control of the {@link MediaController} with volume support.
 */
public interface MediaPlayerControl extends android.widget.MediaController.MediaPlayerControl {
    void setVolume(float left, float right);
}
