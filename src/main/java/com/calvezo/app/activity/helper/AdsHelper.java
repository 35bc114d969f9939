/*
 * Runs adverts before a channel starts playing on the main screen, wrapping one of several ad
 * providers. The constructor wires the skip button, the subscribe button and a layout listener
 * onto MainActivity's views and starts in the stopped state; init(typeId) then picks the provider,
 * and without one every request goes straight to channel playback. show and showOrPlay either ask
 * VideoHelper for channel info right away or hide the player, force landscape and start the
 * provider. Provider completion, the skip button or a failed play all lead to hideAds, which
 * restores orientation and player and by default requests the channel. mState blocks a second
 * start while an ad runs.
 */
package com.calvezo.app.activity.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.activity.SubscriptionsActivity;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.util.ads.Ads;
import com.calvezo.app.util.ads.AdsBrightrollImpl;
import com.calvezo.app.util.ads.AdsGoogleImaImpl;
import com.calvezo.app.util.ads.AdsListener;
import com.calvezo.app.util.ads.AdsMopubImpl;
import com.calvezo.app.util.ads.AdsSmartclipImpl;
import com.calvezo.app.util.ads.AdsYumeImpl;
import com.calvezo.app.widget.ActionBar;
import com.calvezo.app.widget.SkipButton;

public class AdsHelper {

    private final static int STATE_STARTED = 1;
    private final static int STATE_STOPPED = 2;

    /**
     * Channel of the latest show call; used by the placeholders, canShowAds and hideAds.
     */
    private int             mChannel;
    /**
     * Width the ad area was last sized for; zero makes the next layout pass resize.
     */
    private int             mCurrentScreenWidth;
    private int             mState;
    private Ads             mAdsProvider;
    private ActionBar       mActionBar;
    private ExpandableListView
                            mChannelsList;
    private SkipButton      mSkipButton;
    private View            mRootView;
    private VideoHelper     mVideoHelper;
    private Button          mSubscribeButton;

    private MainActivity    mActivity;

