/*
 * Shows the current weather for the province stored by Utils: onCreateView reads its coordinates
 * and asks WeatherApi, and the success callback fills the name and temperature from the first
 * result. MyProgressView covers the request; errors appear both there, with a retry, and as a long
 * toast.
 */
package net.dalrilio.bali.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import id.welmevio.ulinapi.apis.WeatherApi;
import id.welmevio.ulinapi.daos.ProvinceDao;
import id.welmevio.ulinapi.daos.WeatherDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.List;

import net.dalrilio.bali.R;
import net.dalrilio.bali.views.MyProgressView;

/**
 * The type Weather fragment.
 */
public class WeatherFragment extends Fragment {
    /**
     * The Tv province.
     */
    TextView tvProvince, /**
     * The Tv temp.
     */
    tvTemp;
    /**
     * The Iv weather.
     */
    ImageView ivWeather;
    /**
     * The My progress view.
     */
    MyProgressView myProgressView;
    /**
     * The Weather api.
     */
    WeatherApi weatherApi;
    /**
     * The Ctx.
     */
    Context ctx;
    /**
     * The Weather dao.
     */
    WeatherDao weatherDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity();
        View v = inflater.inflate(R.layout.fragment_weather, container, false);
        myProgressView = (MyProgressView) v.findViewById(R.id.progress_view);
        tvProvince = (TextView) v.findViewById(R.id.tvProvince);
        tvTemp = (TextView) v.findViewById(R.id.tvTemp);
        ivWeather = (ImageView) v.findViewById(R.id.ivWeather);

        weatherApi = new WeatherApi(ctx, weatherApiListener);
        // The province is read once and captured as final, so retries use the same coordinates; a
        // province changed later takes effect only when the view is created again. Utils must
        // return a province here, as its coordinates are read at once.
        final ProvinceDao provinceDao = Utils.getProvince(ctx);
        weatherApi.getWeather(provinceDao.getLatitude(), provinceDao.getLongitude());
        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weatherApi.getWeather(provinceDao.getLatitude(), provinceDao.getLongitude());
            }
        });

        return v;
    }

    /**
     * The Weather api listener.
     */
    WeatherApi.ApiResultListener weatherApiListener = new WeatherApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            // The error is shown twice on purpose of both paths: in the progress view with a retry
            // action and as a toast.
            myProgressView.stopAndError(errorMessage, true);
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(List<WeatherDao> listData) {
            // Only the first result is used, and the displayed name comes from that weather result
            // rather than from the stored province.
            weatherDao = listData.get(0);
            tvProvince.setText(weatherDao.getName());
            // The temperature is shown as String.valueOf gives it, with no unit or rounding added.
            tvTemp.setText(String.valueOf(weatherDao.getMain().getTemp()));
            myProgressView.stopAndGone();
        }
    };
}
