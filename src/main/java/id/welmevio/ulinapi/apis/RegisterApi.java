/*
 * Registers a new account from a user name, email and password, and gives the listener the parsed
 * user record on success. callApi signals the listener and posts the three fields. The callback
 * parses the reply straight into UserDao and uses its result and message for the outcome.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.UserDao;

import java.util.HashMap;
import java.util.Map;

public class RegisterApi extends BaseApi {
    private ApiResultListener resultListener;
    private String URL;

    public RegisterApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        resultListener = resListener;
    }

    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String result, AjaxStatus status) {
            if (result != null) {
                try {
                    // The whole reply maps onto UserDao, so the ok branch passes that same object,
                    // result and message included.
                    UserDao apiDao = gson.fromJson(result.toString(), UserDao.class);
                    if (apiDao.getResult().equals("success")) {
                        resultListener.onApiResultOk(apiDao);
                    } else {
                        // Any result other than "success" reports the server message, which may be
                        // null.
                        resultListener.onApiResultError(apiDao.getMessage());
                    }
                } catch (Exception e) {
                    resultListener.onApiResultError(e.getMessage());
                }
            } else {
                // When no body arrives, the request status message is reported.
                resultListener.onApiResultError(status.getMessage());
            }
        }
    };

    public void callApi(String user_name, String email, String password) {
        URL = "https://api.service.example/user/register.if";

        resultListener.onApiPreCall();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_name", user_name);
        params.put("email", email);
        params.put("password", password);

        aq.ajaxCancel();
        try {
            aq.ajax(URL, params, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(UserDao user);
    }
}
