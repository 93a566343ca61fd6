/*
 * Robolectric tests drive the sign-in screens and check which screen starts next, what Utils
 * stored for the user, and which toast or dialog text appears. Before each test, freshStart calls
 * AppHost.server() and signs out of Facebook. The helpers fill text fields, wait for a toast, and
 * read the next started screen while skipping the Facebook SDK's own LoginActivity. Order matters
 * inside some tests: Utils.saveHelpOpened before a second login, or ShadowToast.reset before a new
 * toast is awaited, decides what the later assertions see.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.ServerSocket;

import com.sromku.simple.fb.SimpleFacebook;

import id.welmevio.ulinapi.utils.Utils;

import net.dalrilio.bali.support.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, forgot password, Facebook log-in, register, first-run help, the long form's countries. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /**
     * Runs before every test, so each one starts after AppHost's server call and with no Facebook
     * session open.
     */
    @Before
    public void freshStart() {
        AppHost.server();
        AppHost.signOutOfFacebook();
    }

    /**
     * The cast means the id must name an EditText on that screen; a missing view gives a
     * NullPointerException and another widget type a ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * ShadowToast keeps the latest toast across clicks, so this only waits for a new toast if the
     * caller reset ShadowToast first; otherwise it returns an earlier text at once.
     */
    private static String awaitToast() {
        assertTrue("a toast shows", AppHost.await(() -> ShadowToast.getLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen of the app started; the Facebook SDK's own sign-in screen that its LoginButton starts is passed over. */
    private static String started(Intent intent) {
        // The intent must be explicit: getComponent() is dereferenced below, so an implicit intent
        // would throw rather than fail the assertion.
        assertNotNull("a screen is started", intent);
        String name = intent.getComponent().getClassName();
        // The recursion skips any number of SDK sign-in screens in a row and returns the first app
        // screen after them.
        return name.equals(com.facebook.LoginActivity.class.getName()) ? started(AppHost.nextStarted()) : name;
    }

    @Test
    public void logInWithNameAndPasswordOpensHelpFirstThenRegionChoice() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The padded name checks that spaces around the user name do not stop the login.
        type(login, R.id.etUserName, " budi ");
        type(login, R.id.etPassword, "budi123");
        login.findViewById(R.id.btn_login).performClick();

        // On a first login, before help was ever marked opened, the help pages come before
        // anything else.
        assertEquals(HelpActivity.class.getName(), started(AppHost.nextStarted()));
        assertTrue(login.isFinishing());
        // The login stores the id, the first name and a non-empty token through Utils, and
        // finishes the login screen.
        assertEquals("1", Utils.getUserId(login));
        assertEquals("Budi", Utils.getFirstName(login));
        assertFalse(Utils.getToken(login).isEmpty());

        // With help marked opened, the second login below goes straight to ChooseRegionActivity
        // instead of HelpActivity.
        Utils.saveHelpOpened(login);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.etUserName, "sari");
        type(again, R.id.etPassword, "sari123");
        again.findViewById(R.id.btn_login).performClick();
        assertEquals(ChooseRegionActivity.class.getName(), started(AppHost.nextStarted()));
    }

    @Test
    public void logInTravelsOverTlsEvenWithPlainHttpDown() throws Exception {
        // The current proxy port is kept so the finally block can put it back for later tests.
        String plainPort = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port, and the socket is closed when this block ends,
        // so plain HTTP through that port finds nothing listening. The login must still succeed,
        // which it can only do without plain HTTP.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.etUserName, "budi");
            type(login, R.id.etPassword, "budi123");
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(HelpActivity.class.getName(), started(AppHost.nextStarted()));
            assertFalse(Utils.getToken(login).isEmpty());
        } finally {
            // Restores the saved setting even when an assertion above fails.
            System.setProperty("http.proxyPort", plainPort);
        }
    }

    @Test
    public void logInRefusalsShowTheMessageAndStoreNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUserName, "budi");
        // With the password empty, the screen refuses locally with an alert dialog and does not
        // wait for an answer.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Username or Password still empty",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // This password differs from the stored one only in its first letter's case, so the
        // refusal below shows the check is case-sensitive.
        type(login, R.id.etPassword, "Budi123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Wrong user name or password", awaitToast());
        // A refused login leaves no user stored, and the screen stays open.
        assertNull(Utils.getLoggedUser(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheServersMessageAndChecksTheField() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The send button of the forgot-password dialog has this id, and the test uses it as it
        // stands.
        Button send = (Button) dialog.findViewById(R.id.btnSubmitRating);
        ((EditText) dialog.findViewById(R.id.etEmailDialog)).setText("   ");
        send.performClick();
        // The blank-field check is synchronous, so the toast is read without waiting, and the
        // dialog stays open for another try.
        assertEquals("Field still empty or incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Cleared so awaitToast waits for the server's toast instead of returning the field
        // warning.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.etEmailDialog)).setText("sari@mail.example");
        send.performClick();
        assertFalse(dialog.isShowing());
        // The dialog closes on send, and the toast carries the server's message with the address
        // filled in.
        assertEquals("A link to reset your password was sent to sari@mail.example", awaitToast());

        login.findViewById(R.id.tvForgot).performClick();
        // Each tap on the forgot link opens a new dialog, so its views are looked up again.
        Dialog second = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        ((EditText) second.findViewById(R.id.etEmailDialog)).setText("nobody@mail.example");
        second.findViewById(R.id.btnSubmitRating).performClick();
        assertEquals("No account with the user name or email nobody@mail.example", awaitToast());
    }

    @Test
    public void facebookLogsInTheLinkedUserOrShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_facebook).performClick();
        // The Facebook button logs the linked user in straight away and opens help first, like a
        // name-and-password login.
        assertEquals(HelpActivity.class.getName(), started(AppHost.nextStarted()));
        assertEquals("Wayan", Utils.getFirstName(login));
        // The Facebook SDK's sign-in screen answers afterwards: no second server login.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, login.findViewById(R.id.progress_view).getVisibility());

        AppHost.signOutOfFacebook();
        // The system property sets the token SimpleFacebook hands out, here one that no account is
        // linked to. The finally block clears it so other tests get the default token back.
        System.setProperty(SimpleFacebook.TOKEN_PROPERTY, "fb-token-of-a-stranger");
        try {
            // Logging out first makes sure the null check below is about the stranger's attempt
            // and not the earlier login.
            Utils.logout(login);
            LoginActivity stranger = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ShadowToast.reset();
            stranger.findViewById(R.id.btn_facebook).performClick();
            assertEquals("This Facebook account is not linked to an account yet. Register now?", awaitToast());
            assertNull(Utils.getLoggedUser(stranger));
        } finally {
            System.clearProperty(SimpleFacebook.TOKEN_PROPERTY);
        }
    }

    @Test
    public void registerFromLoginStoresTheNewUserAndRefusesATakenName() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        ShortRegisterActivity register = AppHost.launch(AppHost.nextStarted());

        // With both fields empty, each one gets the error text on its own view and nothing is
        // sent.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("This field is required", ((TextView) register.findViewById(R.id.etUserName)).getError().toString());
        assertEquals("This field is required", ((TextView) register.findViewById(R.id.etPassword)).getError().toString());

        type(register, R.id.etUserName, "budi");
        type(register, R.id.etEmail, "budi.new@mail.example");
        type(register, R.id.etPassword, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        // The name budi already exists, so registering it is refused with a toast and no screen is
        // started.
        assertEquals("The user name budi is already taken", awaitToast());

        // The remainder keeps at most nine digits. For example, a nanoTime of 123456789012345
        // gives ketut789012345, so repeated runs do not reuse a name the server may already hold.
        String name = "ketut" + System.nanoTime() % 1_000_000_000L;
        type(register, R.id.etUserName, name);
        type(register, R.id.etEmail, name + "@mail.example");
        // The password field still holds secret1 from the refused attempt, so only the name and
        // email are replaced.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(HelpActivity.class.getName(), started(AppHost.nextStarted()));
        assertEquals(name + "@mail.example", Utils.getLoggedUser(register).getEmail());
        // Logging in again with the new credentials must return the same id the registration
        // stored.
        assertEquals(Utils.getUserId(register), AppHost.logIn(name, "secret1").getUser_id());
    }

    @Test
    public void helpSkipsPagesThenFinishesToRegionChoiceOrMain() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Button action = (Button) help.findViewById(R.id.btnAction);
        // The first page's string must appear on screen right after setup.
        assertTrue(AppHost.screenText(help.getWindow().getDecorView()).contains(help.getString(R.string.help_page_1)));
        action.performClick();
        // The button text changes as pages advance: SKIP after the first click and FINISH after
        // the second.
        assertEquals("SKIP", action.getText().toString());
        action.performClick();
        assertEquals("FINISH", action.getText().toString());
        // Help counts as opened only once FINISH is clicked, not while paging.
        assertFalse(Utils.isHelpOpened(help));
        action.performClick();
        assertEquals(ChooseRegionActivity.class.getName(), started(AppHost.nextStarted()));
        assertTrue(Utils.isHelpOpened(help));
        assertTrue(help.isFinishing());

        // With a region chosen, finishing help goes to MainActivity instead of region choice.
        AppHost.chooseRegion("Bali");
        HelpActivity again = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Button next = (Button) again.findViewById(R.id.btnAction);
        next.performClick();
        next.performClick();
        next.performClick();
        assertEquals(MainActivity.class.getName(), started(AppHost.nextStarted()));
    }

    @Test
    public void longRegisterFormFillsCountriesWithIndonesiaSelected() {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Spinner countries = (Spinner) form.findViewById(R.id.spnCountry);
        // The country list fills in asynchronously, so the adapter is awaited before its contents
        // are read.
        assertTrue(AppHost.await(() -> countries.getAdapter() != null));
        assertTrue(countries.getAdapter().getCount() > 1);
        // Indonesia is preselected among several countries.
        assertEquals("Indonesia", countries.getSelectedItem());
    }
}
