// Stand-in for the Google IMA SDK v3 (not served by any registry): only the members CalveZo calls.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class CompanionAdSlot {

    public void setContainer(ViewGroup container) {
    }

    public void setSize(int width, int height) {
    }
}
