/*
 * Fetches the comment list for one content item of a given kind (review, gallery, news or
 * magazine) and reports it to a listener. Each call method writes its URL into the shared URL
 * field, signals onApiPreCall, issues the cancel call and then starts the request with the one
 * shared callback. That callback parses the body with Gson into ApiDao and routes the outcome to
 * onApiResultOk or onApiResultError.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;
import android.net.Uri;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.CommentDao;

import java.util.List;

public class ListCommentObjectApi extends BaseApi {

    /**
     * Holds the last URL built; every call method overwrites it, so it reflects only the most
     * recent request.
     */
    private String URL;

    /**
     * Set once in the constructor and used for every pre-call, success and error report; it must
     * not be null, since each call method invokes it before anything else.
     */
    private ApiResultListener resultListener;

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<CommentDao> value);
    }

    /**
     * Gson target for the response body; field names must match the JSON keys result, message,
     * num_data and data, or those fields stay at their defaults.
     */
    @SuppressWarnings("unused")
    public class ApiDao {
        private String result = null;
        private String message = null;
        private String num_data = null;
        private List<CommentDao> data;

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public String getNum_data() {
            return num_data;
        }

        public List<CommentDao> getData() {
            return data;
        }
    }

    /**
     * Shared by all four call methods. A body {"result":"success","data":[...]} sends the list to
     * onApiResultOk, or null if data is absent. Any other result, e.g. "error" with message "not
     * found", sends "not found" to onApiResultError. A missing result key makes getResult() null,
     * so equals throws and the catch reports the exception message; malformed JSON ends there too.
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
                // No body arrived, so the status message is the only error text available.
                resultListener.onApiResultError(status.getMessage());
            }
        }
    };

    public ListCommentObjectApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    /**
     * Requests comments of type review for type_id; Uri.encode escapes reserved characters, so "7
     * a&b" is sent as "7%20a%26b".
     */
    public void callReviewApi(String type_id) {

        this.URL = "http://api.sample-portal.example/content/comments.if?type=review&type_id="+ Uri.encode(type_id);

        // Fired before the request starts, so the listener sees the pre-call even when starting
        // the request then fails.
        resultListener.onApiPreCall();

        aq.ajaxCancel();

        // A failure while starting the request is reported here through onApiResultError, not
        // through the callback.
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());

        }
    }

    /**
     * Same flow as callReviewApi, with type=gallery.
     */
    public void callGalleryApi(String type_id) {

        this.URL = "http://api.sample-portal.example/content/comments.if?type=gallery&type_id="+ Uri.encode(type_id);

        resultListener.onApiPreCall();

        aq.ajaxCancel();

        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());

        }
    }

    /**
     * Same flow as callReviewApi, with type=news.
     */
    public void callNewsApi(String type_id) {

        this.URL = "http://api.sample-portal.example/content/comments.if?type=news&type_id="+ Uri.encode(type_id);

        resultListener.onApiPreCall();

        aq.ajaxCancel();

        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());

        }
    }

    /**
     * Same flow as callReviewApi, with type=magazine.
     */
    public void callMagzApi(String type_id) {

        this.URL = "http://api.sample-portal.example/content/comments.if?type=magazine&type_id="+ Uri.encode(type_id);

        resultListener.onApiPreCall();

        aq.ajaxCancel();

        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());

        }
    }
}
