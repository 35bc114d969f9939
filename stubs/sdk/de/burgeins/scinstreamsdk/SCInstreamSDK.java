// Stand-in for the smartclip instream SDK (not served by any registry): only the members CalveZo calls.
// No ad server here: there is no pre-roll, so the content may start at once.
package de.burgeins.scinstreamsdk;

import android.content.Context;
import android.view.ViewGroup;

public class SCInstreamSDK {

    private final Config mConfig = new Config();
    private ResponseListener mListener;

    public SCInstreamSDK(ViewGroup container, Context context) {
    }

    public void setResponseListener(ResponseListener listener) {
        mListener = listener;
    }

    public Config config() {
        return mConfig;
    }

    public void onBeforeContent() {
        if (mListener != null) {
            mListener.proceedStart();
        }
    }

    public void skipAllAds() {
    }

    public void resize() {
    }

    public static class Config {

        public void clearAdCalls() {
        }

        public void addPreroll(String url) {
        }
    }

    public interface ResponseListener {
        void pauseContent(boolean pause);

        void proceedStart();

        void proceedEnd();

        void updateProgress(int position, int duration, int index);

        void midrollIsActive(boolean active);

        void linearPreparedToPlay();

        void hideControls();

        void showControls();

        int[] updateDimensions();
    }
}
