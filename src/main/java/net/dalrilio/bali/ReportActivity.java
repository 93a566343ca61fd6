/*
 * Lets the user report an error about an object, choosing one of three categories and typing a
 * required description. The object arrives as a serializable extra written by startThisActivity
 * and read back in onCreate. onClick keeps the radio buttons mutually exclusive by hand and sends
 * Submit to sendReport. sendReport posts the object id, the text and a category code through
 * ReportPOIApi, whose listener shows a progress dialog during the call and a toast with the reply.
 */
package net.dalrilio.bali;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;

import id.welmevio.ulinapi.apis.ReportPOIApi;
import id.welmevio.ulinapi.daos.ObjectDao;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private Context ctx = this;

    RadioButton rdoLocation,rdoAddress,rdoPhone;
    EditText inpMore;
    ObjectDao objectDao;

    /**
     * Shared key: startThisActivity writes the ObjectDao under it and onCreate reads it back, so
     * both sides must use this same constant.
     */
    private static final String EXTRA_ID = "extra_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_report);
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);


        rdoLocation = (RadioButton) findViewById(R.id.rdoLocation);
        rdoAddress = (RadioButton) findViewById(R.id.rdoAddress);
        rdoPhone = (RadioButton) findViewById(R.id.rdoPhoneNumber);

        inpMore = (EditText) findViewById(R.id.inpMore);

        findViewById(R.id.btnSubmit).setOnClickListener(this);

        // sendReport later reads the object id from this, so the launching intent has to carry the
        // extra, as startThisActivity does.
        objectDao = (ObjectDao) getIntent().getSerializableExtra(EXTRA_ID);

        rdoLocation.setOnClickListener(this);
        rdoAddress.setOnClickListener(this);
        rdoPhone.setOnClickListener(this);

        setTitle("REPORT ERROR");

        // The screen opens with no category chosen; submitting without picking one falls through
        // to code "3" in sendReport.
        clearRadioButton();

    }

    private void clearRadioButton() {
        rdoLocation.setChecked(false);
        rdoAddress.setChecked(false);
        rdoPhone.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // Each radio tap unchecks all three buttons before checking itself, so at most one stays
        // checked.
        switch (v.getId()){
            case R.id.btnSubmit :
                sendReport();
                break;
            case R.id.rdoLocation:
                clearRadioButton();
                rdoLocation.setChecked(true);
                break;
            case R.id.rdoAddress:
                clearRadioButton();
                rdoAddress.setChecked(true);
                break;
            case R.id.rdoPhoneNumber:
                clearRadioButton();
                rdoPhone.setChecked(true);
                break;
        }
    }

    public static void startThisActivity(Context ctx, ObjectDao objectDao) {
        Intent intent = new Intent(ctx,ReportActivity.class);
        intent.putExtra(EXTRA_ID,objectDao);
        ctx.startActivity(intent);
    }

    private void sendReport() {
        // An empty description sends nothing: focus moves to the field and it shows the error text
        // instead.
        if (TextUtils.isEmpty(inpMore.getText())) {
            inpMore.requestFocus();
            inpMore.setError(getString(R.string.error_empty_string));
        } else {
            ReportPOIApi reportPOIApi = new ReportPOIApi(ctx, new ReportPOIApi.ApiResultListener() {

                // Set in onApiPreCall and cancelled in both result callbacks, so the dialog lasts
                // for exactly one call.
                ProgressDialog progressDialog;

                @Override
                public void onApiResultOk(String message) {
                    progressDialog.cancel();
                    Toast.makeText(ctx,message,Toast.LENGTH_LONG).show();
                }

                @Override
                public void onApiPreCall() {
                    progressDialog = ProgressDialog.show(ctx,null,"Loading...");
                }

                @Override
                public void onApiResultError(String errorMessage) {
                    progressDialog.cancel();
                    Toast.makeText(ctx,errorMessage,Toast.LENGTH_LONG).show();
                }
            });

            String description = String.valueOf(inpMore.getText());
            String object_id = objectDao.getObject_id();
            String type ;
            // Location gives "1", address "2", and phone or no choice gives "3"; for example,
            // tapping rdoAddress and then Submit sends "2".
            if (rdoLocation.isChecked()) {
                type = "1";
            } else if (rdoAddress.isChecked()) {
                type = "2";
            } else {
                type = "3";
            }
            reportPOIApi.callApi(ctx,object_id,description,type);
        }
    }

}
