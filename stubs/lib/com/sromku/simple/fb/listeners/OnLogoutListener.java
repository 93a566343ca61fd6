/*
 * Stand-in for Simple Facebook's OnLogoutListener (com.sromku.simple.fb.listeners): what
 * SimpleFacebook.logout reports. Exactly the callbacks the app implements.
 */
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

    void onException(Throwable throwable);

    /** Sign-out has started. */
    void onThinking();

    void onFail(String reason);

    /** Signed out: the session is closed and its token cleared. */
    void onLogout();
}
