/*
 * Fetches a payment record from a fixed endpoint and hands it to a listener. callApi signals the
 * listener, clears earlier requests on aq, then starts the request. The shared callback parses the
 * JSON reply into PaymentDao and routes it to onApiResultOk or onApiResultError.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.welmevio.ulinapi.daos.PaymentDao;

public class PaymentApi extends BaseApi {
    private ApiResultListener resultListener;

    public PaymentApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        resultListener = resListener;
    }

    private AjaxCallback<String> callback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String result, AjaxStatus status) {
            // A null result means no body came back, so the request status message is reported
            // instead of parsing.
            if (result != null) {
                try {
                    PaymentDao apiDao = gson.fromJson(result, PaymentDao.class);
                    // any status other than "0" is reported as an ok result without payment data
                    if (apiDao.getStatus().equals("0")) {
                        resultListener.onApiResultOk(apiDao);
                    } else {
                        resultListener.onApiResultOk(null);
                    }
                } catch (Exception e) {
                    // Catches malformed JSON and a missing status field alike, since a null
                    // getStatus() makes equals throw here.
                    resultListener.onApiResultError(e.getMessage());
                }
            } else {
                resultListener.onApiResultError(status.getMessage());
            }
        }
    };

    public void callApi() {
        String URL = "http://payments.example/pahlawan/json.php?app_package=net.dalrilio.bali";
        resultListener.onApiPreCall();
        aq.ajaxCancel();
        try {
            aq.ajax(URL, String.class, callback);
        } catch (Exception e) {
            resultListener.onApiResultError(e.getMessage());
        }
    }

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(PaymentDao payment);
    }
}
