/*
 * Shows notifications fetched with ListNotificationApi.getUserNotif in a ListFragment through
 * MyAdapterNotif. onCreateView binds the adapter to listNotificationDao and starts the request.
 * The listener drives the progress view and, on success, refills the shared list and notifies the
 * adapter.
 */
package net.dalrilio.bali.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import id.welmevio.ulinapi.apis.ListNotificationApi;
import id.welmevio.ulinapi.daos.NotificationDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;
import net.dalrilio.bali.adapters.MyAdapterNotif;
import net.dalrilio.bali.views.MyProgressView;

public class NotificationsFragment extends ListFragment {

    MyAdapterNotif adapter;
    ListNotificationApi listNotifApi;
    List<NotificationDao> listNotificationDao = new ArrayList<>();
    Context ctx;
    MyProgressView myProgressView;
    LayoutInflater inflater;
    AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        ctx = getActivity();
        aq = new AQuery(ctx);

        View v = inflater.inflate(R.layout.fragment_list_notifications, container, false);

        //---------------Progress View--------------------//
        myProgressView = (MyProgressView) v.findViewById(R.id.progress_view);

        adapter = new MyAdapterNotif(ctx, listNotificationDao);
        // The adapter is bound before the request, so a result only has to be copied into the
        // shared list.
        setListAdapter(adapter);

        listNotifApi = new ListNotificationApi(ctx, notifApiResultListener);
        listNotifApi.getUserNotif(ctx);
        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the same request, and its result comes back through
                // notifApiResultListener.
                listNotifApi.getUserNotif(ctx);
            }
        });

        return v;
    }

    ListNotificationApi.ApiResultListener notifApiResultListener = new ListNotificationApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndError(errorMessage, true);
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(List<NotificationDao> listData) {
            myProgressView.stopAndGone();
            // Each successful response, including one triggered by retry or by a recreated view,
            // replaces the rows already shown.
            listNotificationDao.clear();
            listNotificationDao.addAll(listData);
            adapter.notifyDataSetChanged();
        }
    };

}
