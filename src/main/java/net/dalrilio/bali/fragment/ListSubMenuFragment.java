/*
 * Shows a three-level menu for one category, fetched through ListMenuApi, as nested rows that
 * expand on tap. onCreateView reads the category id from the arguments that newInstance sets, and
 * it starts the request. On success the listener replaces listMenuDao and rebuilds the top rows
 * with initMenu. Tapping a row either fills its child container through initSubMenu or
 * initSubSubMenu, or asks MainActivity.displayView to show content for the chosen ids.
 * category_id, inflater and ctx are set in onCreateView and read later by the row builders and
 * click handlers, so those must not run before the view is created.
 */
package net.dalrilio.bali.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.ImageOptions;

import id.welmevio.ulinapi.apis.ListMenuApi;
import id.welmevio.ulinapi.daos.MenuDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.MainActivity;
import net.dalrilio.bali.R;
import net.dalrilio.bali.views.MyProgressView;

public class ListSubMenuFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the category id and onCreateView reads it back.
     */
    public static final String ARG_CATEGORY_ID = "ListSubMenuFragment.CategoryID";

    String category_id;

    MyProgressView myProgressView;
    ListMenuApi listMenuApi;
    /**
     * Top-level items of the latest successful response, cleared and refilled on each success and
     * then rendered by initMenu.
     */
    private List<MenuDao> listMenuDao = new ArrayList<>();

    Context ctx;
    LayoutInflater inflater;
    LinearLayout linMenu;

    /**
     * Carries the category id in the arguments bundle, which the framework keeps when it recreates
     * the fragment; onCreateView expects this argument to be present.
     */
    public static ListSubMenuFragment newInstance(String category_id) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY_ID, category_id);
        ListSubMenuFragment fmnt = new ListSubMenuFragment();
        fmnt.setArguments(bundle);
        return fmnt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity();
        this.inflater = inflater;

        View v = inflater.inflate(R.layout.fragment_sub_menu, container, false);
        // getArguments() must be non-null here, which holds when the fragment was made through
        // newInstance.
        category_id = getArguments().getString(ARG_CATEGORY_ID);

        //---------------Progress View--------------------//
        myProgressView = (MyProgressView) v.findViewById(R.id.progress_view);

        linMenu = (LinearLayout) v.findViewById(R.id.linMenu);

        // listMenuListener is already set at this point because field initialisers run before any
        // lifecycle method.
        listMenuApi = new ListMenuApi(getActivity(), listMenuListener);
        listMenuApi.callApi(category_id);

        // Retry repeats the request with the same category id, and a success again clears and
        // rebuilds the rows.
        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listMenuApi.callApi(category_id);
            }
        });

        return v;
    }

    ListMenuApi.ApiResultListener listMenuListener = new ListMenuApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            myProgressView.stopAndError(errorMessage, true);
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(List<MenuDao> listData) {
            // Clearing first makes a retry replace the rows instead of appending duplicates.
            listMenuDao.clear();

            myProgressView.stopAndGone();
            listMenuDao.addAll(listData);
            initMenu(linMenu);
        }
    };

    /**
     * Rebuilds every top-level row from listMenuDao. Each row uses the visibility of its own child
     * container as its expanded state. Visible means already expanded, so a tap opens content via
     * displayView with only the main menu id. Hidden with sub-items fills the container via
     * initSubMenu. Hidden with no sub-items opens the content and sets the activity title. An
     * empty list just leaves linMenu with no children.
     */
    private void initMenu(LinearLayout linMenu) {
        linMenu.removeAllViews();
        for (int i = 0; i < listMenuDao.size(); i++) {
            linMenu.setVisibility(View.VISIBLE);
            View v = inflater.inflate(R.layout.row_menu_sighseeing, null);
            TextView tvMenuName = (TextView) v.findViewById(R.id.tvSubMenuName);
            TextView tvMenuDesc = (TextView) v.findViewById(R.id.tvMenuDesc);
            ImageView view = (ImageView) v.findViewById(R.id.ivSubMenu);
            final LinearLayout linSubMenu = (LinearLayout) v.findViewById(R.id.linSubMenu);
            LinearLayout linBg = (LinearLayout) v.findViewById(R.id.linBg);

            // Final so the listener created in this iteration refers to this row's item rather
            // than to the loop index.
            final MenuDao item = listMenuDao.get(i);
            tvMenuName.setText(item.getTitle());

            tvMenuDesc.setVisibility(View.GONE);

            ImageOptions options = new ImageOptions();
            options.round = (int) ctx.getResources().getDimension(R.dimen.dimens_10dp);

            linBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (linSubMenu.getVisibility() == View.VISIBLE) {
                        // The host activity must be a MainActivity for this cast; the two trailing
                        // nulls mean no sub or sub-sub level was chosen.
                        MainActivity activity = (MainActivity) getActivity();
                        activity.displayView(category_id, false, false, item.getMainmenu_id(), null, null);
                    } else {
                        if (item.getNum_sub() > 0) {
                            initSubMenu(linSubMenu, item.getSub(), item.getMainmenu_id());
                        } else {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.displayView(category_id, false, false, item.getMainmenu_id(), null, null);
                            activity.setTitle(item.getTitle());
                        }
                    }
                }
            });
            linMenu.addView(v);
        }
    }

    /**
     * Second level: fills a tapped row's child container with one row per sub-menu entry.
     * mainmenu_id is passed in so a click can call displayView with both ids, for example
     * (category_id, false, false, mainmenu_id, submenu_id, null). Here the title is set when a row
     * expands into sub-sub entries, and it is left unchanged when the row opens content.
     */
    private void initSubMenu(LinearLayout linSubMenu, List<MenuDao.SubMenuDao> listSubMenuDao, final String mainmenu_id) {
        // Clearing first keeps repeated expansion from stacking duplicate rows.
        linSubMenu.removeAllViews();
        for (int i = 0; i < listSubMenuDao.size(); i++) {
            linSubMenu.setVisibility(View.VISIBLE);
            View v = inflater.inflate(R.layout.row_menu_sighseeing, null);
            TextView tvMenuName = (TextView) v.findViewById(R.id.tvSubMenuName);
            TextView tvMenuDesc = (TextView) v.findViewById(R.id.tvMenuDesc);
            ImageView view = (ImageView) v.findViewById(R.id.ivSubMenu);
            final LinearLayout linSubSubMenu = (LinearLayout) v.findViewById(R.id.linSubMenu);
            LinearLayout linBg = (LinearLayout) v.findViewById(R.id.linBg);

            final MenuDao.SubMenuDao item = listSubMenuDao.get(i);
            tvMenuName.setText(item.getTitle());

            tvMenuDesc.setVisibility(View.GONE);

            ImageOptions options = new ImageOptions();
            options.round = (int) ctx.getResources().getDimension(R.dimen.dimens_10dp);

            linBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity activity = (MainActivity) getActivity();
                    if (linSubSubMenu.getVisibility() == View.VISIBLE) {
                        activity.displayView(category_id, false, false, mainmenu_id, item.getSubmenu_id(),
                                null);
                    } else {
                        if (item.getNum_subsub() > 0) {
                            initSubSubMenu(linSubSubMenu, item.getSubsub(), mainmenu_id, item.getSubmenu_id());
                            activity.setTitle(item.getTitle());
                        } else {
                            activity.displayView(category_id, false, false, mainmenu_id, item.getSubmenu_id(),
                                    null);
                        }
                    }
                }
            });
            linSubMenu.addView(v);
        }
    }

    /**
     * Third and deepest level: each row opens content with all three ids and sets the activity
     * title, and these rows never expand further.
     */
    private void initSubSubMenu(LinearLayout linSubSubMenu,
                                List<MenuDao.SubMenuDao.SubSubMenuDao> listSubSubMenuDao,
                                final String mainmenu_id, final String submenu_id) {
        linSubSubMenu.removeAllViews();
        for (int i = 0; i < listSubSubMenuDao.size(); i++) {
            linSubSubMenu.setVisibility(View.VISIBLE);
            View v = inflater.inflate(R.layout.row_menu_sighseeing, null);
            TextView tvMenuName = (TextView) v.findViewById(R.id.tvSubMenuName);
            TextView tvMenuDesc = (TextView) v.findViewById(R.id.tvMenuDesc);
            ImageView view = (ImageView) v.findViewById(R.id.ivSubMenu);
            final LinearLayout linSubSubSubMenu = (LinearLayout) v.findViewById(R.id.linSubMenu);
            LinearLayout linBg = (LinearLayout) v.findViewById(R.id.linBg);

            // Hidden because this level has no deeper entries to put in the row's child container.
            linSubSubSubMenu.setVisibility(View.GONE);

            final MenuDao.SubMenuDao.SubSubMenuDao item = listSubSubMenuDao.get(i);
            tvMenuName.setText(item.getTitle());

            tvMenuDesc.setVisibility(View.GONE);

            ImageOptions options = new ImageOptions();
            options.round = (int) ctx.getResources().getDimension(R.dimen.dimens_10dp);

            linBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.displayView(category_id, false, false, mainmenu_id,
                            submenu_id, item.getSubsubmenu_id());
                    activity.setTitle(item.getTitle());
                }
            });
            linSubSubMenu.addView(v);
        }
    }

}
