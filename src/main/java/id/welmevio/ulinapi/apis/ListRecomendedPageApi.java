/*
 * Loads recommended categories, either in general or for one user, and passes them to a listener.
 * Both call methods set the URL, notify onApiPreCall, call ajaxCancel on the inherited aq field
 * and send with the shared callback. Unlike the other list classes, this reply carries its list
 * under list_category rather than data, and ApiDao mirrors that shape.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.RecomendedCategoryDao;

import java.util.List;

public class ListRecomendedPageApi extends BaseApi {

    private String URL;

    private ApiResultListener resultListener;
    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String object, AjaxStatus status) {
            if (object != null) {
                try {
                    ApiDao apiDao = gson.fromJson(object.toString(), ApiDao.class);
                    if (apiDao.getResult().equals("success")) {
                        // The success value is the list_category list, passed on as parsed, and it
                        // is null when the reply has no such key.
                        resultListener.onApiResultOk(apiDao.getList_category());
                    } else {
                        resultListener.onApiResultError(apiDao.getMessage());
                    }
                } catch (Exception e) {
                    // Parse errors, a missing result key and exceptions from the listener all
                    // arrive here as onApiResultError.
                    resultListener.onApiResultError(e.getMessage());
                }
            } else {
                resultListener.onApiResultError(status.getMessage());
            }
        }
    };

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<RecomendedCategoryDao> categories);
    }

    public ListRecomendedPageApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    public void callApi() {
        URL = "http://api.tripguide.example/content/recommended-page.if";
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * user_id is taken from the argument rather than read through Utils, and it is appended
     * without encoding.
     */
    public void callApiUserFav(String user_id) {
        URL = "http://api.tripguide.example/content/recommended-page.if?user_id=" + user_id;
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * num_category is parsed but not read; the callback uses result, message and list_category.
     */
    public class ApiDao {
        private String result;
        private String message;
        private String num_category;
        private List<RecomendedCategoryDao> list_category;

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public String getNum_category() {
            return num_category;
        }

        public List<RecomendedCategoryDao> getList_category() {
            return list_category;
        }
    }

}
