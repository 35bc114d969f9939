// Stand-in for the vendored Google Analytics EasyTracker (no analytics SDK here): only the members CalveZo calls; tracks nothing.
package com.calvezo.app.util.easytracking;

import android.content.Context;

public class TrackerParameterLoader {

    public TrackerParameterLoader(Context context) {
    }
}
