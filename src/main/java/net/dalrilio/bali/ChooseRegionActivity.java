/*
 * Lets the user pick a region from a grid of provinces loaded through ListProvinceApi. The choice
 * is stored with Utils.updateCity. In edit mode, launched for a result from a fragment, a pick
 * returns RESULT_OK and closes the screen. Otherwise a pick opens MainActivity. A dialog offers
 * location settings when both location providers are off. finish() is gated by mCanQuit, so
 * leaving by back needs two presses within three seconds.
 */
package net.dalrilio.bali;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;

import id.welmevio.ulinapi.apis.ListProvinceApi;
import id.welmevio.ulinapi.daos.ProvinceDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.adapters.MyAdapterProvince;
import net.dalrilio.bali.views.MyProgressView;

public class ChooseRegionActivity extends BaseActivity {
    public static final int REQ_CODE = 29;
    Context ctx = this;
    GridView grid;
    MyAdapterProvince adapter;
    List<ProvinceDao> listProvinceDao = new ArrayList<>();
    ListProvinceApi listCityApi;
    MyProgressView myProgressView;
    boolean isEdited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_province);

        // Relies on materialMenuIcon, which setContentView created on the line above.
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);

        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The dialog appears only when both the GPS and the network providers are off. Loading
        // continues either way.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            buildAlertMessageNoGps();

        }
        grid = (GridView) findViewById(R.id.myGrid);
        myProgressView = (MyProgressView) findViewById(R.id.progress_view);
        // The adapter shares listProvinceDao with the listener below, so appending to the list and
        // calling notifyDataSetChanged refreshes the grid.
        adapter = new MyAdapterProvince(ctx, listProvinceDao);
        listCityApi = new ListProvinceApi(ctx, listCityListener);
        listCityApi.callApi();
        // "edit" is only put by the Fragment overload of startThisActivity. The Context overload
        // leaves it false, which hides the up button.
        isEdited = getIntent().getBooleanExtra("edit", false);
        if (isEdited) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }


        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter displays, so it picks the tapped
                // province.
                Utils.updateCity(ctx, listProvinceDao.get(position));
                if (isEdited) {
                    setResult(RESULT_OK);
                    // mCanQuit is set first so the finish override closes at once instead of
                    // asking for a second press.
                    mCanQuit = true;
                    finish();
                } else {
                    MainActivity.startThisActivity(ctx);
                }

            }
        });

        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-sends the same request. A success appends to listProvinceDao rather than
                // replacing it.
                listCityApi.callApi();
            }
        });

        setTitle("Choose Region");
    }

    /**
     * The listener is created as the instance is constructed, so it already exists when onCreate
     * passes it to ListProvinceApi. It uses myProgressView, which onCreate assigns before callApi.
     */
    ListProvinceApi.ApiResultListener listCityListener = new ListProvinceApi.ApiResultListener() {

        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndError(errorMessage, true);

        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(List<ProvinceDao> listData) {
            listProvinceDao.addAll(listData);
            adapter.notifyDataSetChanged();
            myProgressView.stopAndGone();
        }
    };

    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public static void startThisActivity(Context ctx) {
        Intent intent = new Intent(ctx, ChooseRegionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    /**
     * The result goes to the fragment's onActivityResult with REQ_CODE 29, and RESULT_OK is set
     * only after a province is picked.
     */
    public static void startThisActivity(Fragment ctx, boolean isEdited) {
        Intent intent = new Intent(ctx.getActivity(), ChooseRegionActivity.class);
        intent.putExtra("edit", isEdited);
        ctx.startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onBackPressed() {
        // Back reaches the finish override below, so the first press only shows the hint. The home
        // button in BaseActivity goes through here too.
        super .onBackPressed();
    }

    // Only finishes on a second call within 3 seconds of the first
    @Override
    public void finish() {
        // Example: a first call at 0 s shows the toast and sets mCanQuit; a second call at 2 s
        // finishes. If the second call comes at 4 s, the runnable has already reset mCanQuit at 3
        // s, so the toast shows again.
        try {
            if (mCanQuit) {
                super.finish();
            } else {
                Toast.makeText(this, R.string.back_again_to_quit, Toast.LENGTH_SHORT).show();
                mCanQuit = true;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCanQuit = false;
                    }
                }, 3000);
            }
        } catch (Exception e) {
            if (mCanQuit) {
                super.finish();
            } else {
                Toast.makeText(this, R.string.back_again_to_quit, Toast.LENGTH_SHORT).show();
                mCanQuit = true;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCanQuit = false;
                    }
                }, 3000);
            }
        }
    }

    /**
     * Shared by the grid click, finish() and the reset runnable. It starts false, so the first
     * finish() call only shows the hint.
     */
    private boolean mCanQuit = false;
}
