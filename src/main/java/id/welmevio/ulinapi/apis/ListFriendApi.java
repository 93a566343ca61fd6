/*
 * Loads people lists for the logged-in user, either the user's friend list or a people search by
 * text, and passes the parsed FriendDao list to a listener. Both call methods read the user id
 * from Utils.getLoggedUser(ctx), build the URL, signal onApiPreCall, issue the cancel call and
 * start the request with one shared callback. That callback parses the body with Gson and reports
 * either the data list or an error message.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;
import android.net.Uri;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.FriendDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.List;

public class ListFriendApi extends BaseApi {

    private String URL;

    private ApiResultListener resultListener;

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<FriendDao> value);
    }

    /**
     * Gson target; the keys result, message, num_data and data in the response fill these fields
     * by name.
     */
    @SuppressWarnings("unused")
    public class ApiDao {
        private String result = null;
        private String message = null;
        private String num_data = null;
        private List<FriendDao> data;

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public String getNum_data() {
            return num_data;
        }

        public List<FriendDao> getData() {
            return data;
        }
    }

    /**
     * Success means result equals "success", and the data list is passed on as parsed, possibly
     * null. Otherwise onApiResultError gets the server message, the message of a parse or
     * null-result exception, or the status message when there is no body.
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

    public ListFriendApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    /**
     * Always asks for the first page of ten friends, because limit and page are fixed in the URL.
     * The user id is read while the URL is built, before the try block and before onApiPreCall, so
     * an exception there reaches the caller rather than the listener.
     */
    public void callApiListFriend(Context ctx) {

        this.URL = "http://api.sample-portal.example/user/friend-list.if?user_id=" + Utils.getLoggedUser(ctx).getUser_id() +
                "&limit=10&page=1";

        resultListener.onApiPreCall();

        aq.ajaxCancel();

        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());

        }
    }

    /**
     * query goes through Uri.encode, so "ann lee" is sent as "ann%20lee"; the user id is appended
     * without encoding.
     */
    public void callApiSearchFriend(Context ctx, String query) {

        this.URL = "http://api.sample-portal.example/user/search-people.if?user_id=" + Utils.getLoggedUser(ctx).getUser_id() +
                "&query="+ Uri.encode(query);

        resultListener.onApiPreCall();

        aq.ajaxCancel();

        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());

        }
    }
}
