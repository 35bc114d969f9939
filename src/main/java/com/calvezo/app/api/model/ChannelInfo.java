/*
 * Holds playback details for a channel: high and low quality streams, timeouts, guide and
 * interactive flags, and recording settings. The full constructor stamps a start time in seconds.
 * startRecording and stopRecording subtract the forward offset from the time elapsed since then to
 * mark positions on the latest RecordingRequest. Only one request is kept, and each new start
 * replaces it.
 */
package com.calvezo.app.api.model;

public class ChannelInfo {

	private int _id;
	private ChannelStream _streamHigh;
	private ChannelStream _streamLow;
	private long _watchTimeout;
	private boolean _hasTvguide;
	private boolean _isInteractive;
	private int _startTimeout;
	private String _startTimeoutMessage;
    /**
     * Seconds since the epoch at construction; stays 0 when the no-argument constructor is used,
     * so positions then measure from the epoch.
     */
    private long _startTime;
	private boolean _isRecordable;
	private String _recordSlot;
	private long _minRecordTime;

    /**
     * Subtracted directly from seconds values in getTimePosition, so it must be given in seconds.
     */
    private long mForwardOffset = 0;

    private RecordingRequest mRecordingRequest;

	public ChannelInfo() {
		super();
	}
    public ChannelInfo(int id, ChannelStream streamHigh, ChannelStream streamLow, long watchTimeout, boolean hasTvguide,
        boolean isInteractive, int startTimeout, String startTimeoutMessage, boolean isRecordable, String recordSlot,
        long minRecordTime) {
		super();
		_id = id;
		_streamHigh = streamHigh;
		_streamLow = streamLow;
        // Goes through the setter, so a negative timeout is stored as 0.
        setWatchTimeout(watchTimeout);
		_hasTvguide = hasTvguide;
		_isInteractive = isInteractive;
		_startTimeout = startTimeout;
        _startTimeoutMessage = startTimeoutMessage;
        _startTime = System.currentTimeMillis() / 1000;
        _isRecordable = isRecordable;
        _recordSlot = recordSlot;
        _minRecordTime = minRecordTime;
	}
	public int getId(){
		return _id;
	}
	public void setId(int id) {
		_id = id;
	}
	public ChannelStream getStreamHigh(){
		return _streamHigh;
	}
	public void setStreamHigh(ChannelStream stream){
		_streamHigh = stream;
	}
	public ChannelStream getStreamLow(){
		return _streamLow;
	}
	public void setStreamLow(ChannelStream streamLow) {
		_streamLow = streamLow;
	}
	public long getWatchTimeout(){
		return _watchTimeout;
	}
	public void setWatchTimeout(long watchTimeout){
		_watchTimeout = (watchTimeout >= 0) ? watchTimeout : 0;
	}
	public boolean isRecordable(){
		return _isRecordable;
	}
	public boolean isHasTvguide() {
		return _hasTvguide;
	}
	public void setHasTvguide(boolean hasTvguide) {
		_hasTvguide = hasTvguide;
	}
	public boolean isInteractive() {
		return _isInteractive;
	}
	public void setInteractive(boolean isInteractive) {
		this._isInteractive = isInteractive;
	}

    public boolean isSeekable(String streamUrl) {
        // Depends only on the given URL, not on this object: true when the URL contains "&sm=t",
        // false when it is null or empty.
        return (streamUrl != null && streamUrl.length() > 0) ? streamUrl.contains("&sm=t") : false;
    }

    public boolean isLocal() {
        // Requires a positive start timeout and a non-empty message.
        return getStartTimeout() > 0 && getStartTimeoutMessage() != null && getStartTimeoutMessage().length() > 0;
    }

	public int getStartTimeout() {
		return _startTimeout;
	}
	public void setStartTimeout(int startTimeout) {
		_startTimeout = startTimeout;
	}
	public String getStartTimeoutMessage() {
		return _startTimeoutMessage;
	}
	public void setStartTimeoutMessage(String startTimeoutMessage) {
		_startTimeoutMessage = startTimeoutMessage;
	}
    public long getStartTime() {
        return _startTime;
    }

    public void setForwardOffset(long forwardTime) {
        mForwardOffset = forwardTime;
    }

    public long getForwardOffset() {
        return mForwardOffset;
    }

    public void startRecording() {
        // Takes the slot and minimum record time from the constructor values and discards any
        // earlier request.
        mRecordingRequest = new RecordingRequest(_recordSlot, _minRecordTime);
        mRecordingRequest.setStartTime(getTimePosition());
    }

    public void stopRecording() {
        if (mRecordingRequest != null) {
            // Does nothing if startRecording has never been called.
            mRecordingRequest.setStopTime(getTimePosition());
        }
    }

    private long getTimePosition() {
        // Example: a start time of 1000, a clock at 1060 and an offset of 20 give 40 seconds; the
        // absolute value keeps the result non-negative when the offset exceeds the elapsed time.
        return Math.abs(System.currentTimeMillis() / 1000 - getForwardOffset() - _startTime);
    }

    /**
     * Null until startRecording first runs.
     */
    public RecordingRequest getLastRecording() {
        return mRecordingRequest;
    }
}
