// Stands in for com.facebook.Session of the Facebook SDK 3.x: Facebook login can't run here, so nobody signs in
// unless a test or the start command calls signInAs(...) to say who completes the login dialog. No keys or tokens.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static String signingInUserId;
    private static Session activeSession;

    private final String userId;
    private SessionState state;

    private Session(String userId, SessionState state) {
        this.userId = userId;
        this.state = state;
    }

    /**
     * Hook for a test or the start command only: from now on this Facebook account completes the login dialog.
     * {@code id} is the numeric Facebook user id; location and employer may be null.
     */
    public static void signInAs(String id, String name, String email, String gender, String location, String employer) {
        Graph.addUser(id, name, email, gender, location, employer);
        signingInUserId = id;
    }

    /** Forgets who signs in and the open session (used by Graph.reset()). */
    static void clear() {
        signingInUserId = null;
        activeSession = null;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** Opens the active session; with allowLoginUI the login dialog is completed by the account named in signInAs, if any. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
        if (activeSession == null || !activeSession.isOpened()) {
            if (!allowLoginUI) {
                return null;
            }
            // The real SDK shows Facebook's login dialog here; this stub just fails the login
            // unless signInAs ran first.
            activeSession = signingInUserId != null
                    ? new Session(signingInUserId, SessionState.OPENED)
                    : new Session(null, SessionState.CLOSED_LOGIN_FAILED);
        }
        final Session session = activeSession;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(session, session.state,
                        session.isOpened() ? null : new Exception("Log in attempt failed: nobody signed in"));
            }
        });
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public SessionState getState() {
        return state;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        if (activeSession == this) {
            activeSession = null;
        }
    }

    String getUserId() {
        return isOpened() ? userId : null;
    }
}
