/*
 * Lists objects for a category and menu chain, a random set, nearby results or a keyword search,
 * and loads further pages when the list comes to rest at its end. newInstance packs the ids into
 * arguments that onViewCreated reads back. onViewCreated then wires the views, a quick-return
 * scroll listener and the location manager, and sends the first request. The field typeCallAPI
 * selects the request kind and is shared, together with pages and limit, by callAPI, the search
 * handlers, the scroll check and listObjectListener. The listener appends rows to listObject or
 * replaces them. The bottom menu buttons start other activities, and picking a region starts the
 * host activity's intent again.
 */
package net.dalrilio.bali.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;

import id.welmevio.ulinapi.apis.ListObjectPageApi;
import id.welmevio.ulinapi.daos.ObjectDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.ChooseRegionActivity;
import net.dalrilio.bali.DetailObjectActivity;
import net.dalrilio.bali.FavoriteActivity;
import net.dalrilio.bali.NearbyMapsActivity;
import net.dalrilio.bali.R;
import net.dalrilio.bali.ScheduleActivity;
import net.dalrilio.bali.TourActivity;
import net.dalrilio.bali.adapters.MyAdapterObject;
import net.dalrilio.bali.utils.GMSLocationManager;
import net.dalrilio.bali.views.MyProgressView;

