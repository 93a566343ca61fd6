/*
 * Builds the navigation drawer: a profile header shown only to a logged-in user, a list of
 * category rows fetched from ListCategoryApi, and fixed entries for Ulin Indonesia, weather, help,
 * adding a point of interest and logout. onCreateView finds the views, routes every clickable to
 * this fragment's onClick and starts the category request. listCategoryListener stores the result
 * and calls initMainMenu, which rebuilds the rows from listCategoryDao. limitShowingMenu and
 * selectionId are shared state that clicks change before rebuilding, so the row count and the
 * highlighted row follow them. Clicks cast the host to MainActivity, so the fragment must live in
 * that activity.
 */
package net.dalrilio.bali.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import id.welmevio.ulinapi.apis.ListCategoryApi;
import id.welmevio.ulinapi.daos.CategoryDao;
import id.welmevio.ulinapi.daos.UserDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.AddPoiActivity;
import net.dalrilio.bali.HelpActivity;
import net.dalrilio.bali.MainActivity;
import net.dalrilio.bali.ProfileActivity;
import net.dalrilio.bali.R;
import net.dalrilio.bali.WeatherActivity;
import net.dalrilio.bali.utils.FontsFactory;
import net.dalrilio.bali.views.CircularImageView;
import net.dalrilio.bali.views.MyProgressView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The type Sliding menu fragment.
 */
