// Stand-in for the Facebook SDK 3.x (not served by any registry): only the members CalveZo calls.
// There is no Facebook server here: opening a session for read opens it at once with a generated access token.
// The session opened last stays cached for this process until its token is cleared.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    private static Session sActiveSession;
    private static Session sCachedSession;

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = openActiveSessionFromCache(activity);
        if (session == null && allowLoginUI) {
            session = new Session(activity);
            setActiveSession(session);
            session.openForRead(new OpenRequest(activity).setCallback(callback));
        } else if (session != null) {
            session.addCallback(callback);
            session.notifyState();
        }
        return session;
    }

    public static Session openActiveSessionFromCache(Context context) {
        if (sCachedSession != null && sCachedSession.isOpened()) {
            setActiveSession(sCachedSession);
            return sCachedSession;
        }
        return null;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void openForRead(OpenRequest request) {
        if (request.mCallback != null) {
            addCallback(request.mCallback);
        }
        // Opens at once with a random token, with no login or permission request, where the real
        // SDK runs a login flow before the session becomes OPENED.
        mAccessToken = UUID.randomUUID().toString();
        mState = SessionState.OPENED;
        sCachedSession = this;
        notifyState();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Always returns false and ignores the result, whereas the real session uses it to finish
        // a pending login.
        return false;
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        if (sCachedSession == this) {
            sCachedSession = null;
        }
        close();
    }

    public void close() {
        // Sets CLOSED without calling the status callbacks, which the real SDK notifies of the
        // change.
        mState = SessionState.CLOSED;
    }

    private void notifyState() {
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, mState, null);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {

        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        /**
         * Ignores the permissions, unlike the real request, which asks for them when the session
         * opens.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }
}
