/*
 * Loads the main menu entries for one category and hands the parsed MenuDao list to a listener.
 * callApi builds the URL with the encoded category id, signals onApiPreCall, issues the cancel
 * call and starts the request. The shared callback parses the body with Gson and reports the list
 * or an error message.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;
import android.net.Uri;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.MenuDao;

import java.util.List;

public class ListMenuApi extends BaseApi {

    private String URL;

    private ApiResultListener resultListener;

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<MenuDao> value);
    }

    /**
     * The menu list sits under the JSON key main, not data, so the field is named main to match;
     * renaming it would leave it null on every response.
     */
    @SuppressWarnings("unused")
    public class ApiDao {
        private String result = null;
        private String message = null;
        private String num_data = null;
        private List<MenuDao> main;

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public String getNum_data() {
            return num_data;
        }

        public List<MenuDao> getMain() {
            return main;
        }
    }

    /**
     * On result "success" the list from main goes to onApiResultOk. Otherwise onApiResultError
     * gets the message, an exception message, or the status message for a missing body.
     */
    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String object, AjaxStatus status) {

            if (object != null) {
                try {
                    ApiDao apiDao = gson.fromJson(object.toString(), ApiDao.class);
                    if (apiDao.getResult().equals("success")) {
                        resultListener.onApiResultOk(apiDao.getMain());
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

    public ListMenuApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    /**
     * category_id is escaped with Uri.encode, so "a b" is sent as "a%20b".
     */
    public void callApi(String category_id) {

        this.URL = "http://api.sample-portal.example/content/mainmenu.if?category_id="+ Uri.encode(category_id);

        resultListener.onApiPreCall();

        aq.ajaxCancel();

        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());

        }
    }
}
