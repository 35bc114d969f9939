/*
 * Plays media on the device by extending Android's MediaPlayer and adapting it to IMediaPlayer.
 * Volume goes through the music audio stream instead of the player's own gain.
 */
package com.calvezo.app.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.util.support.SupportUtils;

import java.io.IOException;

/**
 * IMediaPlayer implementation for native Android multimedia playback.
 */
public class MediaPlayerNative extends MediaPlayer implements IMediaPlayer {

    public MediaPlayerNative() {
        // Pins the player's own gain at full, so loudness depends only on the stream volume
        // handled by SupportUtils.
        super.setVolume(1.0F, 1.0F);
    }

    @Override
    public void setVolume(int volume) {
        SupportUtils.setMultimediaVolume(volume);
    }

    @Override
    public int getVolume() {
        return SupportUtils.getMultimediaVolume();
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public int adjustVolume(int stepCount) {
        int volume = 0;
        AudioManager am = (AudioManager) CalveZoTV.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Moves the music stream by stepCount steps with no flags, so no volume UI is shown.
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, stepCount, 0);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A zero maximum would divide by zero, so 0 is returned instead. Otherwise, for example, 7
        // of 15 gives 7*MAX_VOLUME_LEVEL/15, rounded down.
        if (max > 0) {
            volume = (current * MAX_VOLUME_LEVEL) / max;
        }
        return volume;
    }

    @Override
    public void setDataSource(DataSource source)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (source == null || source.getUri() == null) {
            throw new IllegalArgumentException("Data source cannot be null and must contain valid URI.");
        }
        // Goes to MediaPlayer's String overload, which the URI check above keeps from getting a
        // null URI.
        setDataSource(source.getUri().toString());
    }
}
