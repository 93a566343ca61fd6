/*
 * Shows a magazine as swipeable image pages with a dot indicator and lets a logged-in user comment
 * on it. It opens either with a MagazineItemDao, whose item_data pages are shown, or with a
 * MagazineDao archive, whose magazine_data entries are shown. The post id and title come from
 * whichever object arrived. ScreenSlidePagerAdapter reads those activity fields to build one page
 * fragment per entry; each fragment keeps its item in its arguments and opens ZoomImageActivity on
 * tap. Comments are posted through CommentObjectApi with a two-tap flow, and another button opens
 * CommentMagzActivity for the full list.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.balysv.materialmenu.MaterialMenuDrawable;

import id.welmevio.ulinapi.apis.CommentObjectApi;
import id.welmevio.ulinapi.daos.MagazineDao;
import id.welmevio.ulinapi.daos.MagazineItemDao;
import id.welmevio.ulinapi.daos.ObjectDao;
import id.welmevio.ulinapi.utils.Utils;

import net.dalrilio.bali.fragment.ShareMenuDialogFragment;
import net.dalrilio.bali.views.CirclePageIndicator;
import net.dalrilio.bali.views.MyProgressView;
import net.dalrilio.bali.views.PageIndicator;

public class DetailMagzActivity extends BaseActivity implements View.OnClickListener {

    public static String EXTRA_OBJECT = "extra_content";
    public static String EXTRA_OBJECT_ARRAY = "extra_array_content";

    EditText etComment;
    MagazineItemDao magazineItemDao;
    MagazineDao magazineDao;
    AQuery aq;
    CommentObjectApi commentObjectApi;
    /**
     * Id of whichever dao arrived, used both for posting a comment and for opening the full
     * comment list.
     */
    String postId;
    Context ctx = this;
    MyProgressView myProgressView;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    PageIndicator mIndicator;
    /**
     * These two fields hold the item of the page most recently built by getItem; each call
     * overwrites one of them.
     */
    MagazineItemDao itemMagazineArchive;
    MagazineItemDao.MagazinePageDao itemMagazineDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_magz);

        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);

        aq = new AQuery(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_all);

        myProgressView = (MyProgressView) findViewById(R.id.progress_view);

        mPager = (ViewPager) findViewById(R.id.pager);
        // The indicator view is cast to CirclePageIndicator but kept through the PageIndicator
        // type. It is bound to mPager only after the adapter is set.
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        etComment = (EditText) findViewById(R.id.etComment);
        findViewById(R.id.btnComment).setOnClickListener(this);
        findViewById(R.id.btnShowAllComment).setOnClickListener(this);

        // Exactly one of magazineItemDao and magazineDao ends up non-null. The pager adapter
        // relies on that to decide which list and which fragment type to use.
        if(getIntent().getSerializableExtra(EXTRA_OBJECT) != null){
            magazineItemDao = (MagazineItemDao) getIntent().getSerializableExtra(EXTRA_OBJECT);
            postId = magazineItemDao.getId();
            setTitle(magazineItemDao.getTitle());
        }else{
            // Reached whenever EXTRA_OBJECT is missing. The cast and getId then expect
            // EXTRA_OBJECT_ARRAY to be present, as startThisActivityArchive provides.
            magazineDao=(MagazineDao) getIntent().getSerializableExtra(EXTRA_OBJECT_ARRAY);
            postId = magazineDao.getId();
            setTitle(magazineDao.getTitle());
        }

        // Created only after the dao fields are set, because both getItem and getCount read them.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mPager);
        // Created last in onCreate, which is still before any click can reach onClick.
        commentObjectApi = new CommentObjectApi(ctx, commentApiResultListener);
    }

    /**
     * Opens the pager over a single magazine's item_data pages.
     */
    public static void startThisActivity(Context ctx, MagazineItemDao magazineItemDao) {
        Intent intent = new Intent(ctx, DetailMagzActivity.class);
        intent.putExtra(EXTRA_OBJECT, magazineItemDao);
        ctx.startActivity(intent);
    }

    /**
     * Opens the pager over an archive's magazine_data entries; EXTRA_OBJECT stays unset, which is
     * what sends onCreate to the archive branch.
     */
    public static void startThisActivityArchive(Context ctx, MagazineDao magazineDao) {
        Intent intent = new Intent(ctx, DetailMagzActivity.class);
        intent.putExtra(EXTRA_OBJECT_ARRAY, magazineDao);
        ctx.startActivity(intent);
    }

    CommentObjectApi.ApiResultListener commentApiResultListener = new CommentObjectApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndGone();
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(String message) {
            // A successful post clears and unfocuses the field and shows the server's message; a
            // failure keeps the text.
            myProgressView.stopAndGone();
            etComment.setText("");
            etComment.clearFocus();
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Hides the keyboard only when an EditText holds focus, using etComment's window token.
     */
    private void hideSoftKeyboard() {
        if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
        }
    }

    /**
     * FragmentStatePagerAdapter can destroy off-screen fragments and recreate them from saved
     * state. The page fragments therefore rebuild themselves from their argument Bundle rather
     * than from fields set at construction.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            // Example: an archive with 4 magazine_data entries gives getCount 4, and position 2
            // yields a ScreenSlidePageFragmentArchive for the third entry.
            if(magazineItemDao == null){
                itemMagazineArchive=magazineDao.getMagazine_data().get(position);
                fragment = ScreenSlidePageFragmentArchive.getInstance(itemMagazineArchive);
            }else {
                itemMagazineDao = magazineItemDao.getItem_data().get(position);
                fragment = ScreenSlidePageFragment.getInstance(itemMagazineDao);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Uses the same null test as getItem, so the count always matches the list that
            // getItem indexes.
            return magazineItemDao != null ? magazineItemDao.getItem_data().size() :
                    magazineDao.getMagazine_data().size();
        }
    }

    public static class ScreenSlidePageFragment extends Fragment {

        Context ctx;
        MagazineItemDao.MagazinePageDao itemMagz;

        /**
         * The item travels as a serializable argument under "item_magz", so it comes back when the
         * fragment is recreated.
         */
        public static ScreenSlidePageFragment getInstance(MagazineItemDao.MagazinePageDao item){
            ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("item_magz", item);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // ctx is captured for the click handler. The page shows the resized cover, and a tap
            // opens the zoom screen with the cover's original path.
            ctx = getActivity();
            itemMagz = (MagazineItemDao.MagazinePageDao) getArguments().getSerializable("item_magz");
            ImageView imageView = new ImageView(getActivity());
            AQuery aq = new AQuery(getActivity());
            aq.id(imageView).image(itemMagz.getCover().getResize());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZoomImageActivity.startThisActivity(ctx, itemMagz.getCover().getOriginal());
                }
            });
            return imageView;
        }

    }

    /**
     * Archive version of the page above. Its item is a full MagazineItemDao, not a
     * MagazinePageDao.
     */
    public static class ScreenSlidePageFragmentArchive extends Fragment {

        Context ctx;
        MagazineItemDao itemMagz;

        /**
         * Uses the same "item_magz" key as ScreenSlidePageFragment; each fragment reads it back
         * with its own cast.
         */
        public static ScreenSlidePageFragmentArchive getInstance(MagazineItemDao item){
            ScreenSlidePageFragmentArchive fragment = new ScreenSlidePageFragmentArchive();
            Bundle bundle = new Bundle();
            bundle.putSerializable("item_magz", item);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            ctx = getActivity();
            itemMagz = (MagazineItemDao) getArguments().getSerializable("item_magz");
            ImageView imageView = new ImageView(getActivity());
            AQuery aq = new AQuery(getActivity());
            aq.id(imageView).image(itemMagz.getCover().getResize());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZoomImageActivity.startThisActivity(ctx, itemMagz.getCover().getOriginal());
                }
            });
            return imageView;
        }

        /**
         * Puts only the title into a new ObjectDao and shows the share dialog under the tag
         * "dialog" through this fragment's manager.
         */
        private void shareNews(){
            ObjectDao objectDao = new ObjectDao();
            objectDao.setTitle(itemMagz.getTitle());

            DialogFragment newFragment = ShareMenuDialogFragment.newInstance(objectDao);
            newFragment.show(getFragmentManager(), "dialog");
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnComment:
                if (Utils.isLoggedIn(ctx)) {
                    // First tap on a hidden field only reveals it; a later tap sends non-empty
                    // text for postId.
                    if (etComment.getVisibility() == View.GONE) {
                        etComment.setVisibility(View.VISIBLE);
                    } else {
                        if (etComment.getText() != null && etComment.getText().length() > 0) {
                            hideSoftKeyboard();
                            commentObjectApi.magazine(ctx, postId,
                                    etComment.getText().toString());
                        } else {
                            Toast.makeText(ctx, "Comment form still empty", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                } else {
                    // Guests are sent to LoginActivity with REQ_CODE instead of posting.
                    Intent intent = new Intent(ctx, LoginActivity.class);
                    startActivityForResult(intent, LoginActivity.REQ_CODE);
                }
                break;
            case R.id.btnShowAllComment:
                // Opens the full comment list for the same post, with "magazine" as the type
                // extra.
                CommentMagzActivity.startThisActivity(ctx, "magazine", postId);
                break;
            default:
                break;
        }

    }
}
