// Stand-in for the vendored YuMe SDK wrapper (the YuMe SDK is not served by any registry): only the members CalveZo
// calls. There is no YuMe SDK here, so it never initialises and shows no ads.
package com.calvezo.app.util.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdParams;

public class YumeInterface {

    private static final YumeInterface sInstance = new YumeInterface();

    public static YumeInterface getInstance() {
        return sInstance;
    }

    public void setHomeView(Activity activity) {
    }

    public boolean initYuMeSDK(YuMeAdParams params) {
        return false;
    }

    public void prefetchAd() {
    }

    public void deInitYuMeSDK() {
    }

    public void cleanUp() {
    }

    public void setParentView(FrameLayout frame, VideoView player, View layout) {
    }

    public void setListener(YumeEventListener listener) {
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean displayAd() {
        return false;
    }

    public void backKeyPressed() {
    }

    public interface YumeEventListener {
        void onEvent(YuMeAdBlockType adBlock, YuMeAdEvent event, String errorStr);
    }
}
