/*
 * Signs the user in by one of three paths: name and password, Facebook through SimpleFacebook, or
 * Twitter through TwitterApp. Each path ends in a LoginApi call whose result goes to
 * loginListener. On success the token and user are stored, the user is sent to
 * ChooseRegionActivity or HelpActivity, and this activity finishes. Each path sets isThirdParty
 * before its call, and the flag decides how a failed login is shown. A forgot-password dialog
 * sends an email through ChangeUserInfoApi, whose results go to userListener.
 */
package net.dalrilio.bali;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.widget.LoginButton;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import id.welmevio.ulinapi.apis.ChangeUserInfoApi;
import id.welmevio.ulinapi.apis.LoginApi;
import id.welmevio.ulinapi.daos.UserDao;
import id.welmevio.ulinapi.utils.Utils;

import net.dalrilio.bali.twitter.TwitterApp;
import net.dalrilio.bali.views.MyProgressView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends Activity implements View.OnClickListener {

    public static final int REQ_CODE = 11;
    Context ctx = this;
    SimpleFacebook mSimpleFacebook;
    Permission[] permissions = new Permission[]{
            Permission.USER_PHOTOS, Permission.EMAIL, Permission.PUBLISH_ACTION, Permission.PUBLIC_PROFILE};
    EditText etUsername, etPassword;
    LoginButton fbAuthButton;
    /**
     * Both API listeners start this view in onApiPreCall and stop it in every result callback, so
     * it must be found before either API is built.
     */
    MyProgressView myProgressView;
    LoginApi loginApi;
    ChangeUserInfoApi changeUserInfoApi;
    /**
     * Set by the Twitter path and cleared by the others; when true, a failed server login offers
     * to go to short registration instead of only showing a toast.
     */
    boolean isThirdParty = false;
    private TwitterApp mTwitter;
    /**
     * Runs once Twitter authorization ends; onComplete stores the Twitter id, token and secret in
     * preferences but sends only the token to the server.
     */
    private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
        @Override
        public void onComplete(String value) {
            String accesToken = mTwitter.getAccessToken().getToken();
            String secret = mTwitter.getAccessToken().getTokenSecret();
            String id = "" + mTwitter.getId();
            Utils.saveToPref(LoginActivity.this, "user_tw_id", id);
            Utils.saveToPref(LoginActivity.this, "user_tw_token", accesToken);
            Utils.saveToPref(LoginActivity.this, "user_tw_secret", secret);
            isThirdParty = true;
            loginApi.callApiTwitter(accesToken);
        }

        @Override
        public void onError(String value) {
            // A Twitter error shows only a toast, and no server call is made.
            Toast.makeText(getApplicationContext(), value, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * This one listener serves all three login paths, so its handling must suit each of them.
     */
    LoginApi.ApiResultListener loginListener = new LoginApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndGone();
            // The name and Facebook paths clear this flag, so their failures show a toast.
            if (isThirdParty) {
                // On OK the short registration screen opens while this activity stays open, so
                // back returns here; Cancel only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(errorMessage);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShortRegisterActivity.startThisActivity(ctx);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else
                Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(UserDao userDao) {
            myProgressView.stopAndGone();
            // The token and user are stored before the next screen is started.
            Utils.saveToken(ctx, userDao.getToken());
            Utils.updateLogedUser(ctx, userDao);
            // When help has been opened before, the user goes straight to region choice; otherwise
            // the help screen comes first.
            if (Utils.isHelpOpened(ctx))
                ChooseRegionActivity.startThisActivity(ctx);
            else
                HelpActivity.startThisActivity(ctx);
            // Finishing takes the login screen off the back stack, so back from the next screen
            // does not return here.
            finish();
        }
    };
    /**
     * On a Facebook login, the session's access token is saved under user_fb_token and sent to the
     * server; the other callbacks only log.
     */
    OnLoginListener onLoginListener = new OnLoginListener() {
        @Override
        public void onLogin() {
            Utils.saveToPref(LoginActivity.this, "user_fb_token", mSimpleFacebook.getSession().getAccessToken());
            isThirdParty = false;
            loginApi.callApiFb(mSimpleFacebook.getSession().getAccessToken());
        }

        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
            Log.w("facebook login", String.format("You didn't accept %s permissions", type.name()));
        }

        // Nothing shows progress here; the progress view starts only when LoginApi calls
        // onApiPreCall.
        @Override
        public void onThinking() {

        }

        @Override
        public void onException(Throwable throwable) {
            Log.w("facebook login", String.format("You didn't accept %s permissions", throwable.toString()));
        }

        @Override
        public void onFail(String s) {
            Log.w("facebook login", String.format("You didn't accept %s permissions", s.toString()));
        }

    };
    /**
     * This listener is used only by the forgot-password request, and both outcomes show the
     * server's message as a toast.
     */
    ChangeUserInfoApi.ApiResultListener userListener = new ChangeUserInfoApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndGone();
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(String message) {
            myProgressView.stopAndGone();
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_twitter).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.tvForgot).setOnClickListener(this);
        fbAuthButton = (LoginButton) findViewById(R.id.btn_facebook);
        fbAuthButton.setOnClickListener(this);
        myProgressView = (MyProgressView) findViewById(R.id.progress_view);
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        mTwitter = new TwitterApp(ctx);
        mTwitter.setListener(mTwLoginDialogListener);
        changeUserInfoApi = new ChangeUserInfoApi(ctx, userListener);
        loginApi = new LoginApi(ctx, loginListener);
        etUsername = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Facebook helper is fetched again on each resume, so mSimpleFacebook holds the
        // instance for this activity.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Facebook handles the result first; a session it opens calls onLogin, which runs the
        // server login.
        mSimpleFacebook.onActivityResult(this, requestCode, responseCode, intent);
        super.onActivityResult(requestCode, responseCode, intent);
        // Twitter gets the same result after Facebook, and TwitterApp decides whether the request
        // is its own.
        mTwitter.onActivityResult(this, requestCode, responseCode, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_facebook:
                // The result comes back through onActivityResult and then onLoginListener.onLogin.
                mSimpleFacebook.login(onLoginListener);
                break;
            case R.id.btn_register:
                ShortRegisterActivity.startThisActivity(ctx);
                break;
            case R.id.btn_twitter:
                // The outcome arrives in mTwLoginDialogListener, which makes the server call.
                mTwitter.authorize();
                break;
            case R.id.tvForgot:
                showDialogInputEmail();
                break;
            case R.id.btn_login:
                // The check uses the untrimmed text, so a username of only spaces passes it; the
                // username is trimmed when sent, but the password is sent as typed.
                if (etUsername.getText().toString().equals("") || etPassword.getText().toString().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setMessage("Username or Password still empty");
                    builder.setPositiveButton("OK", null);
                    // Any exception thrown while showing the dialog is caught and ignored, so a
                    // click at a bad moment does not crash the activity.
                    try {
                        builder.create().show();
                    } catch (Exception e) {
                    }
                } else {
                    hideSoftKeyboard();
                    isThirdParty = false;
                    loginApi.callApi(etUsername.getText().toString().trim(), etPassword.getText().toString());
                }
                break;
        }
    }

    private void hideSoftKeyboard() {
        // The keyboard is hidden only when an EditText has focus, and the call is made for both
        // fields' windows.
        if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(etUsername.getWindowToken(), 0);
        }
    }

    /**
     * With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the activities
     * above it are closed; MainActivity's logout relies on this.
     */
    public static void startThisActivity(Context ctx) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    private void showDialogInputEmail() {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.dialog_input_email);
        dialog.setTitle("Forgot Password");
        // btnSubmitRating is the submit button of the email dialog, despite its name.
        Button btnSubmitRating = (Button) dialog.findViewById(R.id.btnSubmitRating);
        Button btnCancelDialog = (Button) dialog.findViewById(R.id.btnCancelDialog);
        final EditText etEmailDialog = (EditText) dialog.findViewById(R.id.etEmailDialog);
        btnSubmitRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userEmail = etEmailDialog.getText().toString();
                // The only check is that the trimmed text is not empty; the untrimmed text is
                // sent, and its form as an email is not checked.
                if (userEmail != null && !userEmail.trim().isEmpty()) {
                    // The dialog closes before the request, so any error comes back only as a
                    // toast from userListener.
                    dialog.dismiss();
                    changeUserInfoApi.forgotPassword(userEmail);
                } else {
                    Toast.makeText(ctx, "Field still empty or incorrect", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
