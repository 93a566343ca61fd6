/*
 * Shows a splash screen while fetching a payment status and, for a logged-in user, refreshing the
 * stored user data. The payment listener drives navigation by calling moveAct. moveAct starts a
 * thread that waits about three seconds and then opens one of three screens: region choice for a
 * logged-in user, login otherwise, or the payment check screen when the status is "0". The
 * user-info call only updates stored user data. Back interrupts the waiting thread, so no next
 * screen opens.
 */
package net.dalrilio.bali;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import id.welmevio.ulinapi.apis.PaymentApi;
import id.welmevio.ulinapi.apis.UserInfoApi;
import id.welmevio.ulinapi.daos.PaymentDao;
import id.welmevio.ulinapi.daos.UserDao;
import id.welmevio.ulinapi.utils.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends Activity {
    Context     ctx         = this;
    Thread      splashTread;
    /**
     * Delay in milliseconds, counted in steps of 100, so 3000 means 30 sleeps before navigating.
     */
    protected int _splashTime = 3000;
    UserInfoApi userInfoApi;
    PaymentApi  paymentApi;
    /**
     * Starts true and is cleared only by a status of "0"; that clears the way to the payment check
     * screen instead of the normal flow.
     */
    boolean isCompletePayment = true;

    private PaymentDao paymentDao;

    UserInfoApi.ApiResultListener userInfoApiListener = new UserInfoApi.ApiResultListener() {

        @Override
        public void onApiResultError(String errorMessage) {
            Toast.makeText(ctx,errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onApiPreCall() {

        }

        @Override
        public void onApiResultOk(UserDao data) {
            //Store user data
            Utils.updateLogedUser(ctx,data);
        }
    };

    PaymentApi.ApiResultListener paymentApiListener = new PaymentApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            Toast.makeText(ctx,errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onApiPreCall() {

        }

        @Override
        public void onApiResultOk(PaymentDao data) {
            // A null result leaves isCompletePayment true and paymentDao null, so the normal flow
            // runs; otherwise the record is kept for the payment check screen.
            if (data == null) {
                moveAct();
            } else {
                paymentDao = data;
                if (data.getStatus().equals("0")) {
                    isCompletePayment = false;
                }
                moveAct();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Run initialisation tasks
        if (Utils.isLoggedIn(ctx)) {
            userInfoApi = new UserInfoApi(ctx,userInfoApiListener);
            // Only a logged-in user has an id to refresh; the answer is stored through
            // Utils.updateLogedUser.
            userInfoApi.callApi(Utils.getLoggedUser(ctx).getUser_id());
        }

        // This call runs whether or not anyone is logged in, because its listener is the one that
        // calls moveAct.
        paymentApi = new PaymentApi(ctx,paymentApiListener);
        paymentApi.callApi();


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that the default font set in the application class applies to
        // this screen.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    private void moveAct() {
        // Left with back before the answer came, so no next screen opens.
        if (isFinishing()) {
            return;
        }
        // Start timer and launch main activity
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // An interrupt from onBackPressed makes sleep throw, and the catch then skips
                    // both the navigation and finish.
                    while (waited < _splashTime) {
                        sleep(100);
                        waited += 100;
                    }
                    if (isCompletePayment) {
                        if (Utils.isLoggedIn(ctx)) {
                            ChooseRegionActivity.startThisActivity(ctx);
                        } else { LoginActivity.startThisActivity(ctx);}
                    } else {
                        CheckingPaymentActivity.startThisActivity(ctx,paymentDao);
                    }
                    // Closes the splash so that Back from the next screen does not return here.
                    finish();
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        };
        splashTread.start();

    }

    @Override
    public void onBackPressed() {
        // The thread exists only after the payment answer has arrived; before that there is
        // nothing to stop.
        if (splashTread != null) {
            splashTread.interrupt();
        }
        super.onBackPressed();
    }
}
