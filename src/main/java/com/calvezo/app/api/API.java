/*
 * Singleton client for the app's HTTP/JSON backend: it builds request URLs through Session, sends
 * them with HttpClient, turns the replies into model objects and keeps session-wide state such as
 * settings, ad-provider configs, the user, subscriptions, the cart and cached channel and DVR
 * lists. init() has to run first. initSession sends the "init" call with app and device
 * parameters, stores the session key and an optional new base URL, fills Setting and the ad
 * configs from that same reply, and logs a stored user back in. Replies fetched through get() pass
 * through checkApiError, which on code 410 rebuilds the session once and repeats the request. The
 * public static fields carry build switches and device details that getUserAgent, the constructor
 * and initSession read, so they should be filled before getInstance and init.
 */
package com.calvezo.app.api;

import android.text.TextUtils;

import com.calvezo.app.ScreenHelper;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.api.model.AdsCustomVars;
import com.calvezo.app.api.model.Adtech;
import com.calvezo.app.api.model.Banner;
import com.calvezo.app.api.model.BannersCollection;
import com.calvezo.app.api.model.Brightroll;
import com.calvezo.app.api.model.Cart;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.api.model.ChannelInfo;
import com.calvezo.app.api.model.ChannelStream;
import com.calvezo.app.api.model.Comscore;
import com.calvezo.app.api.model.Dvr;
import com.calvezo.app.api.model.GoogleIma;
import com.calvezo.app.api.model.Group;
import com.calvezo.app.api.model.Location;
import com.calvezo.app.api.model.RecordingRequest;
import com.calvezo.app.api.model.Session;
import com.calvezo.app.api.model.Setting;
import com.calvezo.app.api.model.Share;
import com.calvezo.app.api.model.Smartclip;
import com.calvezo.app.api.model.Subscription;
import com.calvezo.app.api.model.SubscriptionChannels;
import com.calvezo.app.api.model.TVGuide;
import com.calvezo.app.api.model.TVGuideImage;
import com.calvezo.app.api.model.TVGuideItem;
import com.calvezo.app.api.model.User;
import com.calvezo.app.api.model.UserSubscriptions;
import com.calvezo.app.api.model.Yume;
import com.calvezo.app.api.util.HttpResponse;
import com.calvezo.app.api.util.JSONParser;
import com.calvezo.app.api.util.KeepAlive;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.api.util.MD5.MD5;
import com.calvezo.app.api.util.android.HttpClient;
import com.calvezo.app.localrecordings.DvrDatabaseHelper;
import com.calvezo.app.util.json.JSONArray;
import com.calvezo.app.util.json.JSONException;
import com.calvezo.app.util.json.JSONObject;
import com.calvezo.app.util.json.JSONTokener;
import com.calvezo.app.util.support.SupportUtils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;

/**
 * Only one instance exists. The constructor is private and getInstance creates the object lazily,
 * so every caller shares the same session, settings and caches.
 */
public class API {
	/**
	 * Sent as the app_id and app_secret parameters of the init request.
	 */
	public static final String androidAppId 			= "YOUR_APP_ID";		/* FIXED! don't change it	*/
	public static final String androidAppSecret 		= "YOUR_APP_SECRET";	/* FIXED! don't change it	*/

	public static final boolean isAdtechEnabled 		= true;
	public static final boolean isBrightrollEnabled 	= true;
	public static final boolean isYumeEnabled 			= true;
	public static final boolean isSmartclipEnabled 		= true;
	public static final boolean isGoogleImaEnabled 		= true;
	public static final boolean isMopubEnabled 			= true;
	
	public static final boolean isSettinsEnabled 		= true;
	public static final boolean isDvrEnabled 			= true;
	/**
	 * The instance method isGoogleTrackerEnabled() is separate from this constant and depends only
	 * on the tracker key received at init.
	 */
	public static final boolean isGoogleTrackerEnabled 	= true;
    public static final boolean isCrashDumpEnabled      = true;

	/****
	    Test server
	*/
	public static final boolean isTestData 				= false;	/* must be 'false' during production	*/

	public static final boolean isAdtechTest 			= false;	/* must be 'false' during production	*/
	public static final boolean isBrightrollTest		= false;	/* must be 'false' during production	*/
	public static final boolean isYumeTest 				= false;	/* must be 'false' during production	*/
	public static final boolean isSmartclipTest 		= false;	/* must be 'false' during production	*/
	public static final boolean isGoogleImaTest			= false;	/* must be 'false' during production	*/
	public static final boolean isMopubTest 			= false;	/* must be 'false' during production	*/
	
	public static final boolean isTestBuild 			= false;	/* must be 'false' during production	*/
	public static final boolean isStrictMode			= false;	/* must be 'false' during production	*/
	
	/****
	    Platform limits
	*/
	public static final boolean isAndroidPlatform 		= true;		/* FIXED! don't change it	*/
	public static final boolean isHttpStreamOnly 		= false;
	
	/****
	    Platform variables
	*/
	public static boolean isAndroidDebug 				= false;
	public static boolean isAndroidDevice 				= true;
	/**
	 * When true, init asks for the rtsp channel provider whatever the API level.
	 */
	public static boolean isAndroidGoogleTV 			= false;
	/**
	 * Used both in the user agent and as the app_version init parameter.
	 */
	public static String androidAppVersion 				= "1.0";
	/**
	 * initSession parses this with Integer.parseInt, so it must hold digits. Any other text throws
	 * there, and init() then logs the error and leaves the API uninitialised.
	 */
	public static String androidAppApiVersion 			= "1";
	/**
	 * Appears in the user agent as "Android <release>" and becomes the Brightroll OS version.
	 */
	public static String androidAppApiRelease 			= "1.0";
	public static String androidDeviceModel 			= "default";
	public static String androidDeviceManufacturer 		= "default";
	public static String androidDeviceBuildId 			= "default";
	/**
	 * Copied into the Brightroll config by both setAdtechConfiguration and
	 * setBrightrollConfiguration.
	 */
	public static String androidDeviceId 				= "";		/* use for brightroll config	*/
	public static String androidNetworkType 			= "mobile";	/* use for brightroll config	*/
	public static String androidDeviceLocale			= "en-us";
	/**
	 * Compared with "true" exactly. Any other text, "TRUE" included, gives "mobile" in the user
	 * agent.
	 */
	public static String androidDeviceTablet 			= "false";	/* tabletMode (false/true)		*/
	public static String androidScreenSize 				= "640x480";
	/**
	 * Added inside the user agent parentheses only when it is non-null and non-empty.
	 */
	public static String androidPackageName 			= "";
	/**
	 * First base URL, applied at the start of initSession. It is replaced for the rest of the
	 * session when the init reply carries a non-empty "middleware" value.
	 */
	public static String androidApiUrl 					= "";		/* use for API url detect		*/
	public static String androidApiBundleName 			= "";
	public static String androidFacebookId 				= null;
	/**
	 * The constructor copies this into Session only when it is non-empty, so it must be set before
	 * the first getInstance call.
	 */
	public static String androidAffiliateId 			= null;		/* use for affiliate program		*/
	/**
	 * Appended as the last user agent segment only when it is non-empty.
	 */
	public static String androidBambooBuildKey 			= null;
	
	/**
	 * Static, so it is shared by all callers. It is set only after initSession returns without
	 * throwing, and isAvailable reads it.
	 */
	private static boolean _initialized 				= false;
	private static API instance;
	
	private Session 		_session;
    private Setting         _setting;
	private Yume 			_yume;
	private Adtech 			_adtech;
	private Brightroll 		_brightroll;
	private Smartclip 		_smartclip;
	private GoogleIma		_googleIma;
	private BannersCollection _mopub;
	private BannersCollection _dfpBanners;
	private User 			_user;
	private Group 			_featuredGroup;
	private SubscriptionChannels _subsChannels;
	private UserSubscriptions _subsUser;
	private Cart			_cart;
	private Comscore 		_comScore;
	private Location 		_location;
	private Share 			_share;
	/**
	 * Keeps a 410 reply from starting a second session reset while a reset or its retried request
	 * is still running.
	 */
	private boolean 		_canResetSession = true;
	/**
	 * -100 means "not yet set". The first config that supplies skip_ad_timeout wins, in
	 * initSession order: top-level reply, yume, adtech, brightroll, smartclip, google-ima.
	 * Example: if there is no top-level value and yume gives 5, the result is 5 and later blocks
	 * are skipped. If everything is still negative, a mopub fullscreen banner forces 0.
	 */
	private int 			_adsSkipTime = -100;
	/**
	 * Receives onInit once a session key has been accepted and every config block has been
	 * applied.
	 */
	private APIListener 	mListener;

