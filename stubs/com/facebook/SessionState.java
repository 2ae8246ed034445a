// Stands in for com.facebook.SessionState of the Facebook SDK 3.x (only the states the Session stand-in reaches).
package com.facebook;

public enum SessionState {
    OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
