/*
 * Reads typed values from a wrapped JSON object leniently. Each getter first tries the natural
 * type, then falls back through other representations. It returns the caller's default when no
 * step succeeds or when no object is set. The object comes from the constructor or setContent and
 * can be swapped between reads, since all getters read the same field.
 */
package com.calvezo.app.api.util;

import com.calvezo.app.util.json.JSONObject;

public class JSONParser {
	private JSONObject mJson;
	
	public JSONParser() {
	}
	
	public JSONParser(JSONObject json) {
		mJson = json;
	}
	
	public void setContent(JSONObject json) {
		mJson = json;
	}
	
	/**
	 * Wrapper to parse boolean
	 * @param param
	 * @param def
	 * @return boolean
	 */
	public boolean getBoolean(String param, boolean def) {
		// Fallback order is a native boolean, then the strings "1" and "0", then any integer,
		// where zero is false and every other value true. For example, "yes" fails all three and
		// leaves def.
		boolean tmp = def;
		
		if(!jsonInvalid()) {
			try {
				tmp = mJson.getBoolean(param);
			} catch(Exception bool_ex) {
				String param_as_string = mJson.getString(param, "json-error");
				if(param_as_string.equals("1")) {
					tmp = true;
				} else if(param_as_string.equals("0")) {
					tmp = false;
				} else {
					try {
						int param_as_int = mJson.getInt(param);
						if(param_as_int == 0) {
							tmp = false;
						} else {
							tmp = true;
						}
					} catch(Exception int_ex) {
					}
				}
			}
		}
		return tmp;
	}
	
	/**
	 * Wrapper to parse int
	 * @param param
	 * @param def
	 * @return int
	 */
	public int getInt(String param, int def) {
		// Fallback order is an integer, then a boolean as 1 or 0, then the strings "true" and
		// "false", then a decimal parse of the string. For example, "42" gives 42, while "abc"
		// fails every step and leaves def.
		int tmp = def;
		
		if(!jsonInvalid()) {
			try {
				tmp = mJson.getInt(param);
			} catch(Exception int_ex) {
				try {
					if(mJson.getBoolean(param)) {
						tmp = 1;
					} else {
						tmp = 0;
					}
				} catch(Exception bool_ex) {
					try {
						String string_param = mJson.getString(param);
						if(string_param.equals("true")) {
							tmp = 1;
						} else if(string_param.equals("false")) {
							tmp = 0;
						} else {
							tmp = Integer.parseInt(string_param);
						}
					} catch(Exception string_ex) {
					}
				}
			}
		}
		return tmp;
	}
	
	/**
	 * Wrapper to parse long
	 * @param param
	 * @param def
	 * @return long
	 */
	public long getLong(String param, long def) {
		// Follows the same chain as getInt but parses 64-bit values, so a string such as
		// "9000000000" can succeed here where Integer.parseInt in getInt would fail and return
		// def.
		long tmp = def;
		
		if(!jsonInvalid()) {
			try {
				tmp = mJson.getLong(param);
			} catch(Exception int_ex) {
				try {
					if(mJson.getBoolean(param)) {
						tmp = 1;
					} else {
						tmp = 0;
					}
				} catch(Exception bool_ex) {
					try {
						String string_param = mJson.getString(param);
						if(string_param.equals("true")) {
							tmp = 1;
						} else if(string_param.equals("false")) {
							tmp = 0;
						} else {
							tmp = Long.parseLong(string_param);
						}
					} catch(Exception string_ex) {
					}
				}
			}
		}
		return tmp;
	}
	
	/**
	 * Wrapper to parse String
	 * @param param
	 * @param def
	 * @return string
	 */
	public String getString(String param, String def) {
		// Tries a string first, then an integer rendered in decimal, then a boolean rendered as
		// "true" or "false". If all three fail, def is kept.
		String tmp = def;
		
		if(!jsonInvalid()) {
			try {
				tmp = mJson.getString(param);
			} catch(Exception string_ex) {
				try {
					int param_as_int = mJson.getInt(param);
					tmp = Integer.toString(param_as_int);
				} catch(Exception int_ex) {
					try {
						boolean param_as_bool = mJson.getBoolean(param);
						tmp = Boolean.toString(param_as_bool);
					} catch(Exception bool_ex) {
					}
				}
			}
		}
		return tmp;
	}
	
	/**
	 * mJson is declared as JSONObject, so the instanceof test can only fail when it is null.
	 */
	private boolean jsonInvalid() {
		return mJson == null || !(mJson instanceof JSONObject);
	}

}
