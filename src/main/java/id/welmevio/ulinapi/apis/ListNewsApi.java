/*
 * Fetches news items in three ways: a page of the news list, one item by id, or a keyword search.
 * Every method writes the shared URL, signals onApiPreCall, issues the cancel call and starts the
 * request with the one callback. That callback parses the body with Gson into a NewsDao list. A
 * lookup by id is delivered through the same List callback as the other two.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;
import android.net.Uri;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.NewsDao;

import java.util.List;

public class ListNewsApi extends BaseApi {

    private String URL;

    private ApiResultListener resultListener;

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<NewsDao> value);
    }

    /**
     * Gson target; data holds the news array found under the JSON key data.
     */
    @SuppressWarnings("unused")
    public class ApiDao {
        private String result = null;
        private String message = null;
        private String num_data = null;
        private List<NewsDao> data;

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public String getNum_data() {
            return num_data;
        }

        public List<NewsDao> getData() {
            return data;
        }
    }

    /**
     * On result "success" the data list goes to onApiResultOk. A non-success message, an exception
     * message, or the status message for a missing body goes to onApiResultError.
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

    public ListNewsApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    /**
     * limit and page are appended as plain integers, e.g. limit 10 and page 2 give
     * ?limit=10&page=2. No range check is made, so zero or negative values are sent as they are.
     */
    public void callApi(int limit, int page) {

        this.URL = "http://api.sample-portal.example/content/news.if?limit="+ limit + "&page=" + page;

        resultListener.onApiPreCall();

        aq.ajaxCancel();

        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());

        }
    }

    /**
     * news_id is escaped with Uri.encode; the matching item comes back through onApiResultOk
     * inside a list.
     */
    public void callApiById(String news_id) {

        this.URL = "http://api.sample-portal.example/content/news.if?news_id="+ Uri.encode(news_id);

        resultListener.onApiPreCall();

        aq.ajaxCancel();

        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());

        }
    }

    /**
     * Uses the separate search-news.if endpoint; keyword is escaped, so "bali trip" becomes
     * "bali%20trip".
     */
    public void searchNews(String keyword) {

        this.URL = "http://api.sample-portal.example/content/search-news.if?keyword="+ Uri.encode(keyword);

        resultListener.onApiPreCall();

        aq.ajaxCancel();

        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());

        }
    }

}
