/*
 * Stand-in for Simple Facebook's OnLoginListener (com.sromku.simple.fb.listeners): what
 * SimpleFacebook.login reports. Exactly the callbacks the app implements.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {

    /** Signed in: SimpleFacebook.getSession() is open. */
    void onLogin();

    /** The user turned down permissions of this type. */
    void onNotAcceptingPermissions(Permission.Type type);

    /** Sign-in has started. */
    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
