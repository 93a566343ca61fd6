/*
 * Fetches the country list, a plain list of strings, from one fixed endpoint and hands it to a
 * listener. callApi sets the URL, signals onApiPreCall, issues the cancel call and starts the
 * request. The shared callback then parses the body with Gson and reports either the list or an
 * error message.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.List;

public class ListCountryApi extends BaseApi {

    private String URL;

    /**
     * Receives every outcome; it must be non-null before callApi, which calls it first.
     */
    private ApiResultListener resultListener;

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<String> value);
    }

    /**
     * data is read as a JSON array of strings; an object inside that array makes Gson throw, and
     * the callback reports the exception message as an error.
     */
    @SuppressWarnings("unused")
    public class ApiDao {
        private String result = null;
        private String message = null;
        private String num_data = null;
        private List<String> data;

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public String getNum_data() {
            return num_data;
        }

        public List<String> getData() {
            return data;
        }
    }

    /**
     * result must equal "success" exactly and case-sensitively; any other value, including
     * "Success", sends message to onApiResultError. A null body sends the status message instead.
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

    public ListCountryApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    /**
     * Takes no parameters, so every call requests the same URL.
     */
    public void callApi() {

        this.URL = "http://api.sample-portal.example/content/country.if";

        resultListener.onApiPreCall();

        aq.ajaxCancel();

        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());

        }
    }
}