	/**
	 * Maps channel id to Channel. getChannels refills this same table and hands it back, so
	 * callers hold a live reference.
	 */
	private Hashtable   channelsHolder = new Hashtable();
	/**
	 * Reused by getDvrList. It is cleared and refilled only when a valid recordings array arrives.
	 */
	private Vector      mDvrListHolder = new Vector();
	
	/**
	 * Synchronized lazy creation. The constructor reads androidAffiliateId at that moment.
	 */
	public static synchronized API getInstance() {
		if (instance == null) {
			instance = new API();
		}
		
		return instance;
	}
	
	/**
	 * Android device user-agent builder
	 * @return String - android-device user-agent
	 */
	public static String getUserAgent() {
		String deviceType = SupportUtils.getOsName();
		String agent = "AndroidNative/" + androidAppVersion + " " + 
    			"(" + deviceType + "; " +
    			"U; " + 
    			"Android " + androidAppApiRelease + "; " + 
    			androidDeviceLocale + "; " + 
    			androidDeviceManufacturer + " " + 
    			androidDeviceModel + "; " +
    			"Build/" + 
    			androidDeviceBuildId;
		
		if(androidPackageName != null && androidPackageName.length() > 0) {
			// The trailing space after the closing parenthesis separates it from the device class
			// word that follows.
			agent += "; " + androidPackageName + ") ";
		} else {
			agent += ") ";
		}
		
		if(androidDeviceTablet.equals("true")) {
			agent += "tablet";
		} else {
			agent += "mobile";
		}
		
		agent += "; " + ScreenHelper.getSizeName();
		
		// add screen pixel size
		agent += "; " + androidScreenSize;
		
		// add bundle name
		agent += "; " + androidApiBundleName;
		
		// if exists bamboo build key add it to user agent
		if(!TextUtils.isEmpty(androidBambooBuildKey)) {
			agent += "; " + androidBambooBuildKey;
		}
		
		return agent;
	}
	
	public Object get(String method) throws Exception{
    	// Same as get(method, params) with no query parameters.
    	return this.get(method, null);
    }
    
    /**
     * Sends a GET to the Session-built URL. It then prefers parsing the raw body text with
     * JSONTokener over response.getJson(), which is used only when the body is empty or holds no
     * token. Any result, including a JSON array or null, is passed to checkApiError, which can
     * throw or replace it with a retried reply.
     */
    public Object get(String method, Hashtable params) throws Exception {
    	HttpResponse response;
    	if (params == null) {
    		response = HttpClient.get(Session.url(method));
    	} else {
    		response = HttpClient.get(Session.url(method, params));
    	}

        // Extra logging only for the init call. The affiliate id printed is the one the
        // constructor copied into Session.
        if (method != null && method.equals("init")) {
        	Log.d("INIT API SESSION");
        	Log.d("User-Agent: " + getUserAgent());
        	if (!TextUtils.isEmpty(androidAffiliateId)) {
        		Log.d("Affiliate id: " + _session.getAffiliateId());
        	}
        }
        
    	String content = response.getContent();
        Object object = response.getJson();
    	
    	if (content != null && content.length() > 0) {
            JSONTokener jsonTokener = new JSONTokener(content);
        	if(jsonTokener.more()) {
        		object = jsonTokener.nextValue();
        	}
    	}
    	
    	// May return a different object than the one parsed here, because a 410 reply is answered
    	// by re-running the request after a session reset.
    	return this.checkApiError(object, method, params);
    }
    
    /**
     * The body must already be encoded by the caller; accountLocation builds it with
     * Session.getParams. The raw response is returned with no JSON parsing and no 410 handling.
     */
    public HttpResponse post(String method, String params) {
    	return HttpClient.post(Session.url(method), params);
    }
    
    public HttpResponse getResponse(String method) {
    	return this.getResponse(method, null);
    }

    /**
     * Returns the raw HttpResponse with no JSON parsing and no checkApiError. Callers read the
     * status code and body themselves.
     */
    public HttpResponse getResponse(String method, Hashtable params) {
    	HttpResponse response;
		if (params == null) {
			response = HttpClient.get(Session.url(method));
		} else {
			response = HttpClient.get(Session.url(method, params));
		}

        return response;
    }
    
    /**
     * Takes a full URL as given, without Session URL building. reportBrokenChannel uses it with an
     * ajax URL.
     */
    public HttpResponse httpGet(String url) {
    	return HttpClient.get(url);
    }
    
    /**
     * Only JSON objects that have a "code" key are checked; arrays and other values pass
     * unchanged. Codes below 300 are returned as they are. 410 triggers one session reset and one
     * repeat of the same request. Any other code of 300 or more throws with the reply's "reason".
     */
    private Object checkApiError(Object object, String method, Hashtable params) throws Exception {
		if (object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;
			if (json.has("code")) {
				int code = json.getInt("code");
				// Trace: the first {"code":410} finds _canResetSession true, so resetSession runs,
				// the flag goes false and the request is repeated. If that repeat also returns
				// 410, this branch sees false and throws "Cant init session". The finally block
				// restores true either way.
				if (code == 410) {
					if (_canResetSession) {
						try {
							this.resetSession();
							_canResetSession = false;
							object = this.get(method, params);
						} finally {
							_canResetSession = true;
						}
					} else {
						throw new Exception("Cant init session");
					}
				} else if(code >= 300) {
					throw new Exception("Internal error: " + json.getString("reason"));
				}
			}
		}
    	
    	return object;
    }
    
