/*
 * Tests the share menu, the e-mail dialog, check-in and the error report of the detail screen,
 * reusing open, place and toastAfter from DetailPlaceTest. shareRow opens the menu dialog and taps
 * one row. sendTo wraps the e-mail row in a Runnable, so toastAfter can record the toast count
 * before the dialog is used. Share counts are checked against a snapshot taken before opening,
 * which must rise by exactly one on the screen and on the server.
 */
package net.dalrilio.bali;

import static net.dalrilio.bali.DetailPlaceTest.open;
import static net.dalrilio.bali.DetailPlaceTest.place;
import static net.dalrilio.bali.DetailPlaceTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import id.welmevio.ulinapi.daos.ObjectDao;
import id.welmevio.ulinapi.utils.Utils;

import net.dalrilio.bali.support.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share menu of a place and the error report. */
@RunWith(RobolectricTestRunner.class)
public class DetailShareTest {

    /** Opens the share menu from the detail screen and taps one of its rows. */
    static void shareRow(DetailObjectActivity a, int row) {
        a.findViewById(R.id.ivShareObject).performClick();
        // The menu is a dialog; the row is looked up in it once it is the latest one shown.
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        AppHost.await(() -> true);
    }

    /** The e-mail row: types an address into the dialog it asks with and sends it. */
    static Runnable sendTo(DetailObjectActivity a, String address) {
        return () -> {
            shareRow(a, R.id.linShareEmail);
            // The e-mail row opens an AlertDialog that asks for the address, and it becomes the
            // latest dialog.
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) ask.findViewById(android.R.id.custom)).getChildAt(0)).setText(address);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        };
    }

    @Test
    public void sharesByEmailFacebookTwitterAndChecksIn() {
        AppHost.logIn("budi", "budi123");
        AppHost.chooseRegion("Bali");
        ObjectDao before = place("18");
        DetailObjectActivity a = open("18");

        assertEquals("Nusa Dua Beach Hotel was sent to friend@mail.example", toastAfter(sendTo(a, "friend@mail.example")));

        // The expected count is the snapshot plus one. For example, "4" becomes 5, giving the
        // toast "... 5 times", and the server then holds "5".
        int fb = Integer.parseInt(before.getShare_facebook()) + 1;
        assertEquals("Nusa Dua Beach Hotel was shared on Facebook " + fb + " times",
                toastAfter(() -> shareRow(a, R.id.linShareFacebook)));
        Intent sharer = AppHost.nextStarted();
        assertEquals("www.facebook.com", sharer.getData().getHost());
        // The sharer link carries the place's url_link in its u query parameter.
        assertEquals(before.getUrl_link(), sharer.getData().getQueryParameter("u"));
        assertEquals(String.valueOf(fb), place("18").getShare_facebook());

        int tw = Integer.parseInt(before.getShare_twitter()) + 1;
        assertEquals("Nusa Dua Beach Hotel was shared on Twitter " + tw + " times",
                toastAfter(() -> shareRow(a, R.id.linShareTwitter)));
        Uri tweet = AppHost.nextStarted().getData();
        // The tweet text is the place name alone.
        assertEquals("Nusa Dua Beach Hotel", tweet.getQueryParameter("text"));
        assertEquals(String.valueOf(tw), place("18").getShare_twitter());

        assertEquals("You checked in at Nusa Dua Beach Hotel", toastAfter(() -> shareRow(a, R.id.linCheckin)));
    }

    @Test
    public void shareMenuShowsRefusalsAndSendsAGuestToLogIn() {
        AppHost.logIn("budi", "budi123");
        AppHost.chooseRegion("Bali");
        DetailObjectActivity a = open("18");
        // A malformed address is echoed in the toast, while a whitespace-only one counts as empty.
        assertEquals("Invalid email address budi-at-home", toastAfter(sendTo(a, "budi-at-home")));
        assertEquals("Field still empty or incorrect", toastAfter(sendTo(a, "  ")));

        Utils.logout(a);
        // The toast count is taken before the guest taps check-in; an unchanged count proves the
        // guest is sent to LoginActivity without a toast.
        int toasts = ShadowToast.shownToastCount();
        shareRow(a, R.id.linCheckin);
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void reportsAnErrorOnlyWithADescription() {
        AppHost.logIn("budi", "budi123");
        AppHost.chooseRegion("Bali");
        DetailObjectActivity a = open("18");
        a.findViewById(R.id.linReport).performClick();
        ReportActivity report = AppHost.launch(AppHost.nextStarted());
        EditText more = (EditText) report.findViewById(R.id.inpMore);

        // Submitting with an empty description only sets a field error: no toast and no dialog
        // appear.
        report.findViewById(R.id.btnSubmit).performClick();
        AppHost.await(() -> true);
        assertEquals("This field is required", String.valueOf(more.getError()));
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        more.setText("The lot number is N-5");
        // The options behave as one radio group, so choosing the address clears the location.
        report.findViewById(R.id.rdoLocation).performClick();
        report.findViewById(R.id.rdoAddress).performClick();
        assertFalse(((RadioButton) report.findViewById(R.id.rdoLocation)).isChecked());
        assertEquals("Thank you, your report on the address of Nusa Dua Beach Hotel was received",
                toastAfter(report.findViewById(R.id.btnSubmit)::performClick));

        // With no option chosen the report is on the phone number.
        ReportActivity unchosen = AppHost.launch(new Intent(report.getIntent()));
        ((EditText) unchosen.findViewById(R.id.inpMore)).setText("The number rings nowhere");
        assertEquals("Thank you, your report on the phone number of Nusa Dua Beach Hotel was received",
                toastAfter(unchosen.findViewById(R.id.btnSubmit)::performClick));
    }
}
