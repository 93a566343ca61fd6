/*
 * Twitter sign-in over OAuth 1.0a with twitter4j. authorize() fetches a request token on a worker
 * thread and opens Twitter's authorisation page in an activity started for a result; the result
 * brings back the callback URI, whose oauth_verifier onActivityResult trades for the access token
 * on a worker thread. The listener hears the outcome on the main thread. The consumer key and
 * secret are string resources; the OAuth endpoints come from twitter4j.properties.
 */
package net.dalrilio.bali.twitter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import net.dalrilio.bali.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterApp {

    /** Request code of the authorisation page, which onActivityResult waits for. */
    public static final int REQUEST_CODE_AUTHORIZE = 140;
    /** Where Twitter sends the user after the authorisation page, with oauth_token and oauth_verifier. */
    public static final String CALLBACK_URL = "ulinulin://twitter-callback";

    private final Context ctx;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TwDialogListener listener;
    /** A fresh client per authorisation, since twitter4j refuses a request token once it has an access token. */
    private Twitter twitter;
    /** The token whose authorisation page is open; null when none is waited for. */
    private RequestToken requestToken;
    private AccessToken accessToken;

    public TwitterApp(Context ctx) {
        this.ctx = ctx;
    }

    public void setListener(TwDialogListener listener) {
        this.listener = listener;
    }

    /** The token of the last completed sign-in, null before one. */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    /** The Twitter user id of the last completed sign-in, 0 before one. */
    public long getId() {
        return accessToken == null ? 0 : accessToken.getUserId();
    }

    public void authorize() {
        ConfigurationBuilder configuration = new ConfigurationBuilder()
                .setOAuthConsumerKey(ctx.getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(ctx.getString(R.string.twitter_consumer_secret));
        final Twitter client = new TwitterFactory(configuration.build()).getInstance();
        twitter = client;
        requestToken = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final RequestToken token = client.getOAuthRequestToken(CALLBACK_URL);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            openAuthorizationPage(client, token);
                        }
                    });
                } catch (TwitterException e) {
                    postError("Twitter sign-in failed: " + e.getMessage());
                }
            }
        }, "TwitterApp").start();
    }

    private void openAuthorizationPage(Twitter client, RequestToken token) {
        if (client != twitter) {
            // A later authorize() started over.
            return;
        }
        requestToken = token;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(token.getAuthorizationURL()));
        try {
            if (ctx instanceof Activity) {
                ((Activity) ctx).startActivityForResult(intent, REQUEST_CODE_AUTHORIZE);
            } else {
                // No result can come back to a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            requestToken = null;
            notifyError("Twitter sign-in failed: no browser to open the authorisation page");
        }
    }

    /** Takes every activity result and handles the one of the authorisation page. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_AUTHORIZE || requestToken == null) {
            return;
        }
        final RequestToken token = requestToken;
        final Twitter client = twitter;
        requestToken = null;
        Uri callback = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || callback == null) {
            notifyError("Twitter sign-in cancelled");
            return;
        }
        final String verifier = callback.getQueryParameter("oauth_verifier");
        String returnedToken = callback.getQueryParameter("oauth_token");
        if (callback.getQueryParameter("denied") != null || verifier == null) {
            notifyError("Twitter sign-in denied");
            return;
        }
        if (returnedToken != null && !returnedToken.equals(token.getToken())) {
            notifyError("Twitter sign-in failed: the answer belongs to another request");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AccessToken received = client.getOAuthAccessToken(token, verifier);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            accessToken = received;
                            String name = received.getScreenName();
                            if (listener != null) {
                                listener.onComplete(name != null && !name.isEmpty() ? name : "" + received.getUserId());
                            }
                        }
                    });
                } catch (TwitterException e) {
                    postError("Twitter sign-in failed: " + e.getMessage());
                }
            }
        }, "TwitterApp").start();
    }

    private void postError(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyError(message);
            }
        });
    }

    private void notifyError(String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }

    public interface TwDialogListener {
        void onComplete(String value);

        void onError(String value);
    }
}
