/*
 * Fetches content categories as CategoryDao objects, either all of them or those under one
 * category_id. Each call sets URL, notifies the listener, cancels pending AQuery requests and
 * sends the request. The shared callback parses the reply and passes on its data list on success,
 * or its message otherwise.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.CategoryDao;

import java.util.List;

public class ListCategoryApi extends BaseApi {

	private ApiResultListener resultListener;
	private String URL;

	public class ApiDao {
		private String result;
		private String message;
		private String num_data;
		private List<CategoryDao> data;

		public String getResult() {
			return result;
		}

		public String getMessage() {
			return message;
		}

		public String getNum_data() {
			return num_data;
		}

		public List<CategoryDao> getData() {
			return data;
		}
	}

	public interface ApiResultListener extends BaseApiResultListener {
		public void onApiResultOk(List<CategoryDao> data);
	}

	public ListCategoryApi(Context ctx, ApiResultListener resListener) {
		super(ctx);
		this.resultListener = resListener;

	}

	/**
	 * A null body means the request failed, so AQuery's status message is used. Parse failures and
	 * a missing result field land in the catch.
	 */
	private AjaxCallback<String> callback = new AjaxCallback<String>() {
		@Override
		public void callback(String url, String jsonText,
				AjaxStatus status) {
			if (jsonText != null) {
				try {
					ApiDao apiDao = gson.fromJson(jsonText.toString(), ApiDao.class);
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

	public void callApi() {
		this.URL = "http://api.tourguide.example/content/categories.if";

		this.resultListener.onApiPreCall();

		aq.ajaxCancel();
		try {
			aq.ajax(URL, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}

	/**
	 * The URL is built from two pieces plus the id. Id 3, for example, gives
	 * .../content/categories.if?category_id=3, with the id inserted as given.
	 */
	public void callApiByCategoryId(String category_id) {
		this.URL = "http://api.tourguide.example/"
				+ "content/categories.if?category_id="
				+ category_id;

		this.resultListener.onApiPreCall();

		aq.ajaxCancel();
		try {
			aq.ajax(URL, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}
}
