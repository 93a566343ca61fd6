/*
 * Fetches the tour list for the stored user ID and hands it to a listener. getTour builds the
 * request URL from Utils.getUserId, calls onApiPreCall, calls ajaxCancel on the shared query
 * object and then issues an asynchronous string request. The reply goes to the callback field,
 * which parses the JSON into ApiDao and reports either the tour list or an error message.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.TourDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.List;

public class TourApi extends BaseApi {
    private String URL;
    private ApiResultListener resultListener;

    public TourApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        resultListener = resListener;
    }

    public void getTour(Context ctx) {
        // The URL is rebuilt on every call, so a changed stored user ID is picked up without
        // creating a new instance.
        this.URL = "http://api.tourguide.example/content/tour.if?user_id=" + Utils.getUserId(ctx);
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
                    ApiDao apiDao = gson.fromJson(result.toString(), ApiDao.class);
                    // A missing result field leaves getResult null and equals throws; the catch
                    // below turns that, like malformed JSON, into an error carrying the exception
                    // message.
                    if (apiDao.getResult().equals("success")) {
                        resultListener.onApiResultOk(apiDao.getData());
                    } else {
                        resultListener.onApiResultError(apiDao.getMessage());
                    }
                } catch (Exception e) {
                    resultListener.onApiResultError(e.getMessage());
                }
            } else {
                // A null body means the request failed, so the AjaxStatus message is passed on
                // instead.
                resultListener.onApiResultError(status.getMessage());
            }
        }
    };

    public class ApiDao {
        private List<TourDao> data;
        private String result;
        private String message;

        public List<TourDao> getData() {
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
        void onApiResultOk(List<TourDao> tours);
    }
}