public class SlidingMenuFragment extends Fragment implements View.OnClickListener {
    /**
     * The Lin nav menu.
     */
    LinearLayout linNavMenu, /**
     * The Lin logout.
     */
    linLogout, /**
     * The Lin add poi.
     */
    linAddPOI, /**
     * The Lin help.
     */
    linHelp, /**
     * The Lin weather.
     */
    linWeather, /**
     * The Lin ulin ulin.
     */
    linUlinUlin;
    /**
     * The Aq.
     */
    AQuery aq;
    /**
     * The Ctx.
     */
    Context ctx;
    /**
     * The Inflater.
     */
    LayoutInflater inflater;
    /**
     * The List category dao.
     */
    List<CategoryDao> listCategoryDao = new ArrayList<>();
    /**
     * The Tv more menus.
     */
    TextView tvMoreMenus, /**
     * The Tv profile email.
     */
    tvProfileEmail, /**
     * The Tv profile phone.
     */
    tvProfilePhone, /**
     * The Tv profile name.
     */
    tvProfileName;
    /**
     * The Iv profile.
     */
    CircularImageView ivProfile;
    /**
     * The My progress view.
     */
    MyProgressView myProgressView;
    /**
     * The List category api.
     */
    ListCategoryApi listCategoryApi;
    /**
     * The User dao.
     */
    UserDao userDao;
    /**
     * The Limit showing menu.
     */
    int limitShowingMenu = 3;
    /**
     * The Selection id.
     */
    String selectionId = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept because initMainMenu inflates rows later, when the category request
        // answers, outside this method.
        this.inflater = inflater;
        ctx = getActivity();
        aq = new AQuery(ctx);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_menu, container, false);
        linNavMenu = (LinearLayout) v.findViewById(R.id.linNavMenu);
        linLogout = (LinearLayout) v.findViewById(R.id.linLogout);
        linWeather = (LinearLayout) v.findViewById(R.id.linWeather);
        linHelp = (LinearLayout) v.findViewById(R.id.linHelp);
        linAddPOI = (LinearLayout) v.findViewById(R.id.linAddPOI);
        linUlinUlin = (LinearLayout) v.findViewById(R.id.linUlinUlin);
        myProgressView = (MyProgressView) v.findViewById(R.id.progress_view);

        tvProfileName = (TextView) v.findViewById(R.id.tvProfileName);
        tvProfileEmail = (TextView) v.findViewById(R.id.tvProfileEmail);
        tvProfilePhone = (TextView) v.findViewById(R.id.tvProfilePhone);
        ivProfile = (CircularImageView) v.findViewById(R.id.ivProfile);

        tvMoreMenus = (TextView) v.findViewById(R.id.tvMoreMenus);

        // All seven clickables share this fragment as listener; onClick tells them apart by view
        // id.
        v.findViewById(R.id.navMenuProfile).setOnClickListener(this);
        linLogout.setOnClickListener(this);
        linWeather.setOnClickListener(this);
        linAddPOI.setOnClickListener(this);
        tvMoreMenus.setOnClickListener(this);
        linUlinUlin.setOnClickListener(this);
        linHelp.setOnClickListener(this);

        // setupProfile is only reached when a user is logged in, as it reads fields of the stored
        // user; otherwise the whole header is removed from layout.
        if (Utils.isLoggedIn(ctx)) {
            v.findViewById(R.id.navMenuProfile).setVisibility(View.VISIBLE);
            setupProfile();
        } else v.findViewById(R.id.navMenuProfile).setVisibility(View.GONE);

        // The request starts on every view creation; its pre-call, success and error callbacks
        // arrive through listCategoryListener below.
        listCategoryApi = new ListCategoryApi(ctx, listCategoryListener);
        listCategoryApi.callApi();

        // Retry reuses the same api object, so its result reaches the same listener and goes
        // through the same path as the first call.
        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listCategoryApi.callApi();
            }
        });

        return v;
    }

    /**
     * Reads the logged-in user from Utils on every call; callers check first that a user is
     * logged in, as a null user would fail at getFirst_name().
     */
    private void setupProfile() {
        userDao = Utils.getLoggedUser(ctx);
        tvProfileName.setText(userDao.getFirst_name() + " " + userDao.getLast_name());
        tvProfileEmail.setText(userDao.getEmail());
        tvProfilePhone.setText(userDao.getPhone());
        // The two booleans turn on AQuery's memory and file cache, 0 asks for no downscaling, and
        // circle_bg is shown when the photo cannot be loaded.
        aq.id(ivProfile).image(userDao.getPhoto_path(), true, true, 0, R.drawable.circle_bg);
    }

    /**
     * Gets drawable.
     *
     * @param position the position
     * @return the drawable
     */
    public Drawable getDrawable(int position) {
        // Maps positions 0 to 6 onto fixed icons, for example 3 gives ic_activities; any other
        // position falls through the switch and returns null.
        Drawable drawable = null;
        switch (position) {
            case 0:
                drawable = getResources().getDrawable(R.drawable.ic_food);
                break;
            case 1:
                drawable = getResources().getDrawable(R.drawable.ic_hotel);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.ic_sightseeing);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.ic_activities);
                break;
            case 4:
                drawable = getResources().getDrawable(R.drawable.ic_culture);
                break;
            case 5:
                drawable = getResources().getDrawable(R.drawable.ic_ulin);
                break;
            case 6:
                drawable = getResources().getDrawable(R.drawable.ic_setting);
                break;
        }
        return drawable;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs setupProfile on each resume so the header shows the user stored at that moment, for
        // instance after returning from ProfileActivity.
        if (Utils.isLoggedIn(ctx))
            setupProfile();
    }

    /**
     * The Api result listener -> List Category
     */
    ListCategoryApi.ApiResultListener listCategoryListener = new ListCategoryApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndError(errorMessage, true);
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(List<CategoryDao> listData) {
            // New categories are appended to whatever listCategoryDao already holds.
            listCategoryDao.addAll(listData);
            myProgressView.stopAndGone();
            // Five or fewer categories are all shown; more than five show only three, with the
            // rest behind More Menus. For example 4 categories give a limit of 4, and 8 give 3.
            if (listCategoryDao.size() <= 5) {
                limitShowingMenu = listCategoryDao.size();
            } else {
                limitShowingMenu = 3;
            }
            initMainMenu();
        }
    };

    private void initMainMenu() {
        if (listCategoryDao != null) {
            // Clearing first lets this method be called after every click without stacking
            // duplicate rows.
            linNavMenu.removeAllViews();
            // Both bounds apply: a limit of 3 with only 2 categories draws 2 rows, and the limit
            // can exceed the size after More Menus sets it.
            for (int i = 0; i < limitShowingMenu && i < listCategoryDao.size(); i++) {
                // The container is only made visible once at least one row exists, so with no
                // categories it keeps its layout visibility.
                linNavMenu.setVisibility(View.VISIBLE);
                View v = inflater.inflate(R.layout.row_nav_menu, null);
                final CategoryDao item = listCategoryDao.get(i);

                TextView tvNavMenuTitle = (TextView) v.findViewById(R.id.tvNavMenuTitle);
                ImageView ivNavMenu = (ImageView) v.findViewById(R.id.ivNavMenu);
                LinearLayout bgNavMenu = (LinearLayout) v.findViewById(R.id.bgNavMenu);
                // The row whose category id equals selectionId is highlighted; the non-category
                // entries in onClick reset selectionId to "0".
                if (item.getCategory_id().equals(selectionId)) {
                    bgNavMenu.setSelected(true);
                } else {
                    bgNavMenu.setSelected(false);
                }

                // AQuery loads the cover URL into the row icon, not the local drawables from
                // getDrawable.
                aq.id(ivNavMenu).image(item.getCover());
                tvNavMenuTitle.setText(item.getName());
                tvNavMenuTitle.setTypeface(FontsFactory.roundsBlack(ctx));

                tvNavMenuTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is stored before initMainMenu runs, so the rebuilt rows
                        // move the highlight to the clicked category.
                        MainActivity activity = (MainActivity) getActivity();
                        selectionId = item.getCategory_id();
                        activity.setTitle(item.getName());
                        // The Culture category, matched by name ignoring case, differs only in
                        // passing false instead of true as the second displayView argument.
                        if (item.getName().equalsIgnoreCase("Culture")) {
                            activity.displayView(item.getCategory_id(), false, false, null, null, null);
                            initMainMenu();
                        } else {
                            activity.displayView(item.getCategory_id(), true, false, null, null, null);
                            initMainMenu();
                        }
                    }
                });
                linNavMenu.addView(v);
            }
            CalligraphyContextWrapper wrapper = new CalligraphyContextWrapper(ctx);
        }
    }

    @Override
    public void onClick(View v) {
        // Entries that leave the category list reset selectionId to "0" and rebuild so no row
        // stays highlighted; Add POI and Logout leave the selection as it is.
        MainActivity activity = (MainActivity) getActivity();
        switch (v.getId()) {
            case R.id.navMenuProfile:
                selectionId = "0";
                initMainMenu();
                ProfileActivity.startThisActivity(ctx);
                break;
            case R.id.linUlinUlin:
                selectionId = "0";
                activity.setTitle("Ulin Indonesia");
                activity.displayView(null, false, true, null, null, null);
                initMainMenu();
                break;
            case R.id.linWeather:
                WeatherActivity.startThisActivity(ctx);
                selectionId = "0";
                initMainMenu();
                break;
            case R.id.linHelp:
                HelpActivity.startThisActivity(ctx);
                selectionId = "0";
                initMainMenu();
                break;
            case R.id.linAddPOI:
                AddPoiActivity.startThisActivity(ctx);
                break;
            case R.id.linLogout:
                activity.showDialogLogout();
                break;
            case R.id.tvMoreMenus:
                // The label text doubles as the toggle state. More Menus shows every category and
                // reveals the four extra entries; Less Menus goes back to three rows and hides
                // them. With 4 categories, Less Menus draws 3 rows even though 4 were shown at
                // first.
                if (tvMoreMenus.getText().toString().equals("More Menus")) {
                    limitShowingMenu = listCategoryDao.size();
                    linLogout.setVisibility(View.VISIBLE);
                    linWeather.setVisibility(View.VISIBLE);
                    linAddPOI.setVisibility(View.VISIBLE);
                    linHelp.setVisibility(View.VISIBLE);
                    tvMoreMenus.setText("Less Menus");
                } else {
                    limitShowingMenu = 3;
                    tvMoreMenus.setText("More Menus");
                    linLogout.setVisibility(View.GONE);
                    linAddPOI.setVisibility(View.GONE);
                    linWeather.setVisibility(View.GONE);
                    linHelp.setVisibility(View.GONE);
                }
                // The rebuild applies the new limitShowingMenu for either branch.
                initMainMenu();
                break;
        }
    }
}
