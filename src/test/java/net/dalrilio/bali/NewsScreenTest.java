/*
 * Drives the news screens under Robolectric: the list loads, a keyword search narrows it, a row
 * opens DetailNewsActivity with the chosen NewsDao, and that detail's picture, share button and
 * comment form are exercised. Loads happen asynchronously, so each step waits through
 * AppHost.await and reads what is shown through AppHost.screenText. The outcome of commenting
 * depends on state set up beforehand: no login, AppHost.logIn, or a token replaced with
 * Utils.saveToken. newsById fetches one item through ListNewsApi, so a detail screen can be
 * launched without going through the list.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import id.welmevio.ulinapi.apis.ListNewsApi;
import id.welmevio.ulinapi.daos.NewsDao;
import id.welmevio.ulinapi.utils.Utils;

import net.dalrilio.bali.fragment.ShareMenuDialogFragment;
import net.dalrilio.bali.support.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** News: the list, its search, an item with its comments, commenting and sharing. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreenTest {

    @Test
    public void newsListSearchAnItemWithItsCommentsAndANewComment() throws Exception {
        // Called before the activity is built, so the list's first load already runs against the
        // state AppHost.server() prepares.
        AppHost.server();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = (ListView) news.findViewById(android.R.id.list);
        // The adapter also counts a header and a footer, so a count above 2 means at least one
        // news item arrived.
        assertTrue(AppHost.await(() -> list.getAdapter().getCount() > 2));
        // The message argument is the whole list text, so a failure shows what was listed. Each
        // row reads as title, then summary, each ended by a newline.
        assertTrue(AppHost.screenText(list), AppHost.screenText(list).startsWith(
                "Bali Arts Festival opens in Denpasar\nA month of dance, music and parades.\n"));

        ((EditText) news.findViewById(R.id.etSearch)).setText("turtle");
        // A search replaces the list contents. Exactly one item matches turtle, so the count is 1
        // item plus header and footer, which makes 3.
        news.findViewById(R.id.btnSearch).performClick();
        assertTrue(AppHost.await(() -> list.getAdapter().getCount() == 3)); // header, one row, footer
        // Position 1 is the first item after the header. The click starts DetailNewsActivity, and
        // AppHost.nextStarted hands back its Intent rather than a running screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = AppHost.nextStarted();
        // The NewsDao carried in the Intent is kept so the zoom step can compare it with the
        // cover's original URL.
        NewsDao item = (NewsDao) opened.getSerializableExtra(DetailNewsActivity.EXTRA_OBJECT);
        DetailNewsActivity detail = AppHost.launch(opened);
        TextView count = (TextView) detail.findViewById(R.id.tvSeeMoreComment);
        // The detail loads more data after launch. The progress view turning GONE marks the end of
        // that load, and only then are the comment count and texts final.
        assertTrue(AppHost.await(() -> detail.findViewById(R.id.progress_view).getVisibility() == View.GONE));
        String shown = AppHost.screenText(detail.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Turtle hatchlings released at Kuta Beach\n2024-04-22 16:00:00\n"));
        // The article body is passed to the WebView through loadDataWithBaseURL, and the
        // Robolectric shadow keeps the last data it was given.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.myWebView)).getLastLoadDataWithBaseURL().data
                .contains("Bali Sea Turtle Society post on Kuta Beach"));
        // The action bar uses a custom view, and that view's title TextView must read News.
        assertEquals("News", ((TextView) detail.getSupportActionBar().getCustomView()
                .findViewById(android.R.id.title)).getText().toString());
        // This is the comment count before posting; the later check expects exactly before + 1.
        int before = Integer.parseInt(count.getText().toString());

        detail.findViewById(R.id.ivNewsDetail).performClick();
        Intent zoom = AppHost.nextStarted();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(item.getCover_path().getOriginal(), zoom.getStringExtra(ZoomImageActivity.EXTRA_URL));

        detail.findViewById(R.id.ivShareObject).performClick();
        // The share dialog is committed through the main looper, so idling it is needed before the
        // lookup by tag can find the fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ShareMenuDialogFragment);
        ((ShareMenuDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();

        // The login happens before the first tap on btnComment. For a guest, that tap opens
        // LoginActivity instead (see the second test).
        AppHost.logIn("budi", "budi123");
        // The nanoTime suffix makes the text unique, so the later contains check cannot match a
        // comment left by another run.
        String message = "Hatchlings at dawn " + System.nanoTime();
        // The first tap reveals the comment form; the second tap, with text in the form, submits
        // it.
        detail.findViewById(R.id.btnComment).performClick();
        ((EditText) detail.findViewById(R.id.etComment)).setText(message);
        detail.findViewById(R.id.btnComment).performClick();
        // A successful post raises the count by one, shows a toast, adds a row shaped as name, " :
        // " and the text, and empties the input.
        assertTrue(AppHost.await(() -> count.getText().toString().equals(String.valueOf(before + 1))));
        assertEquals("Your comment was posted", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screenText(detail.findViewById(R.id.linComment)).contains("Budi Santoso : " + message));
        assertEquals("", ((EditText) detail.findViewById(R.id.etComment)).getText().toString());
    }

    @Test
    public void commentingAsksAGuestToLogInRefusesAnEmptyFormAndShowsTheServersRefusal() {
        // The item with id 3 is fetched directly and the detail is launched with it, skipping the
        // list. No AppHost.logIn call comes before the first tap.
        DetailNewsActivity detail = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(),
                DetailNewsActivity.class).putExtra(DetailNewsActivity.EXTRA_OBJECT, newsById("3")));
        TextView count = (TextView) detail.findViewById(R.id.tvSeeMoreComment);
        EditText form = (EditText) detail.findViewById(R.id.etComment);
        assertTrue(AppHost.await(() -> detail.findViewById(R.id.progress_view).getVisibility() == View.GONE));
        String before = count.getText().toString();

        detail.findViewById(R.id.btnComment).performClick();
        // As a guest, the tap starts LoginActivity for a result and leaves the form GONE.
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(View.GONE, form.getVisibility());
        // A RESULT_OK coming back from login makes the form visible without a second tap.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, form.getVisibility());

        AppHost.logIn("budi", "budi123");
        detail.findViewById(R.id.btnComment).performClick();
        // Logged in but with an empty field, the click is refused with a toast.
        assertEquals("Comment form still empty", ShadowToast.getTextOfLatestToast());

        // The saved token is replaced with one the server rejects, so the next post is refused by
        // the server rather than on the device.
        Utils.saveToken(detail, "expired-token");
        form.setText("Quiet day");
        detail.findViewById(R.id.btnComment).performClick();
        // After the refusal, the progress view must be hidden again, the count must be unchanged
        // and the typed text must be kept for another try.
        assertTrue(AppHost.await(() -> "Your session has expired, please log in again".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, detail.findViewById(R.id.progress_view).getVisibility());
        assertEquals(before, count.getText().toString());
        assertEquals("Quiet day", form.getText().toString());
    }

    @Test
    public void unreachableServerOffersRetryAndSearchesNarrowOrRestoreTheList() throws Exception {
        NewsActivity news;
        View progress;
        // Inside the try-with-resources the server cannot be reached. Closing the resource at the
        // end of the block reconnects it, so the Retry click below can succeed.
        try (AutoCloseable offline = AppHost.unreachable()) {
            news = Robolectric.buildActivity(NewsActivity.class).setup().get();
            progress = news.findViewById(R.id.progress_view);
            assertTrue(AppHost.await(() -> AppHost.screenText(progress).contains("Retry")));
        }
        ListView list = (ListView) news.findViewById(android.R.id.list);
        // With no items loaded, the adapter still counts its header and footer, which gives 2.
        assertEquals(2, list.getAdapter().getCount());
        ((ViewGroup) progress).getChildAt(2).performClick(); // MyProgressView's Retry
        assertTrue(AppHost.await(() -> list.getAdapter().getCount() == 7));
        assertEquals(View.GONE, progress.getVisibility());

        EditText search = (EditText) news.findViewById(R.id.etSearch);
        search.setText("volcano ferry");
        news.findViewById(R.id.btnSearch).performClick();
        // No item matches both words, so only the header and footer remain.
        assertTrue(AppHost.await(() -> list.getAdapter().getCount() == 2));
        // Clearing the keyword and searching from the keyboard's search action restores all 7
        // entries.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // an empty keyword is searched too
        assertTrue(AppHost.await(() -> list.getAdapter().getCount() == 7));
    }

    /**
     * Fetches one NewsDao by id through ListNewsApi's callbacks and waits until it arrives. The
     * one-element array lets the anonymous listener store a value that the waiting lambda can
     * read, because captured locals must be effectively final.
     */
    private static NewsDao newsById(String id) {
        AppHost.server();
        NewsDao[] found = new NewsDao[1];
        new ListNewsApi(RuntimeEnvironment.getApplication(), new ListNewsApi.ApiResultListener() {
            @Override
            public void onApiResultOk(List<NewsDao> value) {
                // Only the first element of the returned list is used.
                found[0] = value.get(0);
            }

            @Override
            public void onApiResultError(String errorMessage) {
                throw new AssertionError(errorMessage);
            }

            @Override
            public void onApiPreCall() {
            }
        }).callApiById(id);
        // The assertion fails if await gives up before the callback has stored an item.
        assertTrue(AppHost.await(() -> found[0] != null));
        return found[0];
    }
}
