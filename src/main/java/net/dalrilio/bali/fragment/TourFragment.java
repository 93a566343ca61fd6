/*
 * Loads the tour list from TourApi each time the view is created and shows it in a ListFragment
 * through MyAdapterTour. The adapter wraps listTourDao itself, so the success callback only
 * refills that list and notifies the adapter. MyProgressView shows progress while loading, and on
 * error it shows the message with a retry action that repeats the same request.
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

import id.welmevio.ulinapi.apis.TourApi;
import id.welmevio.ulinapi.daos.TourDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;
import net.dalrilio.bali.adapters.MyAdapterTour;
import net.dalrilio.bali.views.MyProgressView;

/**
 * The type Tour fragment.
 */
public class TourFragment extends ListFragment {

    /**
     * The My progress view.
     */
    MyProgressView myProgressView;
    /**
     * The Aq.
     */
    AQuery aq;
    /**
     * The List tour api.
     */
    TourApi listTourApi;
    /**
     * The Adapter.
     */
    MyAdapterTour adapter;
    /**
     * The Ctx.
     */
    Context ctx;
    /**
     * The List tour dao.
     */
    List<TourDao> listTourDao = new ArrayList<>();
    /**
     * The Limit.
     */
    int limit = 10;
    /**
     * The Page.
     */
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity();
        aq = new AQuery(ctx);
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        myProgressView = (MyProgressView) v.findViewById(R.id.progress_view);

        // The listener is a field initialised at construction, so it is ready before the request
        // is made here.
        listTourApi = new TourApi(ctx, tourApiListener);
        listTourApi.getTour(ctx);
        // The adapter holds listTourDao directly, so later changes to the list appear after
        // notifyDataSetChanged without a new adapter.
        adapter = new MyAdapterTour(ctx, listTourDao);
        setListAdapter(adapter);

        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the request on the same api object, so results return through
                // tourApiListener as before.
                listTourApi.getTour(ctx);
            }
        });

        return v;
    }

    /**
     * Item clicks are accepted but do nothing.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    /**
     * The Tour api listener.
     */
    TourApi.ApiResultListener tourApiListener = new TourApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndError(errorMessage, true);
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(List<TourDao> listData) {
            // Replaces rather than appends, so a retry or a recreated view shows each tour once.
            listTourDao.clear();
            listTourDao.addAll(listData);
            // The progress view is hidden before the adapter is told to redraw with the refilled
            // list.
            myProgressView.stopAndGone();
            adapter.notifyDataSetChanged();
        }
    };
}
