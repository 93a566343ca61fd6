/*
 * Posts a user comment on a review, gallery item, news item or magazine. review, gallery and news
 * send the same fields to one endpoint and differ only in the type value. magazine uses its own
 * endpoint and its own field names. All four report through the shared callback, which maps the
 * JSON reply to onApiResultOk or onApiResultError.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class CommentObjectApi extends BaseApi {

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

	public CommentObjectApi(Context ctx, ApiResultListener resListener) {
		super(ctx);
		this.resultListener = resListener;
	}

	/**
	 * jsonText is null when the request failed, and then the status message goes to the listener.
	 * A parse error or a missing result field ends in the catch.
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
	 * type_id names the item being commented on. A call with type_id 12, for example, sends
	 * type=review, type_id=12 and the message, plus the stored user_id and token.
	 */
	public void review(Context ctx, String type_id, String message) {
		this.URL = "https://api.tourguide.example/user/comments.if";

		this.resultListener.onApiPreCall();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "review");
		params.put("type_id", type_id);
		params.put("message", message);
		params.put("user_id", Utils.getUserId(ctx));
		params.put("token", Utils.getToken(ctx));

		// Any pending AQuery request is cancelled before the new one is sent.
		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}

	/**
	 * Same request as review, with type set to gallery.
	 */
	public void gallery(Context ctx, String type_id, String message) {
		this.URL = "https://api.tourguide.example/user/comments.if";

		this.resultListener.onApiPreCall();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "gallery");
		params.put("type_id", type_id);
		params.put("message", message);
		params.put("user_id", Utils.getUserId(ctx));
		params.put("token", Utils.getToken(ctx));

		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}

	/**
	 * Same request as review, with type set to news.
	 */
	public void news(Context ctx, String type_id, String message) {
		this.URL = "https://api.tourguide.example/user/comments.if";

		this.resultListener.onApiPreCall();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "news");
		params.put("type_id", type_id);
		params.put("message", message);
		params.put("user_id", Utils.getUserId(ctx));
		params.put("token", Utils.getToken(ctx));

		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}

	/**
	 * type_id and message are sent as magazine_id and content, and the user id as user. No token
	 * is added.
	 */
	public void magazine(Context ctx, String type_id, String message) {
		this.URL = "http://api.tourguide.example/user/add-magazine-comment.if";

		this.resultListener.onApiPreCall();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("magazine_id", type_id);
		params.put("content", message);
		params.put("user", Utils.getUserId(ctx));

		aq.ajaxCancel();
		try {
			aq.ajax(URL, params, String.class, callback);
		} catch (Exception e) {
			resultListener.onApiResultError(e.getMessage());
		}
	}
}
