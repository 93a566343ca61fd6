/*
 * A ListFragment that lists schedule objects from ScheduleApi and asks for at most limit entries.
 * The progress view shows loading, and errors come with a retry that repeats the request. Results
 * replace the list the adapter holds. Tapping a row opens DetailObjectActivity for that object.
 */
package net.dalrilio.bali.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidquery.AQuery;

import id.welmevio.ulinapi.apis.ScheduleApi;
import id.welmevio.ulinapi.daos.ObjectDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.DetailObjectActivity;
import net.dalrilio.bali.R;
import net.dalrilio.bali.adapters.MyAdapterObject;
import net.dalrilio.bali.views.MyProgressView;

public class ScheduleFragment extends ListFragment {

	MyAdapterObject adapter;
	List<ObjectDao> listScheduleDao = new ArrayList<ObjectDao>();
	ScheduleApi listScheduleApi;
	MyProgressView myProgressView;
	AQuery aq;
	Context ctx;

	/**
	 * Number of entries asked for on both the first load and every retry.
	 */
	int limit = 10;
	int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ctx = getActivity();
		aq = new AQuery(ctx);
		// A ListFragment with its own layout needs a ListView with id android.R.id.list inside it.
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		myProgressView = (MyProgressView) v.findViewById(R.id.progress_view);

		listScheduleApi = new ScheduleApi(ctx, scheduleApiListener);
		listScheduleApi.getSchedule(limit);

		adapter = new MyAdapterObject(ctx, listScheduleDao, getFragmentManager());

		setListAdapter(adapter);

		myProgressView.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listScheduleApi.getSchedule(limit);

			}
		});

		return v;
	}

	ScheduleApi.ApiResultListener scheduleApiListener = new ScheduleApi.ApiResultListener() {

		@Override
		public void onApiResultError(String errorMessage) {
			myProgressView.stopAndError(errorMessage, true);

		}

		@Override
		public void onApiPreCall() {
			myProgressView.startProgress();
		}

		@Override
		public void onApiResultOk(List<ObjectDao> listData) {
			myProgressView.stopAndGone();
			// Replaces the list's contents, so the adapter's positions are the same as the
			// indexes in listScheduleDao.
			listScheduleDao.clear();
			listScheduleDao.addAll(listData);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// No header views are added here, so position 0 is the first object in listScheduleDao.
		DetailObjectActivity.startThisActivity(ctx, listScheduleDao.get(position));
	}
}
