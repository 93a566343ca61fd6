/*
 * Fetches weather entries for a latitude and longitude and gives the list to a listener.
 * getWeather builds the query from the two strings, calls onApiPreCall and issues the request. The
 * callback parses the reply into ApiDao, whose list, count and message fields mirror the JSON, and
 * decides success by the message alone.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.WeatherDao;

import java.util.List;

public class WeatherApi extends BaseApi {
    private String URL;
    private ApiResultListener resultListener;

    public WeatherApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        resultListener = resListener;
    }

    public void getWeather(String lat, String lng) {
        // Both coordinates are inserted as given, so lat "-6.2" and lng "106.8" produce
        // latitude=-6.2&longitude=106.8 in the query.
        this.URL = "http://api.tourguide.example/content/weather.if?latitude=" + lat + "&longitude=" + lng;
        this.resultListener.onApiPreCall();
        this.aq.ajaxCancel();
        try {
            this.aq.ajax(this.URL, String.class, this.callback);
        } catch (Exception e) {
            this.resultListener.onApiResultError(e.getMessage());
        }
    }

    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String result, AjaxStatus status) {
            if (result != null) {
                try {
                    // If the reply has no message field, getMessage returns null and the equals
                    // call throws, so the catch reports an error even when a list came back.
                    ApiDao apiDao = gson.fromJson(result.toString(), ApiDao.class);
                    // The weather response has no "result" field; only "bad request" marks a failure
                    if (!apiDao.getMessage().equals("bad request")) {
                        resultListener.onApiResultOk(apiDao.getList());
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

    public class ApiDao {
        private List<WeatherDao> list;
        private String count;
        private String message;

        public List<WeatherDao> getList() {
            return list;
        }

        public String getCount() {
            return count;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<WeatherDao> weathers);
    }
}
