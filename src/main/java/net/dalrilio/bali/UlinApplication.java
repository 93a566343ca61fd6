/*
 * At startup it sets a process-wide default font for Calligraphy-wrapped contexts and a Facebook
 * configuration with the app id, namespace and four permissions, and it clears cached bitmaps when
 * the system reports low memory.
 */
package net.dalrilio.bali;

import android.app.Application;

import com.androidquery.callback.BitmapAjaxCallback;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class UlinApplication extends Application {

    Permission[] permissions = new Permission[] {
            Permission.USER_PHOTOS,
            Permission.EMAIL,
            Permission.PUBLISH_ACTION,
            Permission.PUBLIC_PROFILE
    };

    SimpleFacebookConfiguration configuration;

    @Override
    public void onCreate() {
        super.onCreate();

        //Init calligraphy
        CalligraphyConfig.initDefault("fonts/Rounds_Black.otf", R.attr.fontPath);

        configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getResources().getString(R.string.temp_app_id))
                .setNamespace("Ulin Ulin Indonesia")
                .setPermissions(permissions)
                .build();

        SimpleFacebook.setConfiguration(configuration);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the in-memory bitmap cache kept by AQuery image loading.
        BitmapAjaxCallback.clearCache();
    }

}
