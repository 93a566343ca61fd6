/*
 * Loads the logged-in user's news feed entries as NotificationDao items and hands them to a
 * listener. getUserNotif reads the user id through Utils.getUserId(ctx), builds the URL, signals
 * onApiPreCall, issues the cancel call and starts the request. The callback parses the body with
 * Gson and reports the list or an error.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.NotificationDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.List;

public class ListNotificationApi extends BaseApi {

    private String URL;

    private ApiResultListener resultListener;

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<NotificationDao> value);
    }

    /**
     * Gson target; result, message and data are filled from the JSON keys of the same names.
     */
    @SuppressWarnings("unused")
    public class ApiDao {
        private String result = null;
        private String message = null;
        private List<NotificationDao> data;

        public List<NotificationDao> getData() {
            return data;
        }

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A result of "success" passes data, possibly null, to onApiResultOk. Any other result passes
     * message, and a null result or bad JSON passes the exception message. A missing body passes
     * the status message.
     */
    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String object, AjaxStatus status) {

            if (object != null) {
                try {
                    ApiDao apiDao = gson.fromJson(object.toString(), ApiDao.class);
                    if (apiDao.getResult().equals("success")) {
                        resultListener.onApiResultOk(apiDao.getData());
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

    public ListNotificationApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    /**
     * The user id is read while the URL is built, before onApiPreCall and outside the try block,
     * so an exception from Utils.getUserId reaches the caller instead of onApiResultError. The id
     * is appended without Uri.encode.
     */
    public void getUserNotif(Context ctx) {

        this.URL = "http://api.sample-portal.example/user/user-newsfeed.if?user_id="+ Utils.getUserId(ctx);

        resultListener.onApiPreCall();

        aq.ajaxCancel();

        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());

        }
    }
}
