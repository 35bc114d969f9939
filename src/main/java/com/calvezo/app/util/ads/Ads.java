/*
 * Common contract for one video ad provider: check enablement, start or stop an ad, show or hide
 * its views, resize, report completion.
 */
package com.calvezo.app.util.ads;

public interface Ads {

    int PROVIDER_YUME = 1;
    int PROVIDER_ADTECH = 2;
    int PROVIDER_SMARTCLIP = 3;
    int PROVIDER_BRIGHTROLL = 4;
    int PROVIDER_MOPUB = 5;
    int PROVIDER_GOOGLE_IMA = 6;

    boolean isEnabled();

    boolean play();

    void stop();

    void setVisibleAdsControl(int visible);

    void setListener(AdsListener listener);

    void resize(int width, int height);

}
