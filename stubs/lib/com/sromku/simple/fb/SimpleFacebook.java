/*
 * Stand-in for Simple Facebook's SimpleFacebook (com.sromku.simple.fb): sign-in to Facebook over
 * the real Facebook SDK 3.23.1 session. Facebook's sign-in service can't be reached, so login()
 * does not ask Facebook: it opens a real com.facebook.Session for the configured app id with a
 * fixed access token, the value of the system property "simplefb.token" (default
 * "fb-token-demo"), granted the configured permissions. Only what the app uses.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.util.Date;

public class SimpleFacebook {

    /** System property holding the access token login() presents. */
    public static final String TOKEN_PROPERTY = "simplefb.token";
    public static final String DEFAULT_TOKEN = "fb-token-demo";

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration;

    private Activity activity;

    private SimpleFacebook() {
    }

    /** The one instance, now working for the given activity. */
    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        instance.activity = activity;
        return instance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    /** Signs in, unless already signed in, then calls onLogin. */
    public void login(OnLoginListener onLoginListener) {
        if (isLogin()) {
            onLoginListener.onLogin();
            return;
        }
        if (configuration == null) {
            onLoginListener.onFail("SimpleFacebook has no configuration");
            return;
        }
        onLoginListener.onThinking();
        try {
            Session session = new Session.Builder(activity)
                    .setApplicationId(configuration.getAppId())
                    .build();
            Session.setActiveSession(session);
            Date now = new Date();
            AccessToken accessToken = AccessToken.createFromExistingAccessToken(
                    System.getProperty(TOKEN_PROPERTY, DEFAULT_TOKEN),
                    new Date(now.getTime() + TOKEN_LIFETIME_MS), now,
                    AccessTokenSource.TEST_USER, configuration.getPermissionValues());
            session.open(accessToken, null);
        } catch (RuntimeException e) {
            onLoginListener.onException(e);
            return;
        }
        onLoginListener.onLogin();
    }

    /** Closes the active session and clears its token, then calls onLogout. */
    public void logout(OnLogoutListener onLogoutListener) {
        onLogoutListener.onThinking();
        try {
            Session session = Session.getActiveSession();
            if (session != null) {
                session.closeAndClearTokenInformation();
            }
        } catch (RuntimeException e) {
            onLogoutListener.onException(e);
            return;
        }
        onLogoutListener.onLogout();
    }

    /** True while the active session is open. */
    public boolean isLogin() {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    /** The active Facebook session, or null before any. */
    public Session getSession() {
        return Session.getActiveSession();
    }

    /** Hands an activity result to the active session, as a Facebook sign-in screen would need. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
