// Stand-in for the vendored Google Analytics EasyTracker (no analytics SDK here): only the members CalveZo calls; tracks nothing.
package com.calvezo.app.util.easytracking;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

    private static final EasyTracker sInstance = new EasyTracker();

    public static EasyTracker getTracker() {
        return sInstance;
    }

    public void setContext(Context context, TrackerParameterLoader parameterLoader) {
    }

    public boolean isEnabled() {
        return false;
    }

    public void setCustomVar(int index, String name, String value, int scope) {
    }

    public void trackActivityStart(Activity activity) {
    }

    public void trackActivityStop(Activity activity) {
    }

    public void trackActivityRetainNonConfigurationInstance() {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }
}