	/**
	 * Called by init() and resetSession. It sets the base URL and clears the subscription,
	 * user-subscription and cart state before the init request, so nothing from a previous session
	 * remains.
	 */
	private void initSession() throws Exception {
		/* init session */
		_session.setBaseUrl(androidApiUrl);
		this.subscriptionReset();

		Hashtable params = new Hashtable();
		int apiVersion = Integer.parseInt(androidAppApiVersion);
		// Example: API version 10 requests "rtsp" and 19 requests "ipad". A Google TV device
		// always requests "rtsp".
		if(isAndroidGoogleTV || apiVersion < 11) {
			params.put("channelProvider", "rtsp");
			Log.d("ChannelProvider: RTSP");
		} else {
			params.put("channelProvider", "ipad");
			Log.d("ChannelProvider: LiveHTTP");
		}
		
		params.put("app_id", androidAppId);
		params.put("app_secret", androidAppSecret);
		params.put("app_version", androidAppVersion);
		params.put("app_android_api_version", androidAppApiVersion);
		params.put("app_android_device_model", androidDeviceModel);
		params.put("app_android_device_manufacturer", androidDeviceManufacturer);
		params.put("app_android_device_tablet", androidDeviceTablet);
		params.put("app_android_test", Boolean.toString(isTestData));

        // Goes through get(), so an error code in the init reply throws out of initSession.
        Object object = get("init", params);
		if (object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;
            JSONParser jsonParser = new JSONParser(json);
            String sessionKey = jsonParser.getString("session_key", "");
            // Without a non-empty session_key, nothing below runs: settings and ad configs keep
            // their old values and onInit is not called. init() still marks the API initialised in
            // that case, because nothing was thrown.
            if (sessionKey.length() > 0) {
            	_session.setSession(sessionKey);
            	_session.setServerTime(jsonParser.getLong("server_time", 0));
            	
            	// change base url from new data
            	String newBaseUrl = jsonParser.getString("middleware", "");
            	// Every later request is built against this base URL.
            	if(newBaseUrl.length() > 0) {
            		_session.setBaseUrl(newBaseUrl);
            	}
            	
            	// Keys are the array positions 0..n-1 as Integer objects, values the method names.
            	// A missing key leaves the table empty.
            	Hashtable billingMethods = new Hashtable();
				if(json.has("billing-methods")) {
					JSONArray array = json.getJSONArray("billing-methods");
					for(int i = 0; i < array.length(); i++) {
						billingMethods.put(i, array.getString(i));
					}
				}
            	
            	_setting.setChannelPlay(jsonParser.getInt("play_on_start", 0));
            	_setting.setExpandGroups(jsonParser.getBoolean("expand_groups", true));
            	_setting.setEnable3G(jsonParser.getBoolean("enable3G", false));
            	// True only for "high" in any letter case. The default "low" and any other value
            	// give false.
            	_setting.setCurrentQuality(jsonParser.getString("default_quality", "low").equalsIgnoreCase("high"));
            	_setting.setBillingMethods(billingMethods);
            	_setting.setFacebookLoginEnabled(jsonParser.getBoolean("facebook_login", false));
            	// The top-level skip_ad_timeout is read first, so it takes priority over the
            	// per-provider blocks read below.
            	if (_adsSkipTime == -100) {
            		_adsSkipTime = jsonParser.getInt("skip_ad_timeout", -100);
            	}

            	String key = jsonParser.getString("ga_key", "");
            	// An empty key is turned into null so that isGoogleTrackerEnabled reports false.
            	if (key != null && key.length() <= 0) {
            		key = null;
            	}
            	
            	_setting.setGoogleTrackerKey(key);
        		// Debug builds always get this fixed key, so tracking reports enabled even when
        		// the server sent none.
        		if (isAndroidDebug) {
        			_setting.setGoogleTrackerKey("UA-00000000-0");
        		}

        		if (key != null) {
        			Log.d("API GA KEY: " + key);
        		}
    			
    			// Each ad block is read in its own try. Any failure to read it leaves null, and
    			// the matching setter then does nothing and keeps the previous config. The order
    			// of these calls fixes which block sets _adsSkipTime.
    			JSONObject yumeJson = null;
    			try {
    				yumeJson = json.getJSONObject("yume");
    			} catch (Exception e) {}
            	this.setYumeConfiguration(yumeJson);

    			JSONObject adtechJson = null;
    			try {
    				adtechJson = json.getJSONObject("adtech");
    			} catch (Exception e) {}
            	this.setAdtechConfiguration(adtechJson);

    			JSONObject brightrollJson = null;
    			try {
    				brightrollJson = json.getJSONObject("brightroll");
    			} catch (Exception e) {}
            	this.setBrightrollConfiguration(brightrollJson);

    			JSONObject smartclipJson = null;
    			try {
    				smartclipJson = json.getJSONObject("smartclip");
    			} catch (Exception e) {}
            	this.setSmartclipConfiguration(smartclipJson);

    			JSONObject googleImaJson = null;
    			try {
    				googleImaJson = json.getJSONObject("google-ima");
    			} catch (Exception e) {}
            	this.setGoogleImaConfiguration(googleImaJson);
            	
    			JSONObject mopubJson = null;
    			try {
    				mopubJson = json.getJSONObject("mopub");
    			} catch (Exception e) {}
            	// Called even with null, because setMopubConfiguration clears the banners before
            	// checking its argument.
            	this.setMopubConfiguration(mopubJson);
            	
            	try {
            		// A missing or unreadable "dfp-banners" block keeps the previous collection,
            		// which starts as the empty one made in the constructor.
            		_dfpBanners = this.parseBanners(json.getJSONObject("dfp-banners"));
            	} catch (JSONException e) {
            	}
            	
            	try {
            		_featuredGroup = this.parseFeaturedGroup(json);
            	} catch(Exception e) {
            		_featuredGroup = null;
            	}

            	try {
            		_comScore = this.parseComScoreConfiguration(json);
            	} catch(Exception e) {
            		_comScore = null;
            	}
            	
            	try {
            		// On failure the previous Share is kept, not replaced with null.
            		_share = this.parseShareConfiguration(json);
            	} catch(Exception e) {
            		Log.d("Cant parse share settings: " + e.getMessage());
            	}

            	// Logs the stored user in again with the plain password kept on it. The returned
            	// User is not stored by this call; the effect here is that login re-parses the
            	// user's subscriptions into the freshly cleared holders.
            	User user = getUser();
            	if (user != null) {
            		this.login(user.getNickname(), user.getPlainPassword());
            	}
            	
            	if (mListener != null) {
            		mListener.onInit();
            	}
            }
        }
	}
	
	/**
	 * Empties the stored session key and runs the full init again. The flag is false during the
	 * re-init, so a 410 reply to the init call throws instead of starting another reset.
	 */
	private void resetSession() throws Exception {
		_canResetSession = false;
		this.getSession().setSession("");
		initSession();
		_canResetSession = true;
	}
	
	/**
	 * Missing fields become empty strings. skip_ad_timeout is taken only while _adsSkipTime is
	 * still -100.
	 */
	private void setYumeConfiguration(JSONObject object) {
		if (object != null) {
            JSONParser jsonParser = new JSONParser(object);
            _yume.setServer(jsonParser.getString("adServerUrl", ""));
            _yume.setDomain(jsonParser.getString("domain", ""));
            _yume.setParams(jsonParser.getString("additionalParams", ""));
            if (_adsSkipTime == -100) {
            	_adsSkipTime = jsonParser.getInt("skip_ad_timeout", -100);
            }
            
            Log.d("Yume settings: " + _yume.toString());
		}
	}
	
	private void setAdtechConfiguration(JSONObject object) {
		if (object != null) {
            JSONParser jsonParser = new JSONParser(object);
            _adtech.clearCustomVars();
            _adtech.setDomain(jsonParser.getString("domain", ""));
            _adtech.setNetwork(jsonParser.getInt("network_id", 0));
            _adtech.setSubNetwork(jsonParser.getInt("subnetwork_id", 0));
            _adtech.setAlias(jsonParser.getString("alias", ""));
            _adtech.setIpAddress(jsonParser.getString("real_ip", "127.0.0.1"));
            if (_adsSkipTime == -100) {
            	_adsSkipTime = jsonParser.getInt("skip_ad_timeout", -100);
            }
            
            // parse custom variables
    		this.parseCustomVars(object, _adtech);

    		boolean isBrightroll = jsonParser.getBoolean("brightroll_mode", false);
            _adtech.setBrightrollEnabled(isBrightroll);

    		// With brightroll_mode set, Brightroll is configured from the adtech block with the
    		// fixed user agent "androidnative". initSession processes the separate brightroll
    		// block after this, so that block, when present, overwrites these values and uses the
    		// full user agent.
    		if (isBrightroll) {
                _brightroll.setSiteId(jsonParser.getInt("site_id", 0));
                _brightroll.setAppUrl(jsonParser.getString("app_url", "com.calvezo.app"));
                _brightroll.setAndroidDeviceId(androidDeviceId);
                _brightroll.setOsVersion(androidAppApiRelease);
                _brightroll.setUserAgent("androidnative");
                _brightroll.setNetworkType(androidNetworkType);

        		Log.d("Brightroll settings: " + _brightroll.toString());
    		}
            
            Log.d("Adtech settings: " + _adtech.toString());
		}
	}

	/**
	 * Runs only when the object has "custom_vars". It then clears the old vars and adds each entry
	 * whose value is a String. Example: {"a":"1","b":2} adds only a, because casting the number to
	 * String fails and that key is skipped with a log line.
	 */
	private void parseCustomVars(JSONObject object, AdsCustomVars adsCustomVars) {
		if (object != null && 
			adsCustomVars != null && 
			object.has("custom_vars")) {
			
			adsCustomVars.clearCustomVars();
			try {
				JSONObject customVars = (JSONObject) object.get("custom_vars");
				Enumeration keys = customVars.keys();
				while(keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					
					String value;
					try {
						// The cast to String is what drops non-string values such as numbers,
						// booleans or nested objects.
						value = (String) customVars.get(key);
					} catch(Exception e) {
						Log.d("Cant parse custom vars: " + e.getMessage());
						continue;
					}
					
					// and finnaly - add single custom parameter
					adsCustomVars.addCustomVar(key, value);
				}
			} catch(Exception e) {
				Log.d("Cant get custom vars: " + e.getMessage());
			}
		}
	}

	/**
	 * Unlike the brightroll_mode path in setAdtechConfiguration, this sets the full getUserAgent()
	 * string.
	 */
	private void setBrightrollConfiguration(JSONObject object) {
		if (object != null) {
            JSONParser jsonParser = new JSONParser(object);
            _brightroll.setSiteId(jsonParser.getInt("site_id", 0));
            _brightroll.setAppUrl(jsonParser.getString("app_url", "com.calvezo.app"));
            _brightroll.setAndroidDeviceId(androidDeviceId);
            _brightroll.setOsVersion(androidAppApiRelease);
            _brightroll.setUserAgent(API.getUserAgent());
            _brightroll.setNetworkType(androidNetworkType);
            if (_adsSkipTime == -100) {
            	_adsSkipTime = jsonParser.getInt("skip_ad_timeout", -100);
            }
            
            Log.d("Brightroll settings: " + _brightroll.toString());
		}
	}

	/**
	 * Only the VAST URL is read; it becomes an empty string when absent.
	 */
	private void setSmartclipConfiguration(JSONObject object) {
		if (object != null) {
            JSONParser jsonParser = new JSONParser(object);
            _smartclip.setAdsUrl(jsonParser.getString("vastUrl", ""));
            if (_adsSkipTime == -100) {
            	_adsSkipTime = jsonParser.getInt("skip_ad_timeout", -100);
            }
            
            Log.d("Smartclip settings: " + _smartclip.toString());
		}
	}

