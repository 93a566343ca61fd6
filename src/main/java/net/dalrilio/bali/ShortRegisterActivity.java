package net.dalrilio.bali;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import id.welmevio.ulinapi.apis.RegisterApi;
import id.welmevio.ulinapi.daos.UserDao;
import id.welmevio.ulinapi.utils.Utils;

import net.dalrilio.bali.views.MyProgressView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Short registration form: user name, e-mail and password, sent through RegisterApi. Opened from
 * LoginActivity, by the register button or after a Twitter sign-in the server did not know. A
 * successful registration logs the user in and goes on as a login does.
 */
public class ShortRegisterActivity extends Activity implements View.OnClickListener {

    Context ctx = this;
    EditText etUserName, etEmail, etPassword;
    MyProgressView myProgressView;
    RegisterApi registerApi;

    RegisterApi.ApiResultListener registerListener = new RegisterApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndGone();
            // The server's refusal (e.g. a name or e-mail already taken) is shown as it is.
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(UserDao userDao) {
            myProgressView.stopAndGone();
            // Same order as a login: the token first, then the user record, then the next screen.
            Utils.saveToken(ctx, userDao.getToken());
            Utils.updateLogedUser(ctx, userDao);
            if (Utils.isHelpOpened(ctx))
                ChooseRegionActivity.startThisActivity(ctx);
            else
                HelpActivity.startThisActivity(ctx);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_register);

        findViewById(R.id.btn_register).setOnClickListener(this);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        myProgressView = (MyProgressView) findViewById(R.id.progress_view);

        registerApi = new RegisterApi(ctx, registerListener);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                if (isValid()) {
                    hideSoftKeyboard();
                    // As in LoginActivity, the user name and e-mail are trimmed and the password is
                    // sent exactly as typed.
                    registerApi.callApi(etUserName.getText().toString().trim(),
                            etEmail.getText().toString().trim(), etPassword.getText().toString());
                }
                break;
        }
    }

    /**
     * Checks every field, so all empty ones are marked together; focus ends on the last one.
     */
    private boolean isValid() {
        boolean isValid = true;

        if (TextUtils.isEmpty(etUserName.getText().toString().trim())) {
            etUserName.requestFocus();
            etUserName.setError(getString(R.string.error_empty_string));
            isValid = false;
        }

        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            etEmail.requestFocus();
            etEmail.setError(getString(R.string.error_empty_string));
            isValid = false;
        }

        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            etPassword.requestFocus();
            etPassword.setError(getString(R.string.error_empty_string));
            isValid = false;
        }

        return isValid;
    }

    private void hideSoftKeyboard() {
        if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void startThisActivity(Context ctx) {
        Intent intent = new Intent(ctx, ShortRegisterActivity.class);
        ctx.startActivity(intent);
    }
}
