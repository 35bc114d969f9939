/*
 * Holds the outcome of one HTTP call (body text, status message and status code), with setters so
 * a caller can fill the fields in as a request progresses. getJson packs all three into an object
 * under the keys result, reason and code.
 */
package com.calvezo.app.api.util;

import com.calvezo.app.util.json.JSONObject;

public class HttpResponse {
	private String _content;
	private String _responseMessage;
	private int _responseCode;
	
	public HttpResponse(String content, String responseMessage, int responseCode) {
		this._content = content;
		this._responseMessage = responseMessage;
		this._responseCode = responseCode;
	}

	public String getContent() {
		return _content;
	}
	
	public void setContent(String content) {
		this._content = content;
	}
	
	public String getResponseMessage() {
		return _responseMessage;
	}
	
	public void setResponseMessage(String responseMessage) {
		this._responseMessage = responseMessage;
	}
	
	public int getResponseCode() {
		return _responseCode;
	}

	public void setResponseCode(int responseCode) {
		this._responseCode = responseCode;
	}
	
	/**
	 * The body goes in as raw text and is not parsed as JSON.
	 */
	public JSONObject getJson() throws Exception {
		JSONObject json = new JSONObject();
		json.put("result", this.getContent());
		json.put("reason", this.getResponseMessage());
		json.put("code", this.getResponseCode());
		return json;
	}
	
	@Override
	public String toString() {
		// The status message is left out, so a 404 with body x prints as "404: x".
		return this.getResponseCode() + ": " + this.getContent();
	}
}
