/*
 * Sends account changes to the server: profile info, forgotten password, activation email, email
 * change and password change. Each method sets URL, tells the listener a call is starting, builds
 * a parameter map and hands it to AQuery with the single shared callback. That callback parses the
 * JSON reply into ApiDao and calls either onApiResultOk or onApiResultError. Every method first
 * cancels pending AQuery requests, so a call can be dropped by the next one before its reply
 * arrives.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ChangeUserInfoApi extends BaseApi {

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

	public ChangeUserInfoApi(Context ctx, ApiResultListener resListener) {
		super(ctx);
		this.resultListener = resListener;
	}

	/**
	 * A null body means the request failed, so AQuery's status message is reported. A reply with
	 * no result field makes getResult return null and the equals call throw; the catch turns that
	 * into an error carrying the exception message.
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
	 * user_id and token are read through Utils with the given ctx rather than passed in.
	 * onApiPreCall fires before the map is built.
	 */
	public void changeUserInfo(Context ctx, String first_name, String last_name, String gender, String birth_date, String birth_month, String birth_year, String phone, String city, String country) {
		this.URL = "https://api.tourguide.example/user/change-info.if";

		this.resultListener.onApiPreCall();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("first_name", first_name);
		params.put("last_name", " ");
		params.put("gender", gender);
		params.put("birth_date", birth_date);
		params.put("birth_month", birth_month);
		params.put("birth_year", birth_year);
		params.put("phone", phone);
		params.put("city", city);
		params.put("country", country);
		params.put("user_id", Utils.getUserId(ctx));
		params.put("token", Utils.getToken(ctx));

		// Cancelling first stops an earlier request from also reaching the shared callback after
		// this one starts.
		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}

	/**
	 * Needs only the login name. No user_id or token is sent, unlike changeUserInfo and
	 * changePassword.
	 */
	public void forgotPassword(String user_login) {
		this.URL = "http://api.tourguide.example/user/forgot-password.if";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_login", user_login);

		this.resultListener.onApiPreCall();

		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}

	public void resendEmailActivation(String user_login) {
		this.URL = "http://api.tourguide.example/user/email-activation.if";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_login", user_login);

		this.resultListener.onApiPreCall();

		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}

	public void changeEmail(String user_login) {
		this.URL = "http://api.tourguide.example/user/change-email.if";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_login", user_login);

		this.resultListener.onApiPreCall();

		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}

	/**
	 * Both passwords are sent as plain parameters next to the stored user_id and token, and the
	 * server's reply decides success.
	 */
	public void changePassword(Context ctx, String current_password, String new_password) {
		this.URL = "https://api.tourguide.example/user/change-password.if";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("current_password", current_password);
		params.put("new_password", new_password);
		params.put("user_id", Utils.getUserId(ctx));
		params.put("token", Utils.getToken(ctx));

		this.resultListener.onApiPreCall();

		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}
}
