/*
 * A list screen of archived magazines. onCreateView builds an adapter over listMagazineDao,
 * requests the full magazine list through ListMagazineApi, and uses MyProgressView to show
 * progress, or an error with a retry button. On success the listener replaces the list's contents
 * and refreshes the rows, and tapping a row opens that magazine through
 * DetailMagzActivity.startThisActivityArchive.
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

import id.welmevio.ulinapi.apis.ListMagazineApi;
import id.welmevio.ulinapi.daos.MagazineDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.DetailMagzActivity;
import net.dalrilio.bali.R;
import net.dalrilio.bali.adapters.MyAdapterArchiveMagazine;
import net.dalrilio.bali.views.MyProgressView;

public class ArchiveMagazineFragment extends ListFragment {
    MyAdapterArchiveMagazine adapter;
    Context ctx;
    ListMagazineApi listMagazineApi;
    MyProgressView myProgressView;
    AQuery aq;
    List<MagazineDao> listMagazineDao = new ArrayList<>();
    int limit = 10;
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity();
        aq = new AQuery(ctx);
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        myProgressView = (MyProgressView) v.findViewById(R.id.progress_view);

        // magazineApiListener is a field initializer, so it already exists when onCreateView
        // passes it here.
        listMagazineApi = new ListMagazineApi(ctx, magazineApiListener);

        adapter = new MyAdapterArchiveMagazine(ctx, listMagazineDao);

        // Results replace the contents of listMagazineDao, the same list the adapter holds, and
        // then notifyDataSetChanged refreshes the view.
        listMagazineApi.callApiFull();
        setListAdapter(adapter);

        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the full call, whose results replace the list.
                listMagazineApi.callApiFull();
            }
        });

        return v;
    }

    /**
     * These callbacks use myProgressView and adapter, so they rely on onCreateView having set
     * both.
     */
    ListMagazineApi.ApiResultListener magazineApiListener = new ListMagazineApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndError(errorMessage, true);
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(List<MagazineDao> listData) {
            myProgressView.stopAndGone();
            // Clearing before adding keeps a retry from duplicating rows.
            listMagazineDao.clear();
            listMagazineDao.addAll(listData);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes listMagazineDao directly, which matches the rows because the
        // adapter holds this same list.
        DetailMagzActivity.startThisActivityArchive(ctx, listMagazineDao.get(position));
    }
}
