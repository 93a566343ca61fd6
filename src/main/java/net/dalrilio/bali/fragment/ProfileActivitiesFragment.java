/*
 * Shows a list of timeline entries from ListTimeLineApi. A boolean argument picks either the
 * user's own timeline or their news feed. Above the list sits a search bar and below it a menu
 * bar, and both slide away as the list scrolls. onCreateView binds the views, wires the menu, asks
 * GMSLocationManager for a position and starts the first fetch. The API listener drives the
 * progress view and swaps the results into the list the adapter already holds. Menu clicks open
 * other screens, and the nearby map also gets the last location known.
 */
package net.dalrilio.bali.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;

import id.welmevio.ulinapi.apis.ListTimeLineApi;
import id.welmevio.ulinapi.daos.TimeLineDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.ChooseRegionActivity;
import net.dalrilio.bali.FavoriteActivity;
import net.dalrilio.bali.NearbyMapsActivity;
import net.dalrilio.bali.R;
import net.dalrilio.bali.ScheduleActivity;
import net.dalrilio.bali.TourActivity;
import net.dalrilio.bali.adapters.MyAdapterTimeLine;
import net.dalrilio.bali.utils.GMSLocationManager;
import net.dalrilio.bali.views.MyProgressView;

public class ProfileActivitiesFragment extends Fragment implements View.OnClickListener {

	/**
	 * Bundle key under which newInstance stores the timeline flag; onCreateView reads it back and
	 * falls back to false (news feed) when there are no arguments.
	 */
	public static final String ARG_ISMYTIMELINE = "ProfileActivitiesFragment.IsMyTimeLine";

	LayoutInflater inflater;
	MyAdapterTimeLine adapter;
	/**
	 * This list instance is handed to the adapter once and is then only changed in place, so the
	 * adapter always sees the current data.
	 */
	List<TimeLineDao> listTimeLine = new ArrayList<TimeLineDao>();
	ListTimeLineApi listTimeLineApi;

	ListView myListView;
	AQuery aq;
	Context ctx;
	MyProgressView myProgressView;
	MyProgressView myProgressViewMore;
	LinearLayout menuBottom, menu_favorite, menu_schedule, menu_city,
			menu_nearby;
	RelativeLayout menu_tour;
	RelativeLayout viewSearch;
	private GMSLocationManager mGmsLocationManager;
	/**
	 * Set from the cached location or later by the async callback; it stays null until one of them
	 * yields a fix, and onClick copes with that.
	 */
	private Location myLocation;

	boolean isMyTimeLine = false;

