/*
 * Loads the full province list from a fixed URL, with no parameters, and passes it to a listener.
 * callApi notifies onApiPreCall and then calls ajaxCancel on the inherited aq field before
 * sending. The callback parses the body into ApiDao, sends the data list on a "success" result and
 * the message otherwise. A missing body, a parse failure or a listener exception all end in
 * onApiResultError.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.ProvinceDao;

import java.util.List;

public class ListProvinceApi extends BaseApi {

    private String URL;

    private ApiResultListener resultListener;
    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String object, AjaxStatus status) {
            if (object != null) {
                try {
                    ApiDao apiDao = gson.fromJson(object.toString(), ApiDao.class);
                    // A reply without a result key makes getResult return null; equals then
                    // throws, and the catch reports that exception as the error.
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

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<ProvinceDao> provinces);
    }

    public ListProvinceApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    /**
     * The URL carries no user or paging parameters, so every call asks for the same list.
     */
    public void callApi() {
        URL = "http://api.tripguide.example/content/province.if";
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * num_data is parsed but not used; only result, message and data drive the callback.
     */
    public class ApiDao {
        private String result;
        private String message;
        private String num_data;
        private List<ProvinceDao> data;

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public String getNum_data() {
            return num_data;
        }

        public List<ProvinceDao> getData() {
            return data;
        }
    }

}
