/*
 * Signs a user in, either with a user name and password or with a Facebook or Twitter token, and
 * returns the user record to a listener. Each method builds a fresh parameter map, notifies
 * onApiPreCall, calls ajaxCancel on the inherited aq field and sends the map with the URL. The
 * shared callback parses the whole body straight into UserDao, which carries its own result and
 * message.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.UserDao;

import java.util.HashMap;
import java.util.Map;

public class LoginApi extends BaseApi {

    private String URL;

    private ApiResultListener resultListener;
    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String object, AjaxStatus status) {
            if (object != null) {
                try {
                    // No wrapper class is used here: UserDao itself exposes getResult and
                    // getMessage, and the same object becomes the success value.
                    UserDao apiDao = gson.fromJson(object.toString(), UserDao.class);
                    if (apiDao.getResult().equals("success")) {
                        // The whole parsed UserDao reaches the listener, not just one field of it.
                        resultListener.onApiResultOk(apiDao);
                    } else {
                        resultListener.onApiResultError(apiDao.getMessage());
                    }
                } catch (Exception e) {
                    // Malformed JSON, a missing result key and exceptions thrown by the listener
                    // all end up as onApiResultError.
                    resultListener.onApiResultError(e.getMessage());
                }
            } else {
                resultListener.onApiResultError(status.getMessage());
            }
        }
    };

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(UserDao user);
    }

    public LoginApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    /**
     * Credentials go in the params map rather than in the URL string. A new map is built on each
     * call, so no values carry over between logins.
     */
    public void callApi(String user_name, String password) {
        URL = "https://api.tripguide.example/user/login.if";
        resultListener.onApiPreCall();
        Map<String, Object> params = new HashMap<>();
        params.put("user_name", user_name);
        params.put("password", password);
        aq.ajaxCancel();
        try {
            aq.ajax(URL, params, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Uses the third-party endpoint with the provider fixed to "facebook" and the caller's token.
     */
    public void callApiFb(String token) {
        URL = "https://api.tripguide.example/user/login-3rdparty.if";
        resultListener.onApiPreCall();
        Map<String, Object> params = new HashMap<>();
        params.put("3rdparty_provider", "facebook");
        params.put("3rdparty_token", token);
        aq.ajaxCancel();
        try {
            aq.ajax(URL, params, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Same endpoint and keys as callApiFb; only the provider value differs, "twitter" here.
     */
    public void callApiTwitter(String token) {
        URL = "https://api.tripguide.example/user/login-3rdparty.if";
        resultListener.onApiPreCall();
        Map<String, Object> params = new HashMap<>();
        params.put("3rdparty_provider", "twitter");
        params.put("3rdparty_token", token);
        aq.ajaxCancel();
        try {
            aq.ajax(URL, params, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

}
