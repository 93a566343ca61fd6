/*
 * Sends favourite add and remove requests and star ratings for an object on behalf of the stored
 * user and token, and relays the server message to a listener. Each call signals onApiPreCall
 * first, builds a form map, clears earlier requests on aq and starts a new one. All three share
 * one callback that parses the reply into ApiDao and picks ok or error by whether result equals
 * "success".
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class RatingFavoriteApi extends BaseApi {
    private ApiResultListener resultListener;
    private String URL;

    public RatingFavoriteApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        resultListener = resListener;
    }

    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String result, AjaxStatus status) {
            // With no body, the status message from the request is what the listener sees.
            if (result != null) {
                try {
                    ApiDao apiDao = gson.fromJson(result.toString(), ApiDao.class);
                    // A missing result makes this throw; the catch reports it as an error rather
                    // than letting it escape the callback.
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

    public void callApiFav(Context ctx, String object_id) {
        URL = "https://api.service.example/user/favourites.if";

        resultListener.onApiPreCall();

        Map<String, Object> params = new HashMap<String, Object>();
        // "add" here and "delete" in callApiUnFav, on the same endpoint, are the only difference
        // between the two methods.
        params.put("action", "add");
        params.put("object_id", object_id);
        params.put("user_id", Utils.getUserId(ctx));
        params.put("token", Utils.getToken(ctx));

        // Clears outstanding requests on aq before starting this one, since the single callback
        // and listener serve every request.
        aq.ajaxCancel();
        try {
            aq.ajax(URL, params, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    public void callApiUnFav(Context ctx, String object_id) {
        URL = "https://api.service.example/user/favourites.if";

        resultListener.onApiPreCall();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "delete");
        params.put("object_id", object_id);
        params.put("user_id", Utils.getUserId(ctx));
        params.put("token", Utils.getToken(ctx));

        aq.ajaxCancel();
        try {
            aq.ajax(URL, params, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    public void callApiRating(Context ctx, String object_id, int rate) {
        URL = "https://api.service.example/user/rate.if";

        resultListener.onApiPreCall();

        Map<String, Object> params = new HashMap<String, Object>();
        // Concatenating with an empty string turns the int into its decimal text, so rate 4 is
        // sent as "4"; the value goes out as given.
        params.put("point", "" + rate);
        params.put("object_id", object_id);
        params.put("user_id", Utils.getUserId(ctx));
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
