/*
 * Starts the launcher screen under Robolectric, checks that it moves on to
 * CheckingPaymentActivity, and checks that this screen's message shows the server's
 * missing-licence answer.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import net.dalrilio.bali.support.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStopsAtThePaymentScreenWithTheLicenceServersMessage() {
        // Must come first: it points the JVM's HTTP and HTTPS proxy at the local server before the
        // splash screen sends any request.
        AppHost.server();
        Robolectric.buildActivity(SplashActivity.class).setup();

        // Idles the main looper for up to ten seconds, so null means no activity followed.
        Intent next = AppHost.nextStarted();
        assertNotNull("the splash screen moves on", next);
        assertEquals(CheckingPaymentActivity.class.getName(), next.getComponent().getClassName());
        CheckingPaymentActivity payment = AppHost.launch(next);
        assertEquals("No licence found for net.dalrilio.bali",
                ((TextView) payment.findViewById(R.id.txtMessage)).getText().toString());
    }
}
