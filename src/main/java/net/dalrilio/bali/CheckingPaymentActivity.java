/*
 * Shows a payment status message. The message comes from a PaymentDao passed in the launching
 * intent under ARG_DATA, and startThisActivity is the method that attaches it. The context is
 * wrapped by Calligraphy, like in BaseActivity.
 */
package net.dalrilio.bali;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import id.welmevio.ulinapi.daos.PaymentDao;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CheckingPaymentActivity extends Activity {
    private static final String ARG_DATA = "CheckingPaymentActivity.ArgData";

    Context ctx = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checking_payment);
        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        // Requires the ARG_DATA extra. Without it paymentDao is null and getMessage throws.
        PaymentDao paymentDao = (PaymentDao) getIntent().getSerializableExtra(ARG_DATA);
        txtMessage.setText(paymentDao.getMessage());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    public static void startThisActivity(Context ctx, PaymentDao paymentDao) {
        Intent intent = new Intent(ctx, CheckingPaymentActivity.class);
        // If this activity is already in the task, the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ARG_DATA, paymentDao);
        ctx.startActivity(intent);
    }
}
