/*
 * Robolectric tests for magazines cover the newest-magazine pager, an item's picture pages and
 * comments, and the archive. The pager is shown in MagazineHost, an activity built here that adds
 * ViewPagerMagzFragment to a frame. The first test follows one path: from a magazine row to
 * DetailMagzActivity, a zoomed picture, posting a comment, the full comment list, the tabs, and
 * recreating the host. Each test sets up the server, region and login it needs.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import id.welmevio.ulinapi.daos.MagazineDao;
import id.welmevio.ulinapi.daos.MagazineItemDao;

import net.dalrilio.bali.fragment.ViewPagerMagzFragment;
import net.dalrilio.bali.support.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Magazines: the magazine pager (hosted here, nothing in the app shows it), an item's pages and comments, the archive. */
@RunWith(RobolectricTestRunner.class)
public class MagazineScreenTest {

    /** Hosts the pager of MagazineFragments as a screen of the app would. */
    public static class MagazineHost extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The frame needs this id because the fragment is added into it and
            // ProfileScreenTest.recreated looks it up again.
            frame.setId(R.id.container);
            setContentView(frame);
            // commitNow attaches the fragment synchronously, so its views exist when setup()
            // returns.
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ViewPagerMagzFragment()).commitNow();
        }
    }

    @Test
    public void newestMagazineItsItemsPagesAndComments() {
        AppHost.server();
        AppHost.chooseRegion("Bali");
        AppHost.logIn("budi", "budi123");
        MagazineHost host = Robolectric.buildActivity(MagazineHost.class).setup().get();
        // The rows load asynchronously, so the test waits until both items of the newest magazine
        // are shown.
        assertTrue(AppHost.await(() -> ((ViewGroup) host.findViewById(R.id.linMagazine)).getChildCount() == 2));
        ViewGroup rows = (ViewGroup) host.findViewById(R.id.linMagazine);
        assertEquals("Ulin Bali - May", ((TextView) host.findViewById(R.id.tvTitleMagz)).getText().toString());
        assertEquals("Bali", ((TextView) host.findViewById(R.id.tvProvince)).getText().toString());
        // Each row gives its title, its picture count and the word pictures, one per line, in the
        // order the rows appear.
        assertEquals("Temples by the sea\n3\npictures\nEast Bali road trip\n2\npictures\n", AppHost.screenText(rows));

        rows.getChildAt(0).performClick();
        Intent opened = AppHost.nextStarted();
        // The item is read from the intent before launch, so its first cover URL can be compared
        // with the zoom screen's extra.
        MagazineItemDao item = (MagazineItemDao) opened.getSerializableExtra(DetailMagzActivity.EXTRA_OBJECT);
        DetailMagzActivity detail = AppHost.launch(opened);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        // Three pages, matching the picture count shown on the first row.
        assertEquals(3, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertEquals(item.getItem_data().get(0).getCover().getOriginal(),
                AppHost.nextStarted().getStringExtra(ZoomImageActivity.EXTRA_URL));

        // nanoTime makes the text unique, so the list checks below find this run's comment and not
        // an earlier one.
        String first = "Kecak tickets sell out " + System.nanoTime();
        EditText form = (EditText) detail.findViewById(R.id.etComment);
        // The first click only opens the comment form, so the text is set and the button clicked
        // again to post.
        detail.findViewById(R.id.btnComment).performClick();
        form.setText(first);
        detail.findViewById(R.id.btnComment).performClick();
        assertTrue(AppHost.await(() -> "Your comment was posted".equals(ShadowToast.getTextOfLatestToast())));
        // A posted comment clears the form.
        assertEquals("", form.getText().toString());

        detail.findViewById(R.id.btnShowAllComment).performClick();
        Intent all = AppHost.nextStarted();
        // The show-all button passes the item's id, 201, to the comment list.
        assertEquals("201", all.getStringExtra(CommentMagzActivity.EXTRA_ID));
        CommentMagzActivity comments = AppHost.launch(all);
        // The newest comment comes first, under the logged-in user's full name.
        assertTrue(AppHost.await(() -> AppHost.screenText(comments.findViewById(android.R.id.list))
                .startsWith("Budi Santoso\n" + first + "\n")));

        String second = "Go before sunset " + System.nanoTime();
        comments.findViewById(R.id.btnComment).performClick();
        ((EditText) comments.findViewById(R.id.etComment)).setText(second);
        // Cleared so the await sees the toast of this second post, not the first.
        ShadowToast.reset();
        comments.findViewById(R.id.btnComment).performClick();
        assertTrue(AppHost.await(() -> "Your comment was posted".equals(ShadowToast.getTextOfLatestToast())));
        // Launching the same intent again reloads the list, which must now contain the second
        // comment.
        CommentMagzActivity reopened = AppHost.launch(all);
        assertTrue(AppHost.await(() -> AppHost.screenText(reopened.findViewById(android.R.id.list)).contains(second)));

        host.findViewById(R.id.tabNews).performClick();
        assertEquals(NewsActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        host.findViewById(R.id.tabArticles).performClick();
        assertEquals(ArchiveMagazineActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // After the host is recreated in its container, the pager is rebuilt with its two pages.
        View again = ProfileScreenTest.recreated(host, R.id.container);
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void archiveListsEveryMagazineAndOpensOneOnItsItems() {
        AppHost.server();
        ArchiveMagazineActivity archive = Robolectric.buildActivity(ArchiveMagazineActivity.class).setup().get();
        assertEquals("Articles", ((TextView) archive.getSupportActionBar().getCustomView()
                .findViewById(android.R.id.title)).getText().toString());
        ListView list = (ListView) archive.findViewById(android.R.id.list);
        // The archive fills its list asynchronously; once both magazines are present, the looper
        // is idled so the rows are laid out before their text is read.
        assertTrue(AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = AppHost.screenText(list);
        // Newest first: the May issue heads the list, with its date below the title.
        assertTrue(shown, shown.startsWith("Ulin Bali - May\n2024-05-01\n"));
        assertTrue(shown, shown.contains("Ulin Bali - April\n2024-04-01\n"));

        // Position 1 is the April issue, passed to the detail screen whole as EXTRA_OBJECT_ARRAY.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = AppHost.nextStarted();
        MagazineDao magazine = (MagazineDao) opened.getSerializableExtra(DetailMagzActivity.EXTRA_OBJECT_ARRAY);
        assertEquals("Ulin Bali - April", magazine.getTitle());
        DetailMagzActivity detail = AppHost.launch(opened);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount()); // its items: Ubud in three days, Eating in Jimbaran
        pager.setCurrentItem(1);
        // Idling after the page change lets the pager lay out the second page before it is
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.getChildAt(1).performClick();
        assertEquals(magazine.getMagazine_data().get(1).getCover().getOriginal(),
                AppHost.nextStarted().getStringExtra(ZoomImageActivity.EXTRA_URL));
    }

    @Test
    public void magazineCommentsAskAGuestToLogInAndRefuseEmptyOrBlankComments() {
        AppHost.server();
        // The comment list is opened directly with a type and an id, as another screen would.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentMagzActivity.class)
                .putExtra(CommentMagzActivity.EXTRA_TYPE, "magazine").putExtra(CommentMagzActivity.EXTRA_ID, "202");
        CommentMagzActivity comments = AppHost.launch(intent);
        EditText form = (EditText) comments.findViewById(R.id.etComment);
        comments.findViewById(R.id.btnComment).performClick();
        // A guest tapping the comment button is sent to LoginActivity for a result instead of
        // getting the form.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(comments).getNextStartedActivityForResult().intent.getComponent().getClassName());

        AppHost.logIn("budi", "budi123");
        comments.findViewById(R.id.btnComment).performClick(); // opens the form
        comments.findViewById(R.id.btnComment).performClick();
        // An empty form is refused locally with a toast read at once, without waiting.
        assertEquals("Comment form still empty", ShadowToast.getTextOfLatestToast());

        form.setText("   ");
        comments.findViewById(R.id.btnComment).performClick();
        // Blank text passes the local check but is refused afterwards, hence the await. Unlike a
        // posted comment, the form keeps its text.
        assertTrue(AppHost.await(() -> "The comment is empty".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("   ", form.getText().toString());
    }
}
