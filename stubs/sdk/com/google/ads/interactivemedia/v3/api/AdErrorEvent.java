// Stand-in for the Google IMA SDK v3 (not served by any registry): only the members CalveZo calls.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    private final String mError;

    public AdErrorEvent(String error) {
        mError = error;
    }

    public String getError() {
        return mError;
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
