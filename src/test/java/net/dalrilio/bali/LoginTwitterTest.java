/*
 * Tests sign-in with Twitter end to end. tapTwitter clicks the button and waits for the
 * ACTION_VIEW page started for result with TwitterApp.REQUEST_CODE_AUTHORIZE. allow fetches that
 * page over java.net.URL and turns its allow link into the callback intent, which the test then
 * hands back through receiveResult as the browser would. nextScreen then finds the next app
 * screen, skipping implicit intents such as that page's.
 */
package net.dalrilio.bali;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import id.welmevio.ulinapi.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dalrilio.bali.support.AppHost;
import net.dalrilio.bali.twitter.TwitterApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in with Twitter through the OAuth stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTwitterTest {

    @Before
    public void freshStart() {
        // Each test needs AppHost's server, since the authorisation page and the callback are
        // answered over HTTP.
        AppHost.server();
        // No Facebook session is open at a fresh start.
        AppHost.signOutOfFacebook();
    }

    /** Taps Twitter and waits for the authorisation page the app opens for a result. */
    private static ShadowActivity.IntentForResult tapTwitter(LoginActivity login) {
        login.findViewById(R.id.btn_twitter).performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        ShadowActivity.IntentForResult[] page = new ShadowActivity.IntentForResult[1];
        assertTrue("the authorisation page opens",
                AppHost.await(() -> (page[0] = shadowOf(login).getNextStartedActivityForResult()) != null));
        // The request code and action must match, or the later receiveResult would reach a
        // different handler.
        assertEquals(TwitterApp.REQUEST_CODE_AUTHORIZE, page[0].requestCode);
        assertEquals(Intent.ACTION_VIEW, page[0].intent.getAction());
        return page[0];
    }

    /** What the browser does: loads the page (as that account) and follows its "Authorize app" link. */
    private static Intent allow(ShadowActivity.IntentForResult page, String account) throws IOException {
        String html;
        // The account is appended with "&", so the page URL must already carry a query. With null,
        // the page is loaded as its default account.
        try (InputStream in = new URL(page.intent.getData() + (account == null ? "" : "&account=" + account)).openStream()) {
            html = new String(in.readAllBytes(), UTF_8);
        }
        // The pattern needs id before href inside the tag and captures the href value up to its
        // closing quote.
        Matcher link = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        // HTML escapes ampersands inside attributes, so each "&amp;" is turned back into "&"
        // before the callback URI is parsed.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1).replace("&amp;", "&")));
    }

    /** The next screen of the app started after the authorisation page. */
    private static String nextScreen() {
        Intent next;
        do {
            // Each started intent is checked in turn. Those without a component, such as the
            // authorisation page, are skipped, and running out of intents fails the assertion.
            next = AppHost.nextStarted();
            assertNotNull("a screen is started", next);
        } while (next.getComponent() == null);
        return next.getComponent().getClassName();
    }

    @Test
    public void twitterLogsInTheLinkedUser() throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult page = tapTwitter(login);
        // The allow link's intent is the result data, just as the browser would return it with
        // RESULT_OK.
        shadowOf(login).receiveResult(page.intent, Activity.RESULT_OK, allow(page, null));

        assertEquals(HelpActivity.class.getName(), nextScreen());
        assertEquals("4", Utils.getUserId(login));
        // The Twitter id is read straight from the "ulinapi" preferences under user_tw_id, since
        // Utils has no getter for it.
        assertEquals("1234567001", login.getSharedPreferences("ulinapi", Context.MODE_PRIVATE).getString("user_tw_id", null));
    }

    @Test
    public void unknownTwitterAccountIsOfferedShortRegistration() throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult page = tapTwitter(login);
        // This account name has no linked user, so the server refuses and the app offers
        // registration instead of logging in.
        shadowOf(login).receiveResult(page.intent, Activity.RESULT_OK, allow(page, "guest_traveller"));

        assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Twitter account @guest_traveller is not linked to an account yet. Register now?",
                shadowOf(offer).getMessage().toString());
        assertNull(Utils.getLoggedUser(login));
        // Accepting the offer starts the short registration form.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ShortRegisterActivity.class.getName(), nextScreen());
    }

    @Test
    public void cancelledOrForgedCallbackShowsTheReason() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult page = tapTwitter(login);
        // A cancelled page returns no data, and the app shows a cancellation toast.
        shadowOf(login).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        assertTrue(AppHost.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Twitter sign-in cancelled", ShadowToast.getTextOfLatestToast());

        // Cleared so the second await waits for the failure toast instead of the cancellation one.
        ShadowToast.reset();
        page = tapTwitter(login);
        // The real token from the new page is kept but the verifier is guessed, so the server
        // check fails and only the error prefix is asserted.
        String token = Uri.parse(page.intent.getData().toString()).getQueryParameter("oauth_token");
        shadowOf(login).receiveResult(page.intent, Activity.RESULT_OK, new Intent(Intent.ACTION_VIEW,
                Uri.parse(TwitterApp.CALLBACK_URL + "?oauth_token=" + token + "&oauth_verifier=guessed")));
        assertTrue(AppHost.await(() -> ShadowToast.getLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Twitter sign-in failed: "));
        assertNull(Utils.getLoggedUser(login));
    }
}
