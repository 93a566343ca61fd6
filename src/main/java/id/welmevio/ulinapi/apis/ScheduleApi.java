/*
 * Loads a limited list of scheduled objects and hands the parsed list to a listener. getSchedule
 * puts the limit in the query string and issues a request with no form fields. The callback parses
 * the reply into ApiDao and passes on its data list when result is "success", and the message
 * otherwise.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.ObjectDao;

import java.util.List;

public class ScheduleApi extends BaseApi {
    private ApiResultListener resultListener;
    private String URL;

    public ScheduleApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        resultListener = resListener;
    }

    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String result, AjaxStatus status) {
            if (result != null) {
                try {
                    ApiDao apiDao = gson.fromJson(result.toString(), ApiDao.class);
                    if (apiDao.getResult().equals("success")) {
                        // data is null when the reply has no data key, since Gson leaves absent
                        // fields unset, so listeners may get null as well as an empty list.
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

    public void getSchedule(int limit) {
        // The limit is appended as decimal text, so limit 20 gives ...schedule.if?limit=20; zero
        // or negative values go out unchanged.
        URL = "http://api.service.example/content/schedule.if?limit=" + limit;

        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    public class ApiDao {
        private List<ObjectDao> data;
        private String result;
        private String message;

        public List<ObjectDao> getData() {
            return data;
        }

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<ObjectDao> objects);
    }
}
