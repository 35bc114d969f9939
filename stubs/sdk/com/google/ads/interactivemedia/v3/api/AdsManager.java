// Stand-in for the Google IMA SDK v3 (not served by any registry): only the members CalveZo calls.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {

    void addAdEventListener(AdEvent.AdEventListener listener);

    void removeAdEventListener(AdEvent.AdEventListener listener);

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void init();

    void start();

    void destroy();
}