	/**
	 * Reads the VAST URL and then any custom_vars. Without a custom_vars key, the vars from an
	 * earlier session stay in place.
	 */
	private void setGoogleImaConfiguration(JSONObject object) {
		if (object != null) {
            JSONParser jsonParser = new JSONParser(object);
            _googleIma.setAdsUrl(jsonParser.getString("vastUrl", ""));
            if (_adsSkipTime == -100) {
            	_adsSkipTime = jsonParser.getInt("skip_ad_timeout", -100);
            }
            
    		// parse custom variables
    		this.parseCustomVars(object, _googleIma);
            
    		Log.d("Google IMA settings: " + _googleIma.toString());
		}
	}

	/**
	 * The current collection is reset first. A present block then replaces it with a new
	 * collection. A fullscreen banner forces _adsSkipTime to 0 only while it is still negative.
	 * Example: no skip_ad_timeout anywhere leaves -100, and a fullscreen banner turns that into 0.
	 */
	private void setMopubConfiguration(JSONObject object) {
		_mopub.reset();
    	if(object != null) {
    		_mopub = this.parseBanners(object);
    		if(_mopub.isFullscreenExists() && _adsSkipTime < 0) {
    			_adsSkipTime = 0;
    		}
    		
    		Log.d("BannersCollection settings: " + _mopub.toString());
    	}
	}
	
	/**
	 * Adds the banner named by the key when its block exists and is not disabled; "enabled"
	 * defaults to true. Missing width or height become -1. When Banner.makeBanner returns null,
	 * nothing is added.
	 */
	private void parseBanner(String name, JSONObject o, BannersCollection collection) {
		if(o != null && name != null && o.has(name)) {
			JSONObject p = null;
        	try {
        		p = o.getJSONObject(name);
        	} catch(Exception e) {
        		Log.d("Cant get " + name + " configuration: " + e.getMessage());
        		return;
        	}
        	
            final JSONParser jsonParser = new JSONParser(p);
            final boolean isEnabled = jsonParser.getBoolean("enabled", true);
            if(!isEnabled) {
            	Log.d("Banner " + name + " is: disabled.");
            	return ;
            }
            
            final String id = jsonParser.getString("id", "");
            final int width = jsonParser.getInt("width", -1);
            final int height = jsonParser.getInt("height", -1);
            
            final Banner banner = Banner.makeBanner(name, id, width, height);
            if(banner != null) {
            	Log.d("Add banner: " + banner);
            	collection.addBanner(banner);
            }
		}
	}
	
	/**
	 * Only these four slot names are read. Any other key in the block is ignored.
	 */
	private BannersCollection parseBanners(JSONObject object) {
		BannersCollection collection = new BannersCollection();
		
		parseBanner("header", object, collection);
		parseBanner("footer", object, collection);
		parseBanner("channels-top", object, collection);
		parseBanner("fullscreen", object, collection);
		
		return collection;
	}
	
	/**
	 * Builds a synthetic Group with id -100 and weight 0 from "featured_channels". It returns null
	 * when the block is missing or its "channels" entry cannot be read. Channel ids are kept as
	 * strings, and array entries that cannot be read are skipped one by one.
	 */
	private Group parseFeaturedGroup(JSONObject object) {
		Group group = null;

        if(object != null) {
            JSONObject p = null;
        	try {
        		p = object.getJSONObject("featured_channels");
        	} catch(Exception e) {
        		Log.d("parseFeaturedGroup, cant find 'featured_channels' key: " + e.getMessage());
        		return group;
        	}
        	
        	if(p == null) {
        		return group;
        	}
        	
            final Vector channelIds = new Vector();
        	if(p.has("channels")) {
        		JSONArray jsonChannels = null;
        		try {
        			jsonChannels = p.getJSONArray("channels"); 
        		} catch(Exception e) {
        			return group;
        		}
        		
        		for(int i = 0; i < jsonChannels.length(); i++) {
        	    	try {
        				channelIds.add(jsonChannels.getString(i));
        			} catch(Exception e) {
        			}
        		}
        	}
        	
            final JSONParser jsonParser = new JSONParser(p);
            group = new Group(-100, 0, 				//group id, weight
            	jsonParser.getInt("channels_count", 0), //channel count
            	jsonParser.getString("group", ""),		//group title
            	jsonParser.getString("logo_uri", ""), 	//logo uri
            	jsonParser.getString("description", ""),//description
            	channelIds);
        }
        
        return group;
	}
	
	/**
	 * Returns a Comscore only when both c2 and secret_code are non-empty. Otherwise it returns
	 * null, which the caller stores.
	 */
	private Comscore parseComScoreConfiguration(JSONObject object) {
		Comscore result = null;

        if (object != null) {
            JSONObject p = null;
        	try {
        		p = object.getJSONObject("comscore");
        	} catch(Exception e) {
        		return result;
        	}
        	
        	if (p == null) {
        		return result;
        	}
            
            final JSONParser jsonParser = new JSONParser(p);
            final String c2 = jsonParser.getString("c2", null);
            final String secretCode = jsonParser.getString("secret_code", null);
            if (c2 != null && c2.length() > 0 &&
            	secretCode != null && secretCode.length() > 0) {
            	result = new Comscore(c2, secretCode);
            }
        }

        return result;
	}

	/**
	 * Never returns null. A missing or unreadable "sharing_settings" block gives a default Share,
	 * and otherwise "enabled" defaults to false.
	 */
	private Share parseShareConfiguration(JSONObject object) {
		Share share = null;
        if(object == null) {
        	share = new Share();
        } else {
            JSONObject p = null;
        	try {
        		p = object.getJSONObject("sharing_settings");
        	} catch(Exception e) {
        		return (new Share());
        	}
        	
        	if(p == null) {
        		share = new Share();
        	} else {
	            final JSONParser jsonParser = new JSONParser(p);
	            final boolean isEnabled = jsonParser.getBoolean("enabled", false);
	            final String caption = jsonParser.getString("caption", "");
	            final String description = jsonParser.getString("description", "");
	            final String link = jsonParser.getString("link", "");
	            share = new Share(isEnabled, caption, description, link);
        	}
        }
        
        return share;
	}
	
	/**
	 * Does nothing once initialised. Exceptions are logged and swallowed, so _initialized stays
	 * false and a later init() call tries again. KeepAlive is started only after a successful
	 * initSession.
	 */
	public void init() {
		if (!isAvailable()) {
	    	try {
	    		this.initSession();
				_initialized = true;

				// check user session
				KeepAlive.getInstance();
			} catch (Exception e) {
				Log.d("API INIT: " + e.getMessage());
			}
		}
	}
	
	public static boolean isAvailable() {
		return _initialized;
	}
	
    /**
     * Allocates every model holder so their getters return objects even before init. _user,
     * _featuredGroup and _comScore stay null until something sets them.
     */
    private API() {
    	_session = new Session();
    	_setting = new Setting();
    	_yume = new Yume();
    	_adtech = new Adtech();
    	_brightroll = new Brightroll();
    	_smartclip = new Smartclip();
    	_googleIma = new GoogleIma();
    	_mopub = new BannersCollection();
    	_dfpBanners = new BannersCollection();
    	_subsChannels = new SubscriptionChannels();
    	_subsUser = new UserSubscriptions();
    	_cart = new Cart();
    	_location = new Location();
		_share = new Share();

		if(!TextUtils.isEmpty(androidAffiliateId)) {
			_session.setAffiliateId(androidAffiliateId);
		}
    }
    
    public Session getSession() {
    	return _session;
    }
    
    public Setting getSetting() {
    	return _setting;
    }
    
    public Yume getYume() {
    	return _yume;
    }
    
    public Adtech getAdtech() {
    	return _adtech;
    }
    
    public Brightroll getBrightroll() {
    	return _brightroll;
    }
    
    public Smartclip getSmartclip() {
    	return _smartclip;
    }
    
    public GoogleIma getGoogleIma() {
    	return _googleIma;
    }
    
    public BannersCollection getMopub() {
    	return _mopub;
    }
    
    public BannersCollection getDfpBanners() {
    	return _dfpBanners;
    }
    
    public User getUser() {
    	return _user;
    }
    
    public void setUser(User u) {
    	_user = u;
    }
    
    /**
     * A User object alone is not enough; its id must also be positive.
     */
    public boolean isLoggedIn() {
    	return (_user != null && _user.getId() > 0);
    }
    
    public Group getFeaturedGroup() {
    	return _featuredGroup;
    }
    
    public Comscore getComscore() {
    	return _comScore;
    }
    
