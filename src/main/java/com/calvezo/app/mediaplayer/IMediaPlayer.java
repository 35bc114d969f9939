/*
 * Contract for players that play a DataSource, covering preparation, playback control, seeking,
 * volume, looping and whether playback is remote. The two constants give the volume range 0 to
 * 100, and the nested listener receives update callbacks.
 */
package com.calvezo.app.mediaplayer;

import java.io.IOException;

public interface IMediaPlayer {
    int MIN_VOLUME_LEVEL = 0;
    int MAX_VOLUME_LEVEL = 100;

    void setDataSource(DataSource dataSource) throws IOException;

    void prepare() throws IOException, IllegalStateException;

    void prepareAsync() throws IllegalStateException;

    boolean isPlaying();

    int getVolume();

    void setVolume(int volume);

    int adjustVolume(int direction);

    void start();

    void pause();

    void reset();

    void stop();

    void release();

    void seekTo(int msecs);

    int getDuration();

    int getCurrentPosition();

    boolean isLooping();

    boolean isRemote();

    public interface IOnUpdateListener {
        void onMediaPlayerUpdate();
    }
}
