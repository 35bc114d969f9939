/*
 * Plain record for one stream of a channel: id, quality label, URL, name, adaptive flag and watch
 * timeout, read and changed through getters and setters.
 */
package com.calvezo.app.api.model;

public class ChannelStream {
	private int _id;
	private String _quality;
	private String _url;
	private String _name;
	private boolean _isAdaptive;
	private long _watchTimeout;
	
	public ChannelStream(){}
	public ChannelStream(int id, String quality, String url, String name, boolean isAdaptive, long watchTimeout){
		super();
		_id = id;
		_quality = quality;
		_url = url;
		_name = name;
		_isAdaptive = isAdaptive;
		_watchTimeout = watchTimeout;
	}
	public int getId(){
		return _id;
	}
	public void setId(int id){
		_id = id;
	}
	public String getQuality(){
		return _quality;
	}
	public void setQuality(String quality) {
		_quality = quality;
	}
	public String getUrl(){
		return _url;
	}
	public void setUrl(String url){
		_url = url;
	}
	public String getName(){
		return _name;
	}
	public void setName(String name) {
		_name = name;
	}
	public boolean isAdaptive(){
		return _isAdaptive;
	}
	public void setAdaptive(boolean isAdaptive) {
		_isAdaptive = isAdaptive;
	}
	public long getWatchTimeout() {
		return _watchTimeout;
	}
	public void setWatchTimeout(long watchTimeout) {
		// A negative timeout is stored as 0 here, while the constructor assigns the value as
		// given.
		_watchTimeout = (watchTimeout >= 0) ? watchTimeout : 0;
	}
}