    /**
     * Views are looked up by id, so MainActivity's layout must already be set; a missing skip or
     * subscribe button is tolerated.
     */
    public AdsHelper(VideoHelper aVideoHelper) {
        mActivity = MainActivity.getInstance();
        mVideoHelper = aVideoHelper;
        mAdsProvider = null;
        mRootView = mActivity.findViewById(android.R.id.content).getRootView();
        if (mRootView != null) {
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
        mSkipButton = (SkipButton) mActivity.findViewById(R.id.videoplayer_ads_skip_button);
        if (mSkipButton != null) {
            mSkipButton.setOnClickListener(mSkipButtonClickListener);
        }
        mSubscribeButton = (Button) mActivity.findViewById(R.id.videoplayer_ads_subscription_button);
        if (mSubscribeButton != null) {
            mSubscribeButton.setOnClickListener(mSubscribeButtonClickListener);
        }

        mChannelsList = (ExpandableListView) mActivity.findViewById(R.id.channels_list);
        mActionBar = (ActionBar) mActivity.findViewById(R.id.actionbar);

        setState(STATE_STOPPED);
    }

    /**
     * An unknown type id keeps the previous provider, or none. Each new provider gets the shared
     * listener, so its completion ends in hideAds.
     */
    public void init(final int aTypeId) {
        Ads alternativeAds = null;
        if (Ads.PROVIDER_YUME == aTypeId) {
            alternativeAds = new AdsYumeImpl();
        }
        if (Ads.PROVIDER_SMARTCLIP == aTypeId) {
            alternativeAds = new AdsSmartclipImpl();
        }
        if (Ads.PROVIDER_BRIGHTROLL == aTypeId) {
            alternativeAds = new AdsBrightrollImpl();
        }
        if (Ads.PROVIDER_MOPUB == aTypeId) {
            alternativeAds = new AdsMopubImpl();
        }
        if (Ads.PROVIDER_GOOGLE_IMA == aTypeId) {
            alternativeAds = new AdsGoogleImaImpl(this);
        }
        if (null != alternativeAds) {
            mAdsProvider = alternativeAds;
            mAdsProvider.setListener(mAdsListener);
        }
    }

    public int getChannel() {
        return mChannel;
    }

    public void showOrPlay(final int aChannel) {
        if (false == isEnabled()) {
            Log.d("Ads not enabled!");
            mVideoHelper.sendChannelInfoRequest(aChannel);
        } else {
            show(aChannel);
        }
    }

    /**
     * mChannel is set before the started check, so a call made while an ad runs still changes
     * which channel plays when the ad ends.
     */
    public void show(final int aChannel) {
        if (false == isEnabled()) {
            Log.d("Ads not enabled!");
            mVideoHelper.sendChannelInfoRequest(aChannel);
        } else {
            mChannel = aChannel;
            if (null == mAdsProvider) {
                Log.d("Ads provider not found!");
                mVideoHelper.sendChannelInfoRequest(mChannel);
            } else if (STATE_STARTED == getState()) {
                Log.d("Ads already started!");
            } else if (!canShowAds()) {
                Log.d("Ads is not set for current channel (" + mChannel + "), play channel!");
                // hideAds(true) ends in sendChannelInfoRequest(mChannel), which is what starts the
                // channel here.
                hideAds();
            } else {
                Log.d("Show Ads!");
                showAds();
            }
        }
    }

    public void hide() {
        // Passing false shows player info again instead of requesting the channel.
        if (isEnabled() && STATE_STARTED == getState()) {
            hideAds(false);
        }
    }

    public void hideAdsControls() {
        if (isEnabled()) {
            mAdsProvider.setVisibleAdsControl(View.GONE);
        }
    }

    /**
     * Returns the input unchanged when it is null, empty or the channel is unknown. Example:
     * "id={channelId}&q={quality}" for channel 5 on high quality gives "id=5&q=high"; "{groupId}"
     * is always removed and "{}" also becomes the channel id.
     */
    public String getCustomVariableValue(final String value) {
        if (null != value && value.length() > 0) {
            final int cid = getChannel();
            final Channel channel = CalveZoTV.getChannel(cid);
            if (null != channel) {
                return value.replace("{groupId}", "").replace("{groupName}", channel.getGroup())
                        .replace("{channelId}", Integer.toString(cid)).replace("{}", Integer.toString(cid))
                        .replace("{channelTitle}", channel.getTitle()).replace("{channelAlias}", channel.getAlias())
                        .replace("{channelType}", channel.getType())
                        .replace("{quality}", (API.getInstance().getSetting().isCurrentQualityHigh()) ? "high" : "low")
                        .replace("{appname}", mActivity.getResources().getString(R.string.app_name))
                        .replace("{guest}", Boolean.toString(!API.getInstance().isLoggedIn()));
            }
        }
        return value;
    }

    private boolean isEnabled() {
        return null != mAdsProvider && mAdsProvider.isEnabled();
    }

    private OnGlobalLayoutListener mLayoutListener = new OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Only a change in width triggers a resize; a height-only change is ignored.
            if (isEnabled() && mRootView != null) {
                final int screenWidth = mRootView.getWidth();
                final int screenHeight = mRootView.getHeight();
                final int actionBar = (mActionBar != null) ? mActionBar.getHeight() : 0;
                final int channelsWidth = (mChannelsList != null) ? mChannelsList.getWidth() : 0;
                if (screenWidth != 0 && screenWidth != mCurrentScreenWidth) {
                    mCurrentScreenWidth = screenWidth;
                    int width = screenWidth;
                    int height = screenHeight;
                    // With video stopped the ad fills the space beside the channel list and below
                    // the action bar, e.g. root 1280x720, list 400 wide, bar 60 high gives
                    // 880x660; otherwise it fills the whole root view.
                    if (STATE_STOPPED == mVideoHelper.getState()) {
                        width = screenWidth - channelsWidth;
                        height = screenHeight - actionBar;
                    }
                    mAdsProvider.resize(width, height);
                }
            }
        }
    };

    private AdsListener mAdsListener = new AdsListener() {

        @Override
        public void onComplete() {
            hideAds();
        }
    };

    private OnClickListener mSkipButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            hideAds();
        }
    };

    private OnClickListener mSubscribeButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            // false skips the channel request, since the user is leaving for the subscriptions
            // screen.
            hideAds(false);
            final Intent intent = new Intent(mActivity, SubscriptionsActivity.class);
            mActivity.startActivity(intent);
        }
    };

    private int getState() {
        return mState;
    }

    private void setState(final int state) {
        mState = state;
    }

    private int getSkipTime() {
        return API.getInstance().getAdsSkipTime();
    }

    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void showAds() {
        mVideoHelper.showPlayerInfo(false);
        mVideoHelper.playerHide();
        mAdsProvider.setVisibleAdsControl(View.VISIBLE);
        // A negative skip time leaves the skip button hidden; the tag hands the time to
        // SkipButton.
        if (mSkipButton != null && getSkipTime() >= 0) {
            mSkipButton.setTag(Integer.valueOf(getSkipTime()));
            mSkipButton.setVisibility(View.VISIBLE);
        }
        setState(STATE_STARTED);
        // Zeroing the stored width makes the listener resize right away even if the width has not
        // changed.
        updateLayoutSize();
        // SENSOR_LANDSCAPE exists only from API level 9, so older devices get fixed landscape.
        final int orientation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        MainActivity.getInstance().setRequestedOrientation(orientation);
        // If the provider cannot play, hideAds still starts the channel.
        if (!mAdsProvider.play()) {
            Log.d("Cannot play current ads preload, skip...");
            hideAds();
        }
    }

    private void hideAds() {
        hideAds(true);
    }

    private void hideAds(final boolean refresh) {
        // The state is reset first so a later show call is accepted.
        setState(STATE_STOPPED);
        MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mAdsProvider.stop();
        mAdsProvider.setVisibleAdsControl(View.GONE);
        // Same condition as in showAds, so the button is hidden only when it could have been
        // shown.
        if (mSkipButton != null && getSkipTime() >= 0) {
            mSkipButton.setVisibility(View.GONE);
        }
        mVideoHelper.playerShow();
        if (refresh) {
            mVideoHelper.sendChannelInfoRequest(mChannel);
        } else {
            mVideoHelper.showPlayerInfo(true);
        }
    }

    private boolean canShowAds() {
        final int cid = getChannel();
        // The channel may be null for an unknown id; it is passed to the API unchanged.
        final Channel channel = CalveZoTV.getChannel(cid);
        return API.getInstance().isChannelAdsEnabled(channel);
    }

    private void updateLayoutSize() {
        mCurrentScreenWidth = 0;
        if (null != mLayoutListener) {
            mLayoutListener.onGlobalLayout();
        }
    }
}
