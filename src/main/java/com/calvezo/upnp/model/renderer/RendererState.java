/*
 * Holds the last values RendererCommand read from the renderer and notifies observers, through the
 * calls inherited from ARendererState, after each change; looping is always reported off.
 */
package com.calvezo.upnp.model.renderer;

public class RendererState extends ARendererState {

    /**
     * Starts as STOP with duration, position and volume at 0 until the first poll answers.
     */
    private State mState = State.STOP;
    private long mDurationSeconds;
    private long mPositionSeconds;
    private int mVolume;

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public long getDurationSeconds() {
        return mDurationSeconds;
    }

    @Override
    public long getPositionSeconds() {
        return mPositionSeconds;
    }

    @Override
    public int getVolume() {
        return mVolume;
    }

    /**
     * Setters are package-private, so only code in this package writes the state; each one
     * notifies even when the value is unchanged.
     */
    void setState(State state) {
        mState = state;
        notifyUpdate();
    }

    void setPosition(long durationSeconds, long positionSeconds) {
        mDurationSeconds = durationSeconds;
        mPositionSeconds = positionSeconds;
        notifyUpdate();
    }

    void setVolume(int volume) {
        mVolume = volume;
        notifyUpdate();
    }

    private void notifyUpdate() {
        setChanged();
        notifyObservers();
    }
}
