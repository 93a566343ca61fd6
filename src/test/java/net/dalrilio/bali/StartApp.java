package net.dalrilio.bali;

import android.app.Activity;
import android.content.Intent;

import net.dalrilio.bali.support.AppHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the stand-in server, then the launcher SplashActivity under
 * Robolectric, follows the screens the app opens until it settles, and prints what each shows.
 * Surefire skips it: its name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        AppHost.server();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            // Waiting for the next screen also lets this one settle (its requests answered).
            Intent next = AppHost.nextStarted();
            show(screen);
            if (next == null) {
                break;
            }
            screen = AppHost.launch(next);
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(AppHost.screenText(screen.getWindow().getDecorView()));
    }
}
