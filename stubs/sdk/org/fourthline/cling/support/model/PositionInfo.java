// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.support.model;

public class PositionInfo {

    private final long trackDurationSeconds;
    private final long trackElapsedSeconds;

    /**
     * Cling builds this from "H:MM:SS" time strings and parses the seconds; here they are given
     * directly.
     */
    public PositionInfo(long trackDurationSeconds, long trackElapsedSeconds) {
        this.trackDurationSeconds = trackDurationSeconds;
        this.trackElapsedSeconds = trackElapsedSeconds;
    }

    public long getTrackDurationSeconds() {
        return trackDurationSeconds;
    }

    public long getTrackElapsedSeconds() {
        return trackElapsedSeconds;
    }
}