	/**
	 * Factory: true shows the user's own timeline, false the news feed. Passing it through
	 * arguments lets the framework keep the flag when it re-creates the fragment.
	 */
	public static ProfileActivitiesFragment newInstance(boolean isTimeLine) {
		Bundle args = new Bundle();
		args.putBoolean(ARG_ISMYTIMELINE, isTimeLine);
		ProfileActivitiesFragment fragment = new ProfileActivitiesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;
		ctx = getActivity();
		aq = new AQuery(ctx);
		if (getArguments() != null)
			isMyTimeLine = getArguments().getBoolean(ARG_ISMYTIMELINE, false);
		View v = inflater
				.inflate(R.layout.fragment_list_object, container, false);
		myProgressView = (MyProgressView) v.findViewById(R.id.progress_view);
		menuBottom = (LinearLayout) v.findViewById(R.id.linMenuBottom);
		menu_nearby = (LinearLayout) v.findViewById(R.id.menu_nearby);
		menu_tour = (RelativeLayout) v.findViewById(R.id.menu_tour);
		menu_favorite = (LinearLayout) v.findViewById(R.id.menu_favorite);

		menu_schedule = (LinearLayout) v.findViewById(R.id.menu_schedule);
		menu_city = (LinearLayout) v.findViewById(R.id.menu_city);

		myProgressViewMore = (MyProgressView) v
				.findViewById(R.id.progress_view_more);

		menu_city.setOnClickListener(this);
		menu_schedule.setOnClickListener(this);
		menu_favorite.setOnClickListener(this);
		menu_tour.setOnClickListener(this);
		menu_nearby.setOnClickListener(this);

		adapter = new MyAdapterTimeLine(ctx, listTimeLine);
		myListView = (ListView) v.findViewById(android.R.id.list);
		viewSearch = (RelativeLayout) v.findViewById(R.id.viewSearch);
		viewSearch.setVisibility(View.GONE);
		setupScroll();
		// Tries the cached location first and only asks for a fresh one asynchronously when none
		// is cached.
		mGmsLocationManager = GMSLocationManager.attach(getActivity())
				.timeOut(5000);
		myLocation = mGmsLocationManager.getLastLocation();
		if (myLocation == null) {
			mGmsLocationManager
					.getCurrentLocation(new GMSLocationManager.LocationResult() {
						@Override
						public void gotLocation(Location location) {
							// Only fills an empty position, so a value already set is never
							// overwritten by a late callback.
							if (location != null && myLocation == null)
								myLocation = location;
						}
					});
		}

		myListView.setAdapter(adapter);

		// The listener is a field initializer, so it already exists when this constructor receives
		// it.
		listTimeLineApi = new ListTimeLineApi(ctx, timeLineApiListener);
		if (isMyTimeLine)
			listTimeLineApi.getUserTimeLine(ctx);
		else
			listTimeLineApi.getUserNewsFeed(ctx);

		// Retry repeats whichever request the flag chose, so a failed timeline load is retried as
		// a timeline load.
		myProgressView.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMyTimeLine)
					listTimeLineApi.getUserTimeLine(ctx);
				else
					listTimeLineApi.getUserNewsFeed(ctx);
			}
		});

		return v;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Location updates run only between onStart and onStop; these two calls must stay paired.
		mGmsLocationManager.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		mGmsLocationManager.stop();
	}

	ListTimeLineApi.ApiResultListener timeLineApiListener = new ListTimeLineApi.ApiResultListener() {

		@Override
		public void onApiResultError(String errorMessage) {
			// Passing true keeps the retry listener set in onCreateView reachable, and that
			// listener re-issues the same request.
			myProgressView.stopAndError(errorMessage, true);
		}

		@Override
		public void onApiPreCall() {
			myProgressView.startProgress();
		}

		@Override
		public void onApiResultOk(List<TimeLineDao> listData) {
			myProgressView.stopAndGone();
			// Results replace the contents of the list the adapter already holds, and
			// notifyDataSetChanged makes the list redraw.
			listTimeLine.clear();
			listTimeLine.addAll(listData);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Converts the 50dp and 75dp dimensions to pixels for the slide distances. The search bar
	 * slides up by headerHeight (a negative translation), while the menu slides down by
	 * footerHeight because the negated footerTranslation is positive again. With headerHeight
	 * 150px, the bar moves to -150 and the menu to +225 for a 225px footer.
	 */
	private void setupScroll() {
		final int headerHeight = getResources().getDimensionPixelSize(
				R.dimen.dimens_50dp);
		final int footerHeight = getResources().getDimensionPixelSize(
				R.dimen.dimens_75dp);
		final int headerTranslation = -headerHeight;
		final int footerTranslation = -footerHeight;

		View myFooter = new View(getActivity());
		View myHeader = new View(getActivity());

		// The blank header and footer views are added as non-selectable, so taps on them do
		// nothing.
		myListView.addFooterView(myFooter, null, false);
		myListView.addHeaderView(myHeader, null, false);

		QuickReturnListViewOnScrollListener scrollListener = new QuickReturnListViewOnScrollListener(
				QuickReturnType.BOTH, viewSearch, headerTranslation,
				menuBottom, -footerTranslation);
		// Lets the bars slide back in once scrolling stops, not only when scrolling the other way.
		scrollListener.setCanSlideInIdleScrollState(true);
		myListView.setOnScrollListener(scrollListener);
	}

	@Override
	public void onClick(View v) {

		// Clears the selected state of four menu items before navigating; menu_tour is not among
		// them.
		menu_favorite.setSelected(false);
		menu_nearby.setSelected(false);
		menu_schedule.setSelected(false);
		menu_city.setSelected(false);
		switch (v.getId()) {
		case R.id.menu_favorite:
			FavoriteActivity.startThisActivity(ctx);
			break;
		case R.id.menu_nearby:
			// Without a fix yet the map is opened with no position and finds one itself.
			NearbyMapsActivity.startThisActivity(ctx,
					myLocation == null ? null : "" + myLocation.getLatitude(),
					myLocation == null ? null : "" + myLocation.getLongitude(), null);
			break;
		case R.id.menu_tour:
			TourActivity.startThisActivity(ctx);
			break;
		case R.id.menu_schedule:
			ScheduleActivity.startThisActivity(ctx);
			break;

		case R.id.menu_city:
			ChooseRegionActivity.startThisActivity(ProfileActivitiesFragment.this, true);
			break;
		}

	}

}
