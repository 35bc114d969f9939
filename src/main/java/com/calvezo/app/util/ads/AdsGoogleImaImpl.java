/*
 * Plays Google IMA video ads inside the activity's ad holder views. The constructor builds the SDK
 * factory, display container and loader only when the configuration is valid, and sets the enabled
 * flag at that point. play builds the tag URL from the configured URL plus encoded custom
 * variables, recreates the player view and requests ads. The loader then hands an AdsManager to
 * onAdsManagerLoaded, which registers this object and calls init, and the LOADED event starts
 * playback. Errors, a missing manager or a content-resume request end the ad through the listener,
 * and stop tears down the manager, the loader listeners and the holder's views.
 */
package com.calvezo.app.util.ads;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.activity.helper.AdsHelper;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.GoogleIma;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.util.ads.googleima.GoogleImaPlayer;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class AdsGoogleImaImpl implements Ads,
        AdErrorEvent.AdErrorListener,
        AdEvent.AdEventListener,
        AdsLoader.AdsLoadedListener {

    private MainActivity mActivity;
    /**
     * True only after the constructor created the factory, container and loader; requestAd and
     * resetAdsPlayer use those objects without null checks.
     */
    private boolean mEnabled;
    private GoogleIma mConfig;
    private AdDisplayContainer mContainer;
    private AdsLoader mAdsLoader;
    /**
     * Set by onAdsManagerLoaded and cleared by stop; null means no ad session has loaded since the
     * last stop.
     */
    private AdsManager mAdsManager;

    private LinearLayout mAdsLayoutHolder;
    private RelativeLayout mAdsHolder;

    private ImaSdkFactory mSdkFactory;

    private GoogleImaPlayer mVideoPlayer;
    private AdsListener mListener;
    private AdsHelper mAdsHelper;

    public AdsGoogleImaImpl(AdsHelper adsHelper) {
        mActivity = MainActivity.getInstance();
        mAdsHelper = adsHelper;
        mEnabled = false;
        mConfig = API.getInstance().getGoogleIma();

        if (!mConfig.isValidConfiguration()) {
            Log.d("Google Ima is not initialized, configuration not found!");
        } else {
            // Either view may be absent from the current layout, so the visibility and player
            // methods check them for null.
            mAdsLayoutHolder = (LinearLayout)mActivity.findViewById(R.id.videoplayer_ads_holder);
            mAdsHolder = (RelativeLayout)mActivity.findViewById(R.id.videoplayer_ads);

            mSdkFactory = ImaSdkFactory.getInstance();
            mContainer = mSdkFactory.createAdDisplayContainer();
            mAdsLoader = mSdkFactory.createAdsLoader(mActivity);
            mEnabled = true;
        }
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public boolean play() {
        boolean status = true;//Ads play is async so always returns true

        // The outcome arrives later, through onAdsManagerLoaded and onAdEvent or through
        // onAdError.
        requestAd();

        return status;
    }

    @Override
    public void stop() {
        // The listeners are removed before destroy, so no further events from this manager reach
        // onAdEvent or onAdError.
        if (mAdsManager != null) {
            mAdsManager.removeAdEventListener(this);
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.destroy();
        }

        mAdsManager = null;

        resetAdsPlayer();
    }

    @Override
    public void setVisibleAdsControl(int visible) {
        if (mAdsLayoutHolder != null) {
            mAdsLayoutHolder.setVisibility(visible);
        }
        if (mAdsHolder != null) {
            mAdsHolder.setVisibility(visible);
        }
    }

    @Override
    public void setListener(AdsListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void resize(int width, int height) {
        // mVideoPlayer exists only after a play has run initAdsPlayer with a holder present;
        // before that, resizing has no effect.
        if (mVideoPlayer != null) {
            ViewGroup.LayoutParams layoutParams = mVideoPlayer.getLayoutParams();

            layoutParams.width = width;
            layoutParams.height = height;

            mVideoPlayer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Order matters: the player view is created before the companion slot and the container point
     * at it, and this object is added as a listener before requestAds, so the loaded or error
     * callback for this request reaches it.
     */
    private void requestAd() {
        String requestUrl = getRequestUrl();

        Log.d("Requesting ads by url: " + requestUrl);

        initAdsPlayer();

        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(requestUrl);
        request.setAdDisplayContainer(mContainer);

        //Populate CompanionAds object
        ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<>();
        CompanionAdSlot companionAdSlot = mSdkFactory.createCompanionAdSlot();
        companionAdSlot.setContainer(mVideoPlayer);
        companionAdSlot.setSize(300, 50);// set desired dimensions size for companion ad element on page

        companionAdSlots.add(companionAdSlot);
        mContainer.setCompanionSlots(companionAdSlots);

        // These are added on every play and removed again in resetAdsPlayer, so each play followed
        // by stop leaves the loader without this object's listeners.
        mAdsLoader.addAdsLoadedListener(this);
        mAdsLoader.addAdErrorListener(this);

        mAdsLoader.requestAds(request);
    }

    /**
     * Replaces any previous player with a new GoogleImaPlayer sized to its content and points the
     * display container at it and at its UI container. Without an ads holder it returns early,
     * leaving the earlier mVideoPlayer, possibly null, in place for requestAd.
     */
    private void initAdsPlayer() {
        if (mAdsHolder == null) {
            return;
        }

        mAdsHolder.removeAllViews();

        mVideoPlayer = new GoogleImaPlayer(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mVideoPlayer.setLayoutParams(layoutParams);
        mAdsHolder.addView(mVideoPlayer);

        mContainer.setPlayer(mVideoPlayer);
        mContainer.setAdContainer(mVideoPlayer.getUiContainer());
    }

    private void resetAdsPlayer() {
        // contentComplete tells the loader the content has ended before this object's listeners
        // are detached.
        mAdsLoader.contentComplete();
        mAdsLoader.removeAdsLoadedListener(this);
        mAdsLoader.removeAdErrorListener(this);

        if (mAdsHolder != null) {
            mAdsHolder.removeAllViews();
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        // Kept so that onAdEvent can start it on LOADED and stop can destroy it.
        mAdsManager = event.getAdsManager();
        mAdsManager.addAdEventListener(this);
        mAdsManager.addAdErrorListener(this);
        Log.d("Initialize ads manager and play!");
        // init begins loading the ad; playback starts only when the LOADED event reaches
        // onAdEvent.
        mAdsManager.init();
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        // Any error, whether from the loader or the manager, is reported to the listener as
        // completion.
        Log.d("onAdError: " + event.getError());
        if (mListener != null) {
            mListener.onComplete();
        }
    }

    @Override
    public void onAdEvent(AdEvent event) {
        Log.d("onAdEvent: " + event);

        // LOADED without a manager cannot start playback, so it is reported as completion instead.
        if (event.getType() == AdEvent.AdEventType.LOADED) {
            if (mAdsManager != null) {
                mAdsManager.start();
            } else if (mListener != null) {
                Log.d("Ads manager is not initialized!");
                mListener.onComplete();
            }
        }

        // The SDK requests that content resume once the ad break is over; this is treated as the
        // ad's completion.
        if (event.getType() == AdEvent.AdEventType.CONTENT_RESUME_REQUESTED) {
            if (mListener != null) {
                mListener.onComplete();
            }
        }
    }

    /**
     * Appends the custom variables as one cust_params value. Example: variables a to x and b to y,
     * which the helper returns unchanged, join to a=x&b=y, which encodes to a%3Dx%26b%3Dy and is
     * appended as &cust_params=a%3Dx%26b%3Dy. The leading & expects the configured URL to already
     * have a query string. An empty URL is returned unchanged, and if every entry is skipped, an
     * empty cust_params is still appended.
     */
    private String getRequestUrl() {
        String url = mConfig.getAdsUrl();
        if (TextUtils.isEmpty(url)) {
            Log.d("Warning: GoogleIma request URL is empty!");
        } else {
            Map<String,String> customVars = mConfig.getCustomVars();
            if (customVars != null && !customVars.isEmpty()) {
                StringBuilder customUrlParams = new StringBuilder();
                for (Map.Entry<String,String> item : customVars.entrySet()) {
                    if (item != null) {
                        String param = item.getKey();
                        String value = item.getValue();
                        // A failure while resolving or formatting one variable skips only that
                        // entry and keeps the rest.
                        try {
                            value = mAdsHelper.getCustomVariableValue(value);
                            String itemValue = getUrlParam(param, value);
                            if (itemValue != null) {
                                if (customUrlParams.length() > 0) {
                                    customUrlParams.append("&");
                                }
                                customUrlParams.append(itemValue);
                            }
                        } catch(Exception e) {
                            Log.d("Cant replace value: " + e.getMessage());
                        }
                    }
                }
                try {
                    //Custom params are passed as a single encoded value
                    String customParams = URLEncoder.encode(customUrlParams.toString(), "UTF-8");
                    url = url + "&cust_params=" + customParams;
                } catch(Exception e) {
                    Log.d("Cant encode custom params " + e.getMessage());
                }
            }
        }

        return url;
    }

    /**
     * Returns param=value, or null when either part is null or empty, which getRequestUrl takes as
     * a sign to skip the entry. Nothing is URL-encoded here, because the caller encodes the whole
     * joined string once.
     */
    private String getUrlParam(String param, String value) {
        String currentParam = null;
        if (!TextUtils.isEmpty(param) && !TextUtils.isEmpty(value)) {
            StringBuilder tmp = new StringBuilder();
            try {
                tmp.append(param);
                tmp.append("=");
                tmp.append(value);
            } catch (Exception e) {
                Log.d("addParam" + e.getMessage());
            }
            currentParam = tmp.toString();
        } else {
            Log.d("Param or value is empty, skip adding...");
        }

        return currentParam;
    }
}
