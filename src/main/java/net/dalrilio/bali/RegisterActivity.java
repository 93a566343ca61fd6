/*
 * Builds a registration form. onCreate binds the text fields, gender group and country spinner,
 * routes register-button and birth-date clicks to onClick, and requests the country list at once.
 * When ListCountryApi returns, the countries are added to listCountry and shown in the spinner,
 * with Indonesia selected when present. Fonts come through the Calligraphy context wrapper
 * attached before creation.
 */
package net.dalrilio.bali;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import id.welmevio.ulinapi.apis.ListCountryApi;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.views.NoDefaultSpinner;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends Activity implements View.OnClickListener{

    /**
     * Opens the form; FLAG_ACTIVITY_CLEAR_TOP closes any screens above an existing instance
     * instead of stacking a new one.
     */
    public static void startThisActivity(Context ctx){
        Intent intent = new Intent(ctx, RegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    ListCountryApi              listCountryApi;
    /**
     * Backs the spinner adapter; the listener appends to it with addAll, so the entries from
     * earlier responses stay in it.
     */
    List<String>                listCountry             = new ArrayList<>();
    NoDefaultSpinner            spnCountry;
    RadioButton                 rbGender;
    RadioGroup                  rgGender;
    EditText                    etUserName, etPassword, etFirstName, etLastName,
                                etEmail, etBirthDate, etPhone, etCity;
    Context ctx                             = this;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        // The register button and the birth date field both use this activity as their listener,
        // so both clicks arrive in onClick and are told apart by view id.
        findViewById(R.id.btn_register).setOnClickListener(this);

        etUserName      = (EditText) findViewById(R.id.etUserName);
        etPassword      = (EditText) findViewById(R.id.etPassword);
        etFirstName     = (EditText) findViewById(R.id.etFirstName);
        etLastName      = (EditText) findViewById(R.id.etLastName);
        etEmail         = (EditText) findViewById(R.id.etEmail);
        etBirthDate     = (EditText) findViewById(R.id.etBirthDate);
        etPhone         = (EditText) findViewById(R.id.etPhone);
        etCity          = (EditText) findViewById(R.id.etCity);
        rgGender        = (RadioGroup) findViewById(R.id.rgGender);
        spnCountry      = (NoDefaultSpinner) findViewById(R.id.spnCountry);

        // The listener is a field initialised before onCreate runs, so it already exists when it
        // is passed here.
        listCountryApi  = new ListCountryApi(ctx, listCountryListener);

        etBirthDate.setOnClickListener(this);

        // Called after spnCountry is bound, because the result callback fills that spinner.
        listCountryApi.callApi();


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds a fresh adapter over the given list each time, using the platform's plain spinner
     * item layouts.
     */
    public void populateSpinner(Context context, List<String> listCountry, Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (context, android.R.layout.simple_spinner_item, listCountry );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The loop does not stop at a match, so the last case-insensitive "Indonesia" is selected;
        // if there is no match, or the list is empty, no selection is made here.
        for( int i=0; i<listCountry.size(); i++ ){
            if( listCountry.get(i).equalsIgnoreCase("Indonesia") ){
                spinner.setSelection(i);
            }
        }
    }

    ListCountryApi.ApiResultListener listCountryListener = new ListCountryApi.ApiResultListener() {

        @Override
        public void onApiResultOk(List<String> listCountry) {
            // Adds the response to the field list instead of replacing it, then rebuilds the
            // spinner adapter from the whole list.
            RegisterActivity.this.listCountry.addAll(listCountry);
            populateSpinner(ctx, RegisterActivity.this.listCountry, spnCountry);
        }

        @Override
        public void onApiResultError(String errorMessage) {

        }

        @Override
        public void onApiPreCall() {

        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to every view
        // this activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Receives the register and birth-date clicks by id.
        switch (v.getId()){

        }
    }


}
