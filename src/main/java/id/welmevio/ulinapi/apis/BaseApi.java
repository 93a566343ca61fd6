/*
 * Shared base for the API classes: it holds the Context, one Gson parser, one AQuery client and
 * the last error message.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.AQuery;
import com.google.gson.Gson;

public class BaseApi {

	protected Context context;
	protected String errorMessage;

	protected AQuery aq;
	protected Gson gson;

	public BaseApi(Context ctx) {
		this.context = ctx;
		this.gson = new Gson();
		this.aq = new AQuery(context);
	}

	public void cancelAPI() {
		aq.ajaxCancel();
	}

}