    /**
     * -100 means no config supplied a value.
     */
    public int getAdsSkipTime() {
    	return _adsSkipTime;
    }

    public Share getShare() {
    	return _share;
    }

	/**
	 * True only when the server sent a non-empty ga_key, or in debug builds where a fixed key is
	 * set.
	 */
	public boolean isGoogleTrackerEnabled() {
		String key = getSetting().getGoogleTrackerKey();
		return (key != null && key.length() > 0);
    }
    
    public SubscriptionChannels getSubscriptionChannels() {
    	return _subsChannels;
    }
    
    public UserSubscriptions getUserSubscriptions() {
    	return _subsUser;
    }

    public Cart getCart() {
    	return _cart;
    }
    
    public Location getLocation() {
    	return _location;
    }

    public void setLocation(double lat, double lng) {
    	_location.setLocation(lat, lng);
    }

    /**
     * Requires both a logged-in user and that user's allow_dvr flag.
     */
    public boolean isDvrEnabled() {
    	boolean result = false;
    	final boolean isValidUser = isLoggedIn();
    	final User u = getUser();
    	if(u != null) {
    		result = u.isDvrEnabled() && isValidUser;
    	}
    	
    	return result;
    }
    
    /**
     * The id is sent as the "group_id" parameter. A non-object reply returns null. The group id
     * becomes -1 when the reply lacks it, and channel ids stay strings.
     */
    public Group getGroup(int id) throws Exception{
    	Group group = null;
        final Hashtable hash = new Hashtable();
        hash.put("group_id", Integer.toString(id));

        final Object o = this.get("group", hash);
        if(o instanceof JSONObject) {
        	final JSONObject json = (JSONObject) o;
            final Vector channelIds = new Vector();
        	if(json.has("channels")) {
        		final JSONArray jsonChannels = json.getJSONArray("channels"); 
        		for(int i = 0; i < jsonChannels.length(); i++) {
    				channelIds.add(jsonChannels.getString(i));
        		}
        	}
        	
            final JSONParser jsonParser = new JSONParser(json);
            group = new Group(jsonParser.getInt("group_id", -1), 			//group id
	            	jsonParser.getInt("weight", 0), 						//group weight
	            	jsonParser.getInt("channel_count", 0), 					//channel count
	            	jsonParser.getString("group", ""),						//group title
	            	jsonParser.getString("logo_uri", ""), 					//logo uri
	            	jsonParser.getString("description", ""),//description
	            	channelIds);
        }
        
        return group;
    }
    
    /**
     * A reply that is not a JSON array gives an empty Vector. Each element is parsed the same way
     * as in getGroup.
     */
    public Vector getGroups() throws Exception {
    	Vector groups = new Vector();
        final Object o = this.get("groups");
        if(o instanceof JSONArray) {
        	final JSONArray jsonGroups = (JSONArray) o;
        	for(int i = 0; i < jsonGroups.length(); i++) {
        		final JSONObject json = jsonGroups.getJSONObject(i);
                final Vector channelIds = new Vector();
            	if(json.has("channels")) {
            		final JSONArray jsonChannels = json.getJSONArray("channels"); 
            		for(int j = 0; j < jsonChannels.length(); j++) {
        				channelIds.add(jsonChannels.getString(j));
            		}
            	}
            	
                final JSONParser jsonParser = new JSONParser(json);
	            groups.add(new Group(jsonParser.getInt("group_id", -1), 		//group id
	            	jsonParser.getInt("weight", 0), 						//group weight
	            	jsonParser.getInt("channel_count", 0), 					//channel count
	            	jsonParser.getString("group", ""),						//group title
	            	jsonParser.getString("logo_uri", ""), 					//logo uri
	            	jsonParser.getString("description", ""),//description
	            	channelIds));
        	}
        }
        
        return groups;
    }
    
    /**
     * A reply that is not an array returns the previous table unchanged. Otherwise the table is
     * cleared and refilled; a duplicate id keeps the later channel.
     */
    public Hashtable getChannels() throws Exception {
        final Object o = this.get("channels");
        if(!(o instanceof JSONArray)) {
            return channelsHolder;
        } else {
        	final JSONArray jsonChannels = (JSONArray) o;
        	channelsHolder.clear();
        	for(int i = 0; i < jsonChannels.length(); i++) {
        		final Channel c = this.getChannelItem(jsonChannels.getJSONObject(i));
        		channelsHolder.put(c.getId(), c);
        	}
        }
        
        return channelsHolder;
    }
    
    /**
     * Missing fields take the defaults shown: id -1, flags false and strings empty.
     */
    private Channel getChannelItem(JSONObject json) {
        final JSONParser jsonParser = new JSONParser(json);
        return new Channel(jsonParser.getInt("id", -1),		//id
           	jsonParser.getInt("content_rating", 0),			//content rating
           	jsonParser.getBoolean("adult_content", false),	//adult content?
           	jsonParser.getBoolean("has_tvguide", false),	//has tvguide?
           	jsonParser.getBoolean("is_free", false),
           	jsonParser.getBoolean("is_free_sd_mode", false),
           	jsonParser.getBoolean("upnp_enabled", false),
           	jsonParser.getString("group", ""),
           	jsonParser.getString("title", ""),
           	jsonParser.getString("alias", ""),
           	jsonParser.getString("logo", ""),
           	jsonParser.getString("big_logo", ""),
           	jsonParser.getString("extra_big_logo", ""),
           	jsonParser.getString("type", ""),
           	jsonParser.getString("web_url", ""),
           	jsonParser.getString("vod_library_url", ""));
    }
    
    /**
     * The quality parameter is sent only when it is non-empty. Among the streams, the last one
     * labelled "high" and the last one labelled "low" are kept, and other labels are ignored. A
     * missing quality keeps an empty ChannelStream. A reply that is not an object returns null.
     */
    public ChannelInfo getChannel(int id, String quality) throws Exception{
    	Log.d("Request quality: " + quality);
    	
    	ChannelInfo info = null;
    	ChannelStream high = new ChannelStream();
    	ChannelStream low = new ChannelStream();
    	String method = "channel/" + Integer.toString(id);
    	final Object o;
    	if(quality == null || quality.length() <= 0) {
    		o = this.get(method);
    	} else {
            final Hashtable params = new Hashtable();
            params.put("quality", quality);
            o = this.get(method, params);
    	}

    	if (o instanceof JSONObject) {
    		final JSONObject json = (JSONObject) o;
        	if(json.has("streams")) {
        		JSONArray jsonStreams = json.getJSONArray("streams");
        		for(int i = 0; i < jsonStreams.length(); i++) {
            		JSONObject s = jsonStreams.getJSONObject(i);
            		if(s.getString("quality", "").equals("high")) {
            			high = this.getStreamInfo(id, s);
            		}
        			
            		if(s.getString("quality", "").equals("low")) {
            			low = this.getStreamInfo(id, s);
            		}
        		}
        	}
        	
        	final JSONParser jsonParser = new JSONParser(json);
        	info = new ChannelInfo(id,
	           	high,
	           	low,
	           	jsonParser.getLong("watch-timeout", -1),
	           	jsonParser.getBoolean("has_tvguide", false),
	           	jsonParser.getBoolean("is_interactive", false),
	           	jsonParser.getInt("preload_timeout", 0),
	           	jsonParser.getString("preload_message", ""),
	           	jsonParser.getBoolean("serverside_record", false),
	           	jsonParser.getString("record_slot", ""),
	           	jsonParser.getLong("record_time", 1));
        }
        
        return info;
    }
    
    /**
     * Quality falls back to "low" and watch-timeout to -1 when absent.
     */
    private ChannelStream getStreamInfo(int channelId, JSONObject json) throws Exception {
        final JSONParser jsonParser = new JSONParser(json);
        return new ChannelStream(channelId, //channel id
			jsonParser.getString("quality", "low"), //stream quality
			jsonParser.getString("url", ""), //stream url
			jsonParser.getString("name", ""), //stream name
			jsonParser.getBoolean("is_adaptive", false), //stream type (adaptive/fixed-rate)
			jsonParser.getLong("watch-timeout", -1)); //watch timeout
    }
    
