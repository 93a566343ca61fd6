/*
 * Loads timeline or news-feed entries and passes them to a listener. Each of the three getters
 * builds its URL, notifies onApiPreCall, calls ajaxCancel on the inherited aq field and sends with
 * the shared callback. The callback parses the body into ApiDao and reports either the entry list
 * or an error message. The user-specific getters read the user id through Utils from the supplied
 * Context.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.TimeLineDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.List;

public class ListTimeLineApi extends BaseApi {

    private String URL;

    private ApiResultListener resultListener;
    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String object, AjaxStatus status) {
            if (object != null) {
                try {
                    ApiDao apiDao = gson.fromJson(object.toString(), ApiDao.class);
                    // A "success" result passes the data list through as parsed; any other result
                    // sends the server's message to the error path.
                    if (apiDao.getResult().equals("success")) {
                        resultListener.onApiResultOk(apiDao.getData());
                    } else {
                        resultListener.onApiResultError(apiDao.getMessage());
                    }
                } catch (Exception e) {
                    resultListener.onApiResultError(e.getMessage());
                }
            } else {
                // A null body means there is no JSON to read, so the status message is reported.
                resultListener.onApiResultError(status.getMessage());
            }
        }
    };

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<TimeLineDao> timelines);
    }

    public ListTimeLineApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    /**
     * Sends no user id, so the reply is not narrowed to any one user.
     */
    public void getAllTimeLine() {
        URL = "http://api.tripguide.example/user/timeline-list.if";
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Same endpoint as getAllTimeLine, restricted by the user id stored for this Context.
     */
    public void getUserTimeLine(Context ctx) {
        URL = "http://api.tripguide.example/user/timeline-list.if?user_id=" + Utils.getUserId(ctx);
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Uses the separate news-feed endpoint, with the same user id lookup as getUserTimeLine.
     */
    public void getUserNewsFeed(Context ctx) {
        URL = "http://api.tripguide.example/user/user-newsfeed.if?user_id=" + Utils.getUserId(ctx);
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Unlike the other list replies, this one has no count field, only result, message and data.
     */
    public class ApiDao {
        private String result;
        private String message;
        private List<TimeLineDao> data;

        public List<TimeLineDao> getData() {
            return data;
        }

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }
    }

}
