/*
 * Hosts YuMe ads in a VideoView wrapped in a FrameLayout, which the constructor places in the
 * activity's ad holder. It then hands both views and an event listener to the YumeInterface
 * singleton. Enabling, playing and stopping are delegated to that singleton, and each returns
 * false or does nothing when it is null. Visibility and size changes are applied to the app's own
 * views, and the listener reports completion when an ad completes or fails.
 */
package com.calvezo.app.util.ads;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;

public class AdsYumeImpl implements Ads {

    private MainActivity mActivity;

    private YumeInterface mYumeSDK;
    private LinearLayout mAdsLayoutHolder;
    private RelativeLayout mAdsHolder;
    private FrameLayout mAdsHolderFrame;
    private VideoView mAdsHolderPlayer;

    private AdsListener mListener;

    public AdsYumeImpl() {
        mActivity = MainActivity.getInstance();
        mAdsLayoutHolder = (LinearLayout)mActivity.findViewById(R.id.videoplayer_ads_holder);
        mAdsHolder = (RelativeLayout)mActivity.findViewById(R.id.videoplayer_ads);

        if (mAdsHolder != null) {
            // The shared holder is emptied before this provider adds its frame, since other
            // implementations here also fill it.
            mAdsHolder.removeAllViews();

            // The frame fills the holder, while the player inside it wraps its content until
            // resize gives both an explicit size.
            mAdsHolderFrame = new FrameLayout(mActivity.getContext());
            if (mAdsHolderFrame != null) {
                RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                if (frameLayoutParams != null) {
                    mAdsHolderFrame.setLayoutParams(frameLayoutParams);
                }

                mAdsHolderPlayer = new VideoView(mActivity.getContext());
                FrameLayout.LayoutParams playerLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                if (playerLayoutParams != null) {
                    mAdsHolderPlayer.setLayoutParams(playerLayoutParams);
                }

                mAdsHolderFrame.addView(mAdsHolderPlayer);

                mAdsHolder.addView(mAdsHolderFrame);
            }
        }

        // The SDK receives the views even when the holder was missing, in which case both the
        // frame and the player are null.
        mYumeSDK = YumeInterface.getInstance();
        if (mYumeSDK != null) {
            mYumeSDK.setParentView(mAdsHolderFrame, mAdsHolderPlayer, null);
            mYumeSDK.setListener(mYumeEventListener);
        }
    }

    @Override
    public boolean isEnabled() {
        boolean status = false;

        if (mYumeSDK != null) {
            status = mYumeSDK.isEnabled();
        }

        return status;
    }

    @Override
    public boolean play() {
        boolean status = false;

        if (mYumeSDK != null) {
            status = mYumeSDK.displayAd();
        }

        return status;
    }

    @Override
    public void stop() {
        if (mYumeSDK != null) {
            // Stopping is done by forwarding a back-key press to the SDK.
            mYumeSDK.backKeyPressed();
        }
    }

    /**
     * Applies the same visibility to each of the four views that exists, from the inner player out
     * to the outer holder.
     */
    @Override
    public void setVisibleAdsControl(int visible) {
        if (mAdsHolderPlayer != null) {
            mAdsHolderPlayer.setVisibility(visible);
        }
        if (mAdsHolderFrame != null) {
            mAdsHolderFrame.setVisibility(visible);
        }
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

    /**
     * Gives the frame and the player the same explicit size. For example, resize(640, 360) sets
     * each to 640 by 360 pixels, replacing the match-parent and wrap-content sizes from the
     * constructor.
     */
    @Override
    public void resize(int width, int height) {
        if (isLayoutLoaded()) {
            ViewGroup.LayoutParams frameViewLayout = mAdsHolderFrame.getLayoutParams();

            frameViewLayout.width = width;
            frameViewLayout.height = height;

            mAdsHolderFrame.setLayoutParams(frameViewLayout);

            ViewGroup.LayoutParams playerViewLayout = mAdsHolderPlayer.getLayoutParams();

            playerViewLayout.width = width;
            playerViewLayout.height = height;

            mAdsHolderPlayer.setLayoutParams(playerViewLayout);
        }
    }

    /**
     * Both views exist only if the constructor found the holder, so resize does nothing otherwise.
     */
    private boolean isLayoutLoaded() {
        return (mAdsHolderFrame != null) && (mAdsHolderPlayer != null);
    }

    private YumeInterface.YumeEventListener mYumeEventListener = new YumeInterface.YumeEventListener() {
        @Override
        public void onEvent(YuMeAdBlockType ADBLOCK, YuMeAdEvent event, String errorStr) {
            // Only completion and error end the ad; every other YuMe event is ignored.
            if ((event == YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED) || (event == YuMeAdEvent.YUME_ADEVENT_ADERROR)) {
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        }
    };

}
