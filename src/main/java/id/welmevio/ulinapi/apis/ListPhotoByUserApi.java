/*
 * Fetches a paged list of photos for one object and passes them to a listener. getCoverList picks
 * one of two endpoints, records the URL, notifies onApiPreCall, calls ajaxCancel on the inherited
 * aq field and then sends the request. The shared callback parses the reply into ApiDao and
 * reports either the photo list or an error message.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.PhotoUserDao;

import java.util.List;

public class ListPhotoByUserApi extends BaseApi {

    private String URL;

    private ApiResultListener resultListener;
    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String object, AjaxStatus status) {
            if (object != null) {
                try {
                    ApiDao apiDao = gson.fromJson(object.toString(), ApiDao.class);
                    // Besides a "success" result, this path also requires a data list. A success
                    // reply without data goes to the error path carrying the server's message,
                    // which may then be null.
                    if (apiDao.getResult().equals("success") && apiDao.getData() != null) {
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

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<PhotoUserDao> photos);
    }

    public ListPhotoByUserApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    /**
     * isGallery chooses between the gallery endpoint and the cover-by-user endpoint; both take the
     * same parameters. For example, object_id "42", gallery, limit 20, page 1 gives
     * "galleries-object.if?object_id=42&limit=20&page=1".
     */
    public void getCoverList(String object_id, boolean isGallery, int limit, int page) {
        if (isGallery) {
            URL = "http://api.tripguide.example/content/galleries-object.if?object_id=" + object_id
                    + "&limit=" + limit
                    + "&page=" + page;
        } else {
            URL = "http://api.tripguide.example/user/coverbyuser-list.if?object_id=" + object_id
                    + "&limit=" + limit
                    + "&page=" + page;
        }
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            // Exceptions thrown while sending are reported to the listener instead of being
            // propagated to the caller.
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Holds the parsed reply; num_data is filled from the JSON but not read by the callback.
     */
    public class ApiDao {
        private String result;
        private String message;
        private String num_data;
        private List<PhotoUserDao> data;

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public String getNum_data() {
            return num_data;
        }

        public List<PhotoUserDao> getData() {
            return data;
        }
    }

}
