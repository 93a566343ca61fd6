/*
 * Files a report about an object, with a type and description, for the stored user and token, and
 * relays the server message to a listener. callApi signals the listener, builds the form map,
 * clears earlier requests on aq and starts the request. The shared callback parses the reply into
 * ApiDao and reports ok only when result is "success".
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ReportPOIApi extends BaseApi {
    private ApiResultListener resultListener;

    public ReportPOIApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        resultListener = resListener;
    }

    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String result, AjaxStatus status) {
            if (result != null) {
                try {
                    // A reply that is not JSON makes fromJson throw, and one without result makes
                    // getResult() null; both end in the catch below with the exception message.
                    ApiDao apiDao = gson.fromJson(result.toString(), ApiDao.class);
                    if (apiDao.getResult().equals("success")) {
                        resultListener.onApiResultOk(apiDao.getMessage());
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

    public void callApi(Context ctx, String object_id, String description, String type) {
        // Held in a local, so the class keeps no per-request field apart from the callback and
        // listener.
        String URL = "https://api.service.example/user/share-report.if";

        resultListener.onApiPreCall();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("user_id", Utils.getUserId(ctx));
        params.put("object_id", object_id);
        params.put("description", description);
        params.put("token", Utils.getToken(ctx));

        aq.ajaxCancel();
        try {
            aq.ajax(URL, params, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    public class ApiDao {
        private String result;
        private String message;

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(String message);
    }
}