    /**
     * Each programme is parsed in its own try, so one bad entry is skipped without losing the
     * others. A reply that is not an array yields an empty TVGuide.
     */
    public TVGuide getTVGuide(int channelId) throws Exception{
    	TVGuide tv = new TVGuide();
        Object o = this.get("tvguide/" + Integer.toString(channelId));
        
    	if (o instanceof JSONArray) {
    		JSONArray arr = (JSONArray) o;
    		for(int i = 0; i < arr.length(); i++) {
    			JSONObject json = arr.getJSONObject(i);
    	    	try {
            		JSONParser jsonParser = new JSONParser(json);
            		TVGuideItem item = new TVGuideItem(jsonParser.getString("programme", ""),
            			jsonParser.getInt("channel_id", -1),
            			jsonParser.getLong("startdatetime", -1),
            			jsonParser.getLong("enddatetime", -1),
            			jsonParser.getString("duration", ""),
            			jsonParser.getString("programme_name", ""),
            			jsonParser.getString("programme_description", ""),
            			jsonParser.getBoolean("allow_dvr", false));
	    	    	// Image errors are caught separately, so a programme with broken images is
	    	    	// still added.
	    	    	try {
	    	    		parseTvguideImages(json, item);
	    	    	} catch(Exception e) {
	    	    		Log.d("Error parsing tvguide images: " + e.getMessage());
	    	    		// ... ignore exceptions
	    	    	}

	    	    	tv.addItem(item);
	    		} catch(Exception e) {
	    			Log.d("API TVGuideItem: " + e.getMessage());
	    		}
    		}
    	}

    	return tv;
    }

    /**
     * Each image entry is read and built in its own try. An entry that cannot be read or built is
     * logged and skipped; the url defaults to null.
     */
    private void parseTvguideImages(JSONObject tvguideItem, TVGuideItem item) throws JSONException {
    	if(tvguideItem == null || item == null) {
    		return ;
    	}

    	if(tvguideItem.has("images")) {
    		JSONArray arr = tvguideItem.getJSONArray("images");
			for(int i = 0; i < arr.length(); i++) {
				try {
					JSONObject tvguideObject = arr.getJSONObject(i);
					JSONParser jsonParser = new JSONParser(tvguideObject);
					try {
						TVGuideImage.Builder tvguideImageBuilder = new TVGuideImage.Builder(jsonParser.getString("url", null));
						tvguideImageBuilder.setType(jsonParser.getInt("type", 0));
						tvguideImageBuilder.setSize(jsonParser.getInt("width", 0), jsonParser.getInt("height", 0));
						tvguideImageBuilder.setCopyright(jsonParser.getString("copyright", null));
						item.addImage(tvguideImageBuilder.build());
					} catch(Exception e) {
						Log.d("Error build tvguide image: " + e.getMessage());
					}
				} catch(JSONException e) {
					Log.d("Error parsing tvguide image: " + e.getMessage());
				}
			}
    	}		
	}
    
    /**
     * Uses Session.ajaxUrl and the raw httpGet, so the reply is never parsed. The method returns
     * true whatever happens.
     */
    public boolean reportBrokenChannel(int id, String url, String quality) {
        final Hashtable params = new Hashtable();
        params.put("channel_id", Integer.toString(id));
        params.put("quality", quality);
        params.put("stream_url", url);
        
        String method = Session.ajaxUrl("reportBrokenChannel", params);
        try {
        	this.httpGet(method);
        } catch(Exception e) {
        	Log.d(e.getMessage());
        }

        return true;
    }
    
    /**
     * Failures, including error codes thrown by checkApiError, are only logged.
     */
    public void keepAlive() {
    	try {
    		this.get("keepalive");
    	} catch(Exception e) {
    		Log.d("keepAlive: " + e.getMessage());
    	}
    }
    
    /**
     * Empty or null input returns null without a request. The server receives the MD5 hex of the
     * password, while parseLogin keeps the plain one on the User. Any failure returns null.
     */
    public User login(String nickname, String pass) {
    	User user = null;
        if(nickname == null || pass == null || nickname.length() <= 0 || pass.length() <= 0) {
            return user;
        }
        
        final Hashtable params = new Hashtable();
        params.put("login", nickname);
        params.put("password", API.md5(pass));
        
        try {
        	final Object object = this.get("login", params);
        	user = !(object instanceof JSONObject) ? null : parseLogin((JSONObject) object, pass);
        } catch(Exception e) {
        	Log.d("API Login: " + e.getMessage());
        }
        
        return user;
    }
    
    /**
     * An empty token returns null without a request. parseLogin gets a null password and stores
     * "empty" in its place.
     */
    public User loginFacebook(String token) {
    	User user = null;
        if(token == null || token.length() <= 0) {
            return user;
        }
        
        final Hashtable params = new Hashtable();
        params.put("token", token);
        
        try {
        	final Object object = this.get("facebookLogin", params);
        	user = !(object instanceof JSONObject) ? null : parseLogin((JSONObject) object, null);
        } catch(Exception e) {
        	Log.d("API Login: " + e.getMessage());
        }
        
        return user;
    }
    
    /**
     * Subscription state is cleared first, even when json is null, so a failed login leaves no
     * subscriptions. Subscriptions are parsed before the User is built, and home location only
     * after a User with a positive id exists.
     */
    private User parseLogin(JSONObject json, String password) {
    	User user = null;
    	this.subscriptionReset();
    	
    	if(json == null) {
            return user;
    	}

    	final String pass = password == null ? "empty" : password;
        try {
        	this.parseSubscriptionChannels(json.getJSONArray("subscriptions"));
        	Log.d("Subscriptions: " + _subsUser.toString());
        } catch(Exception e) {
        	Log.d("Error when parse subscription channels: " + e.getMessage());
        }
        
        try {
        	final JSONParser jsonParser = new JSONParser(json);
        	user = new User(jsonParser.getInt("id", 0),
	            jsonParser.getString("email", ""),
	            jsonParser.getString("nickname", ""),
	            pass,
	            jsonParser.getString("hash_md5", API.md5(pass)),
	            jsonParser.getString("hash_bcam", ""),
	            jsonParser.getString("hash_filmonnjs", ""),
	            jsonParser.getBoolean("allow_dvr", false));
        	// A missing or zero id means the login failed, and null is returned.
        	if(user == null || user.getId() <= 0) {
        		user = null;
        	}
        } catch(Exception e) {
    		Log.d("API Login: " + e.getMessage());
        }
        
    	if(user == null) {
            return user;
    	}
    	
        try {
    		this.parseHomeLocation(user, json);
    	} catch(Exception e) {
    		Log.d("Error when parse home location: " + e.getMessage());
    	}

        return user;
    }

    /**
     * The three holders are cleared together; initSession, parseLogin and logout rely on this.
     */
    public void subscriptionReset() {
    	if(_subsChannels != null) {
    		_subsChannels.reset();
    	}
    	
    	if(_subsUser != null) {
    		_subsUser.reset();
    	}
    	
    	if(_cart != null) {
    		_cart.reset();
    	}
    }

    private void parseSubscriptionChannels(JSONArray subscriptions) {
    	this.parseSubscriptionChannels(subscriptions, null);
    }
    
    /**
     * Works in two modes, and only subscriptions whose "state" equals "1" count. Without a list,
     * it records user subscription ids, marks "common" ones and adds their channel ids. With a
     * list, used for the cart, it only adds matching Subscription objects to the cart. Example:
     * {"state":"1","subscription_id":7,"type":"common","channels":["3","0","5"]} records 7 as user
     * and common and adds channels 3 and 5.
     */
    private void parseSubscriptionChannels(JSONArray subscriptions, Vector<Subscription> subscriptionsList) {
    	if(subscriptions == null) {
    		return ;
    	}
    	
    	JSONArray channels = null;
    	try {
	    	for(int i = 0; i < subscriptions.length(); i++) {
	    		JSONObject sub = null;
	    		try {
	    			sub = subscriptions.getJSONObject(i);
	    		} catch(Exception e) {
	    			Log.d("parseSubscriptionChannels getSub: " + e.getMessage());
	    		}
	    		
	    		if(sub == null) {
	    			continue;
	    		}
	    		
	        	final JSONParser jsonParser = new JSONParser(sub);
		    	if(jsonParser.getString("state", "0").equals("1")) {
		    		// user subscription ID
		    		final int userSubscriptionId = jsonParser.getInt("subscription_id", 0);
		    		if(userSubscriptionId > 0) {
		    			if(subscriptionsList != null) {
		    				final Subscription s = Subscription.getSubscriptionById(userSubscriptionId, subscriptionsList);
		    				if(s != null) {
		    					_cart.addSubscription(s);
		    				}
		    			} else {
		    				_subsUser.addSubscription(userSubscriptionId);
		    				if(jsonParser.getString("type", "").equals("common")) {
		    					_subsUser.addCommonSubscription(userSubscriptionId);
		    				}
		    			}
		    		}
		    		
		        	if(subscriptionsList == null) {
		        		// parse channel list
		    	    	channels = null;
		    	    	try {
		    	    		channels = sub.getJSONArray("channels");
		    	    	} catch(Exception e) {
		    	    		Log.d("parseSubscriptionChannels getSubChannels: " + e.getMessage());
		    	    	}
	
		    	    	if(channels != null) {
		    	    		this.addSubscriptionChannels(channels);
		    	    	}
		        	}
		    	}
	    	}
    	} catch(Exception e) {
    		Log.d("parseSubscriptionChannels: " + e.getMessage());
    	}
    }
    
