/*
 * Fetches pages of place objects from the tripguide content service and hands them to a listener
 * supplied to the constructor. Each public call method builds a GET URL into the URL field, calls
 * onApiPreCall, calls ajaxCancel on the inherited aq field, and then issues the request with the
 * one shared callback. That callback parses the body with fromJson into the inner ApiDao. It then
 * routes either the parsed object list to onApiResultOk or a message to onApiResultError. Because
 * every path uses resultListener, the constructor's listener must not be null.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;
import android.net.Uri;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.ObjectDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.List;

public class ListObjectPageApi extends BaseApi {

    /**
     * Holds the most recently built request URL; each call method overwrites it, so it only
     * reflects the last request issued.
     */
    private String URL;

    /**
     * Set once in the constructor and used for the pre-call, success and error notifications of
     * every request.
     */
    private ApiResultListener resultListener;
    /**
     * One callback instance serves all call methods, so the response from every endpoint in this
     * class is read with the same ApiDao shape.
     */
    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String object, AjaxStatus status) {
            // When no body arrived, there is nothing to parse, so the error text comes from the
            // AjaxStatus message instead.
            if (object != null) {
                try {
                    ApiDao apiDao = gson.fromJson(object.toString(), ApiDao.class);
                    // Only the exact string "success" counts; any other value sends the server's
                    // message to the error path. If the JSON has no result key, getResult returns
                    // null, equals throws, and the catch below reports that exception. On success
                    // the data list is passed on as parsed and is null when the JSON has no data
                    // key.
                    if (apiDao.getResult().equals("success")) {
                        resultListener.onApiResultOk(apiDao.getData());
                    } else {
                        resultListener.onApiResultError(apiDao.getMessage());
                    }
                } catch (Exception e) {
                    // Catches JSON parse failures and anything thrown by the listener's own
                    // onApiResultOk, and reports both through onApiResultError.
                    resultListener.onApiResultError(e.getMessage());
                }
            } else {
                resultListener.onApiResultError(status.getMessage());
            }
        }
    };

    /**
     * Adds the typed success callback; onApiPreCall and onApiResultError, which every method here
     * also calls, come from BaseApiResultListener.
     */
    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(List<ObjectDao> objects);
    }

    public ListObjectPageApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.resultListener = resListener;
    }

    /**
     * Lists objects in one category near a location, also filtered by the stored province code and
     * user id. Values are joined without encoding, so they must already be URL-safe: category_id
     * "3", limit 10 and page 2 give "...?category_id=3&longitude=...&limit=10&page=2&user_id=...".
     */
    public void callApiCategory(Context ctx, String category_id, String longitude, String latitude, int limit, int page) {
        URL = "http://api.tripguide.example/content/objects.if?category_id=" + category_id
                + "&longitude=" + longitude + "&latitude=" + latitude
                + "&province_id=" + Utils.getProvince(ctx).getCd_province()
                + "&user_id=" + Utils.getUserId(ctx)
                + "&limit=" + limit + "&page=" + page + "&user_id="
                + Utils.getUserId(ctx);
        // The listener hears onApiPreCall before the request goes out, even when the request then
        // throws and onApiResultError follows at once.
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        // Exceptions thrown while issuing the request are reported to the listener rather than
        // propagated; a normal result arrives later through callback.
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Same as callApiCategory, narrowed further by mainmenu_id.
     */
    public void callApiMenu(Context ctx, String category_id, String longitude, String latitude, int limit, int page, String menu_id) {
        URL = "http://api.tripguide.example/content/objects.if?category_id=" + category_id
                + "&longitude=" + longitude + "&latitude=" + latitude
                + "&user_id=" + Utils.getUserId(ctx)
                + "&province_id=" + Utils.getProvince(ctx).getCd_province()
                + "&mainmenu_id=" + menu_id
                + "&limit=" + limit + "&page=" + page + "&user_id="
                + Utils.getUserId(ctx);
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Same query as callApiMenu, plus submenu_id.
     */
    public void callApiSubMenu(Context ctx, String category_id, String longitude, String latitude, int limit, int page, String menu_id, String submenu_id) {
        URL = "http://api.tripguide.example/content/objects.if?category_id=" + category_id
                + "&longitude=" + longitude + "&latitude=" + latitude
                + "&province_id=" + Utils.getProvince(ctx).getCd_province()
                + "&user_id=" + Utils.getUserId(ctx)
                + "&mainmenu_id=" + menu_id + "&submenu_id=" + submenu_id
                + "&limit=" + limit + "&page=" + page + "&user_id="
                + Utils.getUserId(ctx);
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Deepest level of the category, menu, submenu and subsubmenu filters; all four ids are sent
     * together.
     */
    public void callApiSubSubMenu(Context ctx, String category_id, String longitude, String latitude, int limit, int page, String menu_id, String submenu_id, String subsubmenu_id) {
        URL = "http://api.tripguide.example/content/objects.if?category_id=" + category_id
                + "&longitude=" + longitude + "&latitude=" + latitude
                + "&province_id=" + Utils.getProvince(ctx).getCd_province()
                + "&user_id=" + Utils.getUserId(ctx)
                + "&mainmenu_id=" + menu_id + "&submenu_id=" + submenu_id
                + "&subsubmenu_id=" + subsubmenu_id
                + "&limit=" + limit + "&page=" + page + "&user_id="
                + Utils.getUserId(ctx);
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Looks up one object by object_id within a category and menu path. The location is fixed at
     * 1,1 and page=1&limit=1 asks for a one-item first page, but the result still arrives as a
     * list.
     */
    public void callApiById(Context ctx, String category_id, String mainmenu_id, String submenu_id, String object_id) {
        URL = "http://api.tripguide.example/content/objects.if?longitude=1&latitude=1&province_id=" + Utils.getProvince(ctx).getCd_province()
                + "&category_id=" + category_id
                + "&mainmenu_id=" + mainmenu_id
                + "&submenu_id=" + submenu_id
                + "&page=1&limit=1&object_id=" + object_id
                + "&user_id=" + Utils.getUserId(ctx);
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Looks up one object by object_id alone, with the same fixed location and one-item page as
     * the overload above.
     */
    public void callApiById(Context ctx, String object_id) {
        URL = "http://api.tripguide.example/content/objects.if?longitude=1&latitude=1&province_id=" + Utils.getProvince(ctx).getCd_province() + "&page=1&limit=1&object_id=" + object_id + "&user_id=" + Utils.getUserId(ctx);
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Uses the favourites endpoint with only user and province, so no paging or location is sent.
     */
    public void callApiFavorite(Context ctx) {
        URL = "http://api.tripguide.example/content/favourites.if?user_id=" + Utils.getUserId(ctx) + "&province_id="
                + Utils.getProvince(ctx).getCd_province();
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Paged random objects for the stored province and user.
     */
    public void callApiRandom(Context ctx, int limit, int page) {
        URL = "http://api.tripguide.example/content/random-objects.if?limit=" + limit + "&page=" + page +
                "&province_id=" + Utils.getProvince(ctx).getCd_province() + "&user_id=" + Utils.getUserId(ctx);
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * The signature takes latitude before longitude, while the URL puts longitude first; callers
     * must pass them in the signature's order.
     */
    public void callApiNearMe(Context ctx, String latitude, String longitude, int limit, int page) {
        URL = "http://api.tripguide.example/content/near-objects.if?longitude=" + longitude
                + "&latitude=" + latitude + "&user_id=" + Utils.getUserId(ctx)
                + "&province_id=" + Utils.getProvince(ctx).getCd_province() + "&limit="
                + limit + "&page=" + page;
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Only keyword goes through Uri.encode, so "beach park" is sent as "beach%20park". The
     * longitude and latitude arguments are not placed in the URL, which uses fixed values of 1.
     */
    public void callApiSearch(Context ctx, String category_id, String mainmenu_id, String submenu_id, String subsubmenu_id, String keyword, String longitude, String latitude, int limit, int page) {
        URL = "http://api.tripguide.example/content/search-objects.if?keyword=" + Uri.encode(keyword) + "&latitude=1&longitude=1"
                + "&limit=" + limit + "&page=" + page + "&province_id=" + Utils.getProvince(ctx).getCd_province();

        // The filter ids are appended as given; a null id becomes the literal text "null" in the
        // query.
        URL += "&category_id=" + category_id + "&mainmenu_id=" + mainmenu_id
                + "&submenu_id=" + submenu_id + "&subsubmenu_id=" + subsubmenu_id;

        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    /**
     * Mirrors the response JSON: fromJson fills result, message, num_data and data by key name.
     * The callback reads only result, message and data.
     */
    public class ApiDao {
        private String result;
        private String message;
        private String num_data;
        private List<ObjectDao> data;

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public String getNum_data() {
            return num_data;
        }

        public List<ObjectDao> getData() {
            return data;
        }
    }

}
