package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.balysv.materialmenu.MaterialMenuDrawable;

/**
 * Weather screen: the action bar with an up arrow over WeatherFragment, which the layout declares
 * and which loads the weather of the chosen province.
 */
public class WeatherActivity extends BaseActivity {

    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weather);
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle("Weather");
    }

    /**
     * Opens the weather screen; it needs no extras.
     */
    public static void startThisActivity(Context ctx) {
        Intent intent = new Intent(ctx, WeatherActivity.class);
        ctx.startActivity(intent);
    }
}