    /**
     * Sets the user's location only when the "home_location" block has both a non-empty country
     * and a non-empty city.
     */
    private void parseHomeLocation(User user, JSONObject json) {
    	if(json == null) {
    		return ;
    	}
    	
    	// parse home location
    	JSONObject homeLoc = null;
    	try {
    		homeLoc = json.getJSONObject("home_location");
    	} catch(Exception e) {
    		Log.d("parseHomeLocation: " + e.getMessage());
    	}
    	
    	if(homeLoc != null) {
    		final JSONParser jsonParser = new JSONParser(homeLoc);
    		final String country = jsonParser.getString("country", "");
    		final String city = jsonParser.getString("city", "");
    		if(user != null && 
    			country != null && country.length() > 0 && 
    			city != null && city.length() > 0) {
    			Log.d("User home: " + country + " " + city);
    			user.setLocated(country, city);
    		}
    	}
    }
    
    /**
     * Ids are parsed from strings, and 0 or negative ids are skipped. A non-numeric entry throws
     * NumberFormatException, which reaches the outer catch of parseSubscriptionChannels and stops
     * the parsing of the remaining subscriptions.
     */
    private void addSubscriptionChannels(JSONArray channels) {
    	if(channels == null || _subsChannels == null) {
    		return ;
    	}
    	
    	for(int i = 0; i < channels.length(); i++) {
    		int id = Integer.parseInt(channels.getString(i, "0"));
    		if(id > 0) {
    			_subsChannels.addChannel(id);
    		}
    	}
    }
    
    /**
     * Always returns a User. Its error starts as "Internal error!" and is cleared only after a
     * successful parse. The request sends the plain password, while the User stores its MD5.
     */
    public User register(String email, String pass) {
        final User user = new User();
    	user.setEmail(email);
    	user.setPlainPassword(pass);
    	user.setPassword(API.md5(pass));
    	user.setError("Internal error!");

    	final Hashtable params = new Hashtable();
        params.put("email", email);
        params.put("password", pass);

        try {
        	final HttpResponse response = this.getResponse("register", params);
        	int code = response.getResponseCode();
        	// Success needs a code below 400 and a non-empty body. A body that is not a JSON
        	// object fails the cast, and that exception is caught below with the default error
        	// kept.
        	if(code < 400 && response.getContent().length() != 0) {
        		JSONObject o = null;
        		JSONTokener jsonTokener = new JSONTokener(response.getContent());
	        	if(jsonTokener.more()) {
	        		o = (JSONObject) jsonTokener.nextValue();
	        		if(o == null) {
	        			return user;
	        		}
	        	}
	        	
	        	final JSONParser jsonParser = new JSONParser(o);
	        	user.setId(jsonParser.getInt("id", 0));
	        	user.setNickname(jsonParser.getString("nickname", ""));
	        	user.setBcamHash(jsonParser.getString("hash_bcam", ""));
	        	user.setFilmonjsHash(jsonParser.getString("hash_filmonnjs", ""));
	        	user.setError("");
	        	
	        	if(user != null) {
		        	// parse home location
		        	try {
		        		this.parseHomeLocation(user, o);
		        	} catch(Exception e) {
		        		Log.d("Error when parse home location: " + e.getMessage());
		        	}
	        	}
        	} else {
            	// Example: 404 gives "No user found!" and 400 uses the server's status message.
            	// Other codes, such as 500, keep "Internal error!".
            	switch(code) {
            		case 404:
            			user.setError("No user found!");
            			break;
            		case 400:
            			user.setError(response.getResponseMessage());
            			break;
            		case 403:
            			user.setError("No request field!");
            			break;
            	}
        	}
        } catch(Exception e) {
        	Log.d("API Register: " + e.getMessage());
        }
        
        return user;
    }
    
    /**
     * True only for status 200 exactly.
     */
    public boolean remind(String email) {
        final Hashtable params = new Hashtable();
        params.put("email", email);
        final HttpResponse response = this.getResponse("passwordreset", params);
        
        return response.getResponseCode() == 200;
    }
    
    /**
     * Clears the local subscription and cart state before calling the server. _user is not changed
     * here.
     */
    public void logout() {
    	this.subscriptionReset();
        this.getResponse("logout");
    }
    
    /**
     * Returns the hex MD5 of the UTF-8 bytes of the text, or "" when the update throws.
     */
    public static String md5(String s) {
    	final MD5 md = new MD5();
		try {
			md.Update(s, "UTF-8");
		} catch(Exception e) {
			Log.d("API MD5: " + e.getMessage());
			return "";			
		}
		
		return md.asHex();
    }
    
    public boolean isChannelSubscribed(int channelId) {
    	return (_subsChannels == null) ? false : _subsChannels.isSubscribed(channelId); 
    }

    public boolean isUserSubscribed(int subscriptionId) {
    	return (_subsUser == null) ? false : _subsUser.isSubscribed(subscriptionId); 
    }

    public boolean isSubscritionInCart(Subscription s) {
    	return (_cart == null) ? false : _cart.isSubscribed(s); 
    }

    public boolean isSubscriber() {
    	return _subsUser.isCommonSubscriber();
    }

    /**
     * Ads are on unless the channel is among the subscribed channels; a null channel also gives
     * true.
     */
    public boolean isChannelAdsEnabled(Channel channel) {
    	return (channel == null || 
    			_subsChannels == null || 
    			!this.isChannelSubscribed(channel.getId()));
    }

    /**
     * A reply that is not an array gives an empty Vector. Channel ids become Integers, with zero,
     * negative and duplicate ids dropped. A subscription that fails to parse is logged and
     * skipped.
     */
    public Vector getSubscriptions() throws Exception {
		final Vector items = new Vector();
		
        Object o = this.get("subscriptions");
        if(o instanceof JSONArray) {
        	final JSONArray arr = (JSONArray) o;
        	for(int i = 0; i < arr.length(); i++) {
        		JSONObject sub = null;
        		try {
        			sub = arr.getJSONObject(i);
        		} catch(Exception e) {
        			Log.d("getSubscriptions: " + e.getMessage());
        		}
        		
        		if(sub != null) {
	        		try {
	        			final JSONParser jsonParser = new JSONParser(sub);
	        			final int subscriptionId = jsonParser.getInt("subscription_id", -1);
	        			final Vector subChannels = new Vector();
	        			try {
	        				final JSONArray channelsArray = sub.getJSONArray("channels");
	        				if(channelsArray != null) {
		        				for(int j = 0; j < channelsArray.length(); j++) {
		        					int channelId = Integer.parseInt(channelsArray.getString(j, "0")); 
		        					if(channelId > 0) {
		        						if(!subChannels.contains(channelId)) {
		        							subChannels.add(channelId);
		        						}
		        					}
		        				}
	        				}
	        			} catch(Exception e) {
	        				Log.d("getSubscriptions: " + e.getMessage());
	        			}

	        			final String price = jsonParser.getString("price", "0.00");
	        			final String currency = jsonParser.getString("currency", "USD");
	        			
		        		items.add(new Subscription(subscriptionId, //subscription id
		        			jsonParser.getInt("vendor_id", -1), //vendor id
		        			jsonParser.getString("title", ""),//title
		        			jsonParser.getString("description", ""), //description
		        			jsonParser.getString("type", ""), //type
							jsonParser.getBoolean("state", false), //state 
		        			jsonParser.getBoolean("visibility", false), //visibility
		        			jsonParser.getInt("weight", 0), //weight
		        			getMoney(price, currency), //price
		        			jsonParser.getLong("expiration_period", 0), //expiration period
		        			jsonParser.getString("divx_buylink", ""), //divx_buylink
		        			subChannels));
	        		} catch(Exception e) {
	        			Log.d("getSubscriptions: " + e.getMessage());
	        		}
        		}
        	}
        }

        return items;
    }

    /**
     * Falls back to USD 0. Example: ("9.99","EUR") gives EUR 9.99, while "abc", an unknown
     * currency code or "9.999" in USD fails and keeps USD 0. Joda's Money.of throws when the value
     * has more decimals than the currency allows.
     */
    private Money getMoney(String strPrice, String strCurrencyCode) {
    	Money m = Money.of(CurrencyUnit.USD, 0d);
    	if(strPrice != null && 
    		strCurrencyCode != null && 
    		strPrice.length() > 0 && 
    		strCurrencyCode.length() > 0) {
    		try {
    			final CurrencyUnit u = CurrencyUnit.of(strCurrencyCode);
    			final double price = Double.parseDouble(strPrice);
    			m = Money.of(u, price);
    		} catch(Exception e) {
    			Log.d("Cant parse money from API!");
    		}
    	}
    	
    	return m;
    }

