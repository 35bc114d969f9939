// Stand-in for the Google IMA SDK v3 (not served by any registry): only the members CalveZo calls.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {

    public void setAdTagUrl(String url) {
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
    }
}
