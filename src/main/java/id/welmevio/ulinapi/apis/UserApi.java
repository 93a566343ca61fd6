/*
 * Parses a plain result and message JSON reply into ApiDao and passes the message to a listener,
 * as ok when result equals success and as an error otherwise. The callback field is the only
 * response handler here, and it relies on gson and on the listener set through the constructor.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

public class UserApi extends BaseApi {
    private String URL;
    private ApiResultListener resultListener;

    public UserApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        resultListener = resListener;
    }

    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String result, AjaxStatus status) {
            // A null body means the request itself failed, so the AjaxStatus message is reported;
            // a missing result field makes equals throw and ends up in the catch.
            if (result != null) {
                try {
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
