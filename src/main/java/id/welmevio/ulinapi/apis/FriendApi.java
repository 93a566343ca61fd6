/*
 * Manages friendships on the server: delete, add, accept and block. Delete and add send both user
 * ids and the stored token, while accept and block send only a friendship_id. Every call goes
 * through AQuery with the shared callback, which reads the JSON reply and calls onApiResultOk or
 * onApiResultError.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class FriendApi extends BaseApi {

	private ApiResultListener resultListener;
	private String URL;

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
		public void onApiResultOk(String msg);
	}

	public FriendApi(Context ctx, ApiResultListener resListener) {
		super(ctx);
		this.resultListener = resListener;
	}

	/**
	 * A null body means the request failed, so AQuery's status message is reported. A reply
	 * without a result field makes equals throw, and the catch reports that.
	 */
	private AjaxCallback<String> callback = new AjaxCallback<String>() {
		@Override
		public void callback(String url, String jsonText,
							 AjaxStatus status) {
			if (jsonText != null) {
				try {
					ApiDao apiDao = gson.fromJson(jsonText.toString(), ApiDao.class);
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

	/**
	 * user is the stored id of the current user and to_user is the other side. onApiPreCall runs
	 * after the map is built but before the request is sent.
	 */
	public void callApiDelete(Context ctx, String to_user) {
		this.URL = "https://api.tourguide.example/user/delete-friend.if";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user", Utils.getUserId(ctx));
		params.put("to_user", to_user);
		params.put("token", Utils.getToken(ctx));

		this.resultListener.onApiPreCall();

		// Cancels pending AQuery requests so that an older one does not also reach the shared
		// callback.
		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}

	public void callApiAdd(Context ctx, String to_user) {
		this.URL = "https://api.tourguide.example/user/add-friend.if";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user", Utils.getUserId(ctx));
		params.put("to_user", to_user);
		params.put("token", Utils.getToken(ctx));

		this.resultListener.onApiPreCall();

		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}

	/**
	 * Sends only the given friendship_id, with no user id or token.
	 */
	public void callApiAccept(String friendship_id) {
		this.URL = "http://api.tourguide.example/user/accept-friendrequest.if";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("friendship_id", friendship_id);

		this.resultListener.onApiPreCall();

		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}

	/**
	 * Same form as callApiAccept; only the endpoint differs.
	 */
	public void callApiBlock(String friendship_id) {
		this.URL = "http://api.tourguide.example/user/block-friend.if";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("friendship_id", friendship_id);

		this.resultListener.onApiPreCall();

		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}
}