    /**
     * The cart is cleared and refilled only when the reply is an array. Items are matched against
     * the given subscription list.
     */
    public void initCart(Vector<Subscription> subscriptionsList) throws Exception {
        Object o = this.get("checkout/cart");
        if(o instanceof JSONArray) {
        	_cart.reset();
        	this.parseSubscriptionChannels((JSONArray) o, subscriptionsList);
        }
    }

    /**
     * The local cart changes only when the server reply carries success true.
     */
    public boolean addToCart(Subscription subscription) {
    	boolean result = false;
    	
    	if(subscription == null) {
    		return result;
    	}
    	
    	try {
            final Object o = this.get("checkout/add-to-cart/" + Integer.toString(subscription.getId()));
            if(!(o instanceof JSONObject)) {
            	return result;
            }

            JSONObject json = (JSONObject) o;
        	final JSONParser jsonParser = new JSONParser(json);
        	result = jsonParser.getBoolean("success", false);
        	if(result) {
        		_cart.addSubscription(subscription);
        	}
    	} catch(Exception e) {
    		Log.d("addToCart: " + e.getMessage());
    	}

    	return result;
    }
    
    /**
     * A null subscription throws inside the try and returns false. The local cart changes only
     * when the server reports success.
     */
    public boolean removeFromCart(Subscription subscription) {
    	boolean result = false;
    	
    	try {
        	final Object o = this.get("checkout/remove-from-cart/" + Integer.toString(subscription.getId()));
            if(!(o instanceof JSONObject)) {
            	return result;
            }

            JSONObject json = (JSONObject) o;
        	final JSONParser jsonParser = new JSONParser(json);
        	result = jsonParser.getBoolean("success", false);
        	if(result) {
        		_cart.removeSubscription(subscription);
        	}
    	} catch(Exception e) {
    		Log.d("removeFromCart: " + e.getMessage());
    	}

    	return result;
    }
    
    /**
     * Appends autha and authb as query parameters, as received, when both are non-empty. Otherwise
     * it returns the bare checkout URL from Session.
     */
    public String getCheckout() {
    	final String checkoutUrl = _session.getCheckoutUrl();

    	try {
    		final Object object = this.get("authtoken");
            if(object instanceof JSONObject) {
	            JSONObject json = (JSONObject) object;
	        	final JSONParser jsonParser = new JSONParser(json);
	        	final String autha = jsonParser.getString("autha", "");
	        	final String authb = jsonParser.getString("authb", "");
	        	if(autha.length() > 0 && authb.length() > 0) {
	        		return checkoutUrl + "?autha=" + autha + "&authb=" + authb;
	        	}
            }
    	} catch(Exception e) {
    		Log.d(e.getMessage());
    	}

    	return checkoutUrl;
    }
    
    /**
     * On a failed request or a missing "recordings" array, it returns the previous list unchanged.
     * Otherwise it rebuilds the list from the server items, adds locally stored recordings from
     * DvrDatabaseHelper, and sorts everything by start time.
     */
    public Vector getDvrList() {
		Vector dvrList = this.mDvrListHolder;
      	final Object object;
      	try {
      		object = this.get("dvr/list");
      	} catch(Exception e) {
      		Log.d("getDvrList: " + e.getMessage());
      		return dvrList;
      	}
    	
        if(object != null && object instanceof JSONObject) {
        	final JSONObject json = (JSONObject) object;
        	final JSONArray items;
        	try {
        		items = json.getJSONArray("recordings");
        	} catch(Exception e) {
        		Log.d("getDvrList: " + e.getMessage());
        		return dvrList;
        	}

        	// Sized to the server item count. An entry that cannot be read leaves a null slot,
        	// which is passed on to the database helper.
        	final Dvr [] serverDvrList = new Dvr[items.length()];
        	
        	dvrList.clear();
        	for(int i = 0; i < items.length(); i++) {
        		JSONObject p = null;
        		try {
        			p = items.getJSONObject(i);
        		} catch(Exception e) {
    	    		Log.d("getDvrList: " + e.getMessage());
        			continue;
        		}

        		final Dvr item = this.getDvrItem(p);
        	   	serverDvrList[i] = item;
            	dvrList.add(item);
        	}

        	// append locally recorded items
        	final DvrDatabaseHelper db = DvrDatabaseHelper.getInstance(MainActivity.getInstance());
        	if(db != null) {
        		final User user = getInstance().getUser();

    	    	for (Dvr dvrItem : db.getDvrList(user, serverDvrList)) {
    	        	dvrList.add(dvrItem);
    			}
        	}

        	// Sorting happens after the local items are added, so server and local recordings end
        	// up interleaved by start time.
        	Collections.sort(dvrList, new Dvr.DvrStartTimeComparator());
        }

      return dvrList;
    }
    
    /**
     * When the reply lacks them, status and status_code fall back to the stream-not-found failure
     * values and download_link to null.
     */
    private Dvr getDvrItem(JSONObject json) {
        final JSONParser jsonParser = new JSONParser(json);
        return new Dvr(jsonParser.getInt("id", -1),		//id
           	jsonParser.getInt("channel_id", -1),
           	jsonParser.getString("title", ""),
           	jsonParser.getLong("time_start", 0),
           	jsonParser.getString("duration", "00:00:00"),
           	jsonParser.getString("status", Dvr.Status.STATUS_FAILED_STREAM_NOT_FOUND.getValue()),
			jsonParser.getInt("status_code", Dvr.Status.STATUS_FAILED_STREAM_NOT_FOUND.getCode()),
           	jsonParser.getString("stream_url", ""),
           	jsonParser.getString("download_link", null));
    }

    /**
     * Returns the raw response for the caller to inspect, or null when the request throws.
     */
    public HttpResponse addToDvr(int channelId, String programmeId, long startTime) {
    	HttpResponse response = null; 
    	
    	final Hashtable params = new Hashtable();
        params.put("channel_id", Integer.toString(channelId));
        params.put("programme_id", programmeId);
        params.put("start_time", Long.toString(startTime));
		
        try {
	    	response = this.getResponse("dvradd", params);
    	} catch(Exception e) {
    		Log.d(e.getMessage());
    	}

    	return response;
    }
    
    /**
     * False whenever get throws, which includes any error code of 300 or more rejected by
     * checkApiError.
     */
    public boolean removeFromDvr(int id) {
    	final Hashtable params = new Hashtable();
        params.put("recording_id", Integer.toString(id));
    	try {
    		this.get("dvrremove", params);
    	} catch(Exception e) {
    		Log.d(e.getMessage());
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Without a non-empty country and city, it returns null and sends nothing. The user's location
     * is updated only on a 2xx reply, which assumes a user is set.
     */
    public HttpResponse accountLocation(String country, String city) {
    	HttpResponse response = null;
    	if(country != null && 
    		city != null && 
    		country.length() > 0 && 
    		city.length() > 0) {
	    	final Hashtable params = new Hashtable();
	        params.put("country", country);
	        params.put("city", city);
	        response = this.post("accountLocation", Session.getParams(params));
	        int code = 0;
	        if(response != null) {
	        	code = response.getResponseCode();
	        }

			if(code >= 200 && code < 300) {
    			getUser().setLocated(country, city);
    		}
    	}
    	
        return response;
    }
    
    /**
     * Sends nothing and returns null unless the request passes isValid(). Title and description
     * are sent only when non-empty.
     */
    public HttpResponse addRecordRequest(RecordingRequest request) {
    	HttpResponse response = null;
    	if(request != null && request.isValid()) {
	    	final Hashtable params = new Hashtable();
	    	params.put("start", Long.toString(request.getStartTime()));
	    	params.put("end", Long.toString(request.getStopTime()));
	    	params.put("record_slot", request.getSlot());
	    	
	    	String title = request.getTitle();
	    	String description = request.getDescription();
	    	if(title != null && title.length() > 0) {
	    		params.put("title", title);
	    	}

	    	if(description != null && description.length() > 0) {
	    		params.put("description", description);
	    	}
	    	
	    	response = this.getResponse("dvr/saverec", params);
    	}
    	
        return response;
    }
    
    public void setListener(APIListener listener) {
    	this.mListener = listener;
    }
    
    /**
     * onInit fires at the end of a successful initSession.
     */
    public interface APIListener {
    	void onInit();
    }
}
