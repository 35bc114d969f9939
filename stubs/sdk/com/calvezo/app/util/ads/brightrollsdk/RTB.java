// Stand-in for the vendored Brightroll SDK (no Brightroll ad server here): only the members CalveZo calls.
package com.calvezo.app.util.ads.brightrollsdk;

public class RTB {

    public void setAppUrl(String url) {
    }

    public void setAppName(String name) {
    }

    public void setHasPrivacyPolicy(boolean hasPrivacyPolicy) {
    }

    public void setPaid(boolean paid) {
    }
}
