/*
 * Looks up one user by ID and hands the parsed UserDao to a listener. callApi puts the given ID in
 * the query string, calls onApiPreCall, calls ajaxCancel on the shared query object and issues the
 * request. The callback parses the reply directly into UserDao, with no wrapper class.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.UserDao;

public class UserInfoApi extends BaseApi {
    private String URL;
    private ApiResultListener resultListener;

    public UserInfoApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    public void callApi(String user_id) {
        // The ID is appended without URL encoding, so callers must pass a value that is already
        // valid in a query string.
        this.URL = "http://api.tourguide.example/user/info.if?user_id=" + user_id;
        this.resultListener.onApiPreCall();
        this.aq.ajaxCancel();
        try {
            this.aq.ajax(this.URL, String.class, this.callback);
        } catch (Exception e) {
            this.resultListener.onApiResultError(e.getMessage());
        }
    }

    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String result, AjaxStatus status) {
            if (result != null) {
                try {
                    UserDao apiDao = gson.fromJson(result.toString(), UserDao.class);
                    if (apiDao.getResult().equals("success")) {
                        // On success the listener receives the whole UserDao, including its result
                        // and message.
                        resultListener.onApiResultOk(apiDao);
                    } else {
                        resultListener.onApiResultError(apiDao.getMessage());
                    }
                } catch (Exception e) {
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
}