public class ListObjectFragment extends Fragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener ,
        AbsListView.OnScrollListener {

    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    public static final String ARG_CATEGORY_ID = "ListSubMenuFragment.CategoryID";
    public static final String ARG_MENU_ID = "ListSubMenuFragment.MenuID";
    public static final String ARG_SUBMENU_ID = "ListSubMenuFragment.SubMenuID";
    public static final String ARG_SUBSUBMENU_ID = "ListSubMenuFragment.SubSubMenuID";
    public static final String ARG_ISFAV = "ListSubMenuFragment.IsFav";

    /**
     * Request kind used by callAPI. It starts at 1, a search sets it to 3, and a failed search
     * puts it back to 1.
     */
    int typeCallAPI = 1;
    RelativeLayout viewSearch, menu_tour;
    LinearLayout menuBottom,
            bottomProgress;
    Context ctx;

    MyAdapterObject adapter ;
    ListObjectPageApi listObjectPageApi;

    ListView myListView;
    MyProgressView myProgressView;
    String menu_id, submenu_id , subsubmenu_id, category_id , title;
    EditText etSearch  ;
    boolean isLoadMore = false ;
    boolean isFav = false;
    /**
     * Backing list shared with the adapter and changed only in place, followed by
     * notifyDataSetChanged.
     */
    private List<ObjectDao> listObject = new ArrayList<ObjectDao>() ;
    LinearLayout menu_nearby, menu_favorite, menu_schedule, menu_city;
    private GMSLocationManager mGmsLocationManager;
    /**
     * Stays null until a cached or fresh fix is set. While it is null, callAPI returns early for
     * the kinds that need coordinates.
     */
    private Location myLocation ;

    /**
     * Any of the ids may be null. callAPI uses the deepest non-null id in the chain, and it sends
     * the random request when category_id is null.
     */
    public static ListObjectFragment newInstance(String category_id,
                                                 String menu_id,
                                                 String submenu_id,
                                                 String subsubmenu_id,
                                                 boolean isFav) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY_ID, category_id);
        bundle.putString(ARG_MENU_ID , menu_id);
        bundle.putString(ARG_SUBMENU_ID , submenu_id);
        bundle.putString(ARG_SUBSUBMENU_ID, subsubmenu_id);
        bundle.putBoolean(ARG_ISFAV , isFav);
        ListObjectFragment fragment = new ListObjectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * All ids are null, so callAPI with the default kind 1 sends the random request. isFav is set
     * to true.
     */
    public static ListObjectFragment newInstance() {
        return newInstance(null, null, null,
                null, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ctx = getActivity();
        View v = inflater.inflate(R.layout.fragment_list_object, container, false);


        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Requires the fragment to have been built through newInstance, because getArguments() is
        // null otherwise and these reads throw.
        category_id = getArguments().getString(ARG_CATEGORY_ID);
        menu_id = getArguments().getString(ARG_MENU_ID);
        submenu_id = getArguments().getString(ARG_SUBMENU_ID);
        subsubmenu_id = getArguments().getString(ARG_SUBSUBMENU_ID);
        isFav = getArguments().getBoolean(ARG_ISFAV);

        myProgressView = (MyProgressView) v.findViewById(R.id.progress_view);

        myListView = (ListView) v.findViewById(android.R.id.list);
        menuBottom = (LinearLayout) v.findViewById(R.id.linMenuBottom);
        menu_nearby = (LinearLayout) v.findViewById(R.id.menu_nearby);
        menu_tour = (RelativeLayout) v.findViewById(R.id.menu_tour);
        menu_favorite = (LinearLayout) v.findViewById(R.id.menu_favorite);
        menu_schedule = (LinearLayout) v.findViewById(R.id.menu_schedule);
        menu_city = (LinearLayout) v.findViewById(R.id.menu_city);

        bottomProgress = (LinearLayout) v.findViewById(R.id.bottomProgress);

        // Every menu item, the search field and the search button share this fragment's onClick,
        // which tells them apart by view id.
        menu_city.setOnClickListener(this);
        menu_schedule.setOnClickListener(this);
        menu_favorite.setOnClickListener(this);

        menu_tour.setOnClickListener(this);

        menu_nearby.setOnClickListener(this);

        viewSearch = (RelativeLayout) v.findViewById(R.id.viewSearch);

        etSearch  =(EditText) v.findViewById(R.id.etSearch);
        etSearch.setOnClickListener(this);
        v.findViewById(R.id.btnSearch).setOnClickListener(this);

        adapter = new MyAdapterObject(getActivity(), listObject,getFragmentManager());
        myListView.setOnItemClickListener(this);
        listObjectPageApi = new ListObjectPageApi(
                getActivity(),listObjectListener);

        // setupScroll adds the header and footer views before setAdapter, which older Android
        // releases require.
        setupScroll();

        myListView.setAdapter(adapter);

        //GPS
        mGmsLocationManager = GMSLocationManager.attach(getActivity()).timeOut(5000);

        // With a cached fix the first request is made at once; otherwise once a fix arrives.
        myLocation = mGmsLocationManager.getLastLocation();

        if (myLocation == null) {
            //Obtain location once.
            mGmsLocationManager.getCurrentLocation(new GMSLocationManager.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    // Add callback to handle async get location event
                    if (location != null && myLocation == null) {
                        myLocation = location;
                        callAPI(typeCallAPI);
                    }
                }
            });
        } else {
            callAPI(typeCallAPI);
        }

        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current kind, which after a failed search has already been
                // reset to 1.
                callAPI(typeCallAPI);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's search action starts a new search from page 1 that replaces the
                // list. Other actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    typeCallAPI = 3;
                    pages = 1;
                    isLoadMore = false;
                    callAPI(typeCallAPI);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mGmsLocationManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        mGmsLocationManager.stop();
    }

    private void setupScroll(){
        Resources r = getResources();
        // Pixel sizes for the search bar and the bottom menu. For example, at a density of 2, 50dp
        // is 100 px, so headerTranslation becomes -100.
        int headerHeight = r.getDimensionPixelSize(R.dimen.dimens_50dp);
        int footerHeight = r.getDimensionPixelSize(R.dimen.dimens_75dp);
        int headerTranslation = -headerHeight;
        int footerTranslation = -footerHeight;
        // Empty, non-selectable footer and header views. The header shifts adapter positions by
        // one, which onItemClick makes up for.
        myListView.addFooterView(new View(getActivity()),null,false);
        myListView.addHeaderView(new View(getActivity()),null,false);

        // The header is given a negative offset so the search bar slides up out of view. The
        // footer is given -footerTranslation, which is the positive footerHeight, so the bottom
        // menu slides down.
        QuickReturnListViewOnScrollListener qrScroll = new QuickReturnListViewOnScrollListener(QuickReturnType.BOTH, viewSearch, headerTranslation,menuBottom,-footerTranslation);
        qrScroll.setCanSlideInIdleScrollState(true);
        //set onscroll listener
        qrScroll.registerExtraOnScrollListener(this);
        myListView.setOnScrollListener(qrScroll);
        // Leaves room above the first row for the search bar. onScroll sets this padding again
        // from the bar's current height whenever row 0 is first visible.
        myListView.setPadding(0, viewSearch.getHeight()+15, 0, 0);
        myListView.setClipToPadding(false);

    }

    /**
     * For kind 1 with a category, the deepest non-null id wins. For example, category "3", menu
     * "7" and submenu null lead to callApiMenu. Coordinates are sent as strings built from the
     * doubles: longitude first for browse and nearby, latitude first for search.
     */
    private void callAPI(int typeCallAPI){
        // Location-based calls wait for the first fix, which makes the call again when it comes.
        if(myLocation == null && (typeCallAPI == 2 || typeCallAPI == 3 || (typeCallAPI == 1 && category_id != null))) {
            return;
        }
        if(typeCallAPI == 1) {
            if(category_id != null){
                if(subsubmenu_id != null) {
                    listObjectPageApi.callApiSubSubMenu(
                            ctx,
                            category_id,
                            "" + myLocation.getLongitude(),
                            "" + myLocation.getLatitude(),
                            limit,
                            pages,
                            menu_id,
                            submenu_id,
                            subsubmenu_id);
                }else if(submenu_id != null) {
                    listObjectPageApi.callApiSubMenu(
                            ctx,
                            category_id,
                            "" + myLocation.getLongitude(),
                            "" + myLocation.getLatitude(),
                            limit,
                            pages,
                            menu_id,
                            submenu_id);
                }else if(menu_id != null) {
                    listObjectPageApi.callApiMenu(
                            ctx,
                            category_id,
                            "" + myLocation.getLongitude(),
                            "" + myLocation.getLatitude(),
                            limit,
                            pages,
                            menu_id);
                }else {
                    listObjectPageApi.callApiCategory(
                            ctx,
                            category_id,
                            "" + myLocation.getLongitude(),
                            "" + myLocation.getLatitude(),
                            limit,
                            pages);
                }
            }
            else{
                // Without a category, the random request sends no coordinates, so the guard above
                // lets it through even with no fix.
                listObjectPageApi.callApiRandom(
                        ctx,
                        limit,
                        pages);
            }
        }else if(typeCallAPI == 2){
            listObjectPageApi.callApiNearMe(
                    ctx,
                    "" + myLocation.getLongitude(),
                    "" + myLocation.getLatitude(),
                    limit,
                    pages);
        }else if(typeCallAPI == 3){
            // Null ids are sent as empty strings for search; the fields keep their null.
            listObjectPageApi.callApiSearch(
                    ctx,
                    category_id == null ? "" : category_id,
                    menu_id == null ? "" : menu_id,
                    submenu_id == null ? "" : submenu_id,
                    subsubmenu_id == null ? "" : subsubmenu_id,
                    etSearch.getText().toString(),
                    ""+myLocation.getLatitude(),
                    ""+myLocation.getLongitude(),
                    limit,
                    pages);
        }
        else {
            // Any kind other than 1, 2 or 3 asks for favorites with the context only.
            listObjectPageApi.callApiFavorite(
                    ctx);
        }
    }

    @Override
    public void onClick(View v) {
        // All four menu highlights are cleared before any click is handled, including clicks on
        // the search field and the search button.
        menu_favorite.setSelected(false);
        menu_nearby.setSelected(false);
        menu_schedule.setSelected(false);
        menu_city.setSelected(false);
        switch (v.getId()){
            case R.id.etSearch:
                InputMethodManager imm = (InputMethodManager) ctx.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etSearch, 0);
                etSearch.requestFocus();
                etSearch.setFocusableInTouchMode(true);
                break;
            case R.id.btnSearch:
                String keyword = etSearch.getText().toString();
                // getText().toString() returns a String, so any tap starts a search, even with an
                // empty field.
                if(keyword != null) {
                    typeCallAPI = 3;
                    pages = 1;
                    isLoadMore = false;
                    callAPI(typeCallAPI);
                }
                break;
            case R.id.menu_favorite:
                FavoriteActivity.startThisActivity(ctx);
                break;
            case R.id.menu_nearby:
                // Without a fix, null coordinates are passed to the map screen.
                NearbyMapsActivity.startThisActivity(
                        ctx,
                        myLocation == null ? null : myLocation.getLatitude() + "",
                        myLocation == null ? null : myLocation.getLongitude() + "",
                        null);
                break;
            case R.id.menu_tour:
                TourActivity.startThisActivity(ctx);
                break;
            case R.id.menu_schedule:
                ScheduleActivity.startThisActivity(ctx);
                break;
            case R.id.menu_city:
                // The fragment itself is passed so that the region result arrives in this
                // fragment's onActivityResult.
                ChooseRegionActivity.startThisActivity(
                        ListObjectFragment.this,
                        true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ChooseRegionActivity.REQ_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the host activity's own starting intent is launched again.
                    startActivity(getActivity().getIntent());
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    ListObjectPageApi.ApiResultListener listObjectListener = new ListObjectPageApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            // After a failed search the kind returns to browsing at page 1, and the progress view
            // shows "Back", so a retry reloads the browse list.
            if(typeCallAPI == 3){
                typeCallAPI = 1;
                pages = 1;
                isLoadMore = false;
                myProgressView.stopAndError("Back", true);
            }else {
                menu_favorite.setSelected(false);
                myProgressView.stopAndError(errorMessage, true);
            }
            // The bottom menu was hidden in the pre-call and is shown again here.
            bottomProgress.setVisibility(View.GONE);
            menuBottom.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Sets a bottom margin equal to the menu's height so the error view stays above the
            // bottom menu.
            params.setMargins(0, 0, 0, menuBottom.getHeight());
            myProgressView.setLayoutParams(params);
        }

        @Override
        public void onApiPreCall() {
            // A load-more request keeps the rows and shows the bottom spinner. A first load shows
            // the full progress view and hides the bottom menu.
            if(isLoadMore){
                myProgressView.stopAndGone();
                bottomProgress.setVisibility(View.VISIBLE);
            }else{
                myProgressView.startProgress();
                menuBottom.setVisibility(View.GONE);
            }
        }

        @Override
        public void onApiResultOk(List<ObjectDao> listData) {
            // Kind 4 is not set anywhere in this class; when it is the active kind, the favorite
            // highlight is cleared.
            if(typeCallAPI == 4) {
                menu_favorite.setSelected(false);
            }

            // Load-more appends rows; any other request replaces them. For example, a second page
            // of 10 rows added to the first 10 gives 20.
            if(!isLoadMore) {
                listObject.clear();
            }

            isLoadMore = false;
            myProgressView.stopAndGone();
            bottomProgress.setVisibility(View.GONE);
            listObject.addAll(listData);
            adapter.notifyDataSetChanged();
            menuBottom.setVisibility(View.VISIBLE);

            // Resets margins set by the error path.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,0,0,0);
            myProgressView.setLayoutParams(params);
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view added in setupScroll, so the position is reduced by one.
        // Because the header was added as non-selectable, clicks on it do not arrive here.
        DetailObjectActivity.startThisActivity(
                ctx,
                listObject.get(position-1));
    }

    /**
     * Page size stays 10; only pages grows as more is loaded (a new search starts at 1).
     */
    int limit = 10;
    int pages = 1;

    /**
     * Values from the most recent scroll callbacks, read by isScrollCompleted.
     */
    int currentFirstVisibleItem;
    int currentVisibleItemCount;
    int currentScrollState;

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;

        // The end-of-list check runs only on scroll state changes, so a load starts after
        // scrolling stops rather than during a fling.
        this.isScrollCompleted();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        // Padding for the search bar is kept only while the first row is showing, and it is
        // removed once the list scrolls past it.
        if(firstVisibleItem == 0) {
            myListView.setPadding(0, viewSearch.getHeight()+15, 0, 0);
            myListView.setClipToPadding(false);
        }else {
            myListView.setPadding(0,0,0,0);
        }
    }

    /**
     * Example: 10 rows plus the header and footer give getCount() 12. A first visible item of 4
     * with 8 visible gives 12 >= 12, so the next page loads if the list is idle and no load is
     * running.
     */
    private void isScrollCompleted() {
        // Fires when the list goes idle at its bottom with a page loaded and no load running.
        // After a failed load isLoadMore stays true until its retry or a new search.
        if (this.currentVisibleItemCount > 0 && !listObject.isEmpty()
                && this.currentFirstVisibleItem + this.currentVisibleItemCount >= myListView.getCount()
                && this.currentScrollState == SCROLL_STATE_IDLE && !isLoadMore) {
            isLoadMore = true;
            // Only the page number grows, so the next response is appended to the rows already
            // shown.
            pages++;
            bottomProgress.setVisibility(View.VISIBLE);
            // Top padding is set from the bottom spinner's height while the next page loads.
            myListView.setPadding(0, bottomProgress.getHeight()+15, 0, 0);
            myListView.setClipToPadding(false);
            callAPI(typeCallAPI);
        }
    }
}
