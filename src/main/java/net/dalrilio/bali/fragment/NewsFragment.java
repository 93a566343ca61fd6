/*
 * Lists news fetched through ListNewsApi in a ListView backed by MyAdapterNews. A search bar above
 * the list and a bottom menu below it slide out of view while scrolling. onCreateView requests the
 * first page and wires up search, retry and item clicks. Each success replaces the contents of
 * listNewsDao, which the adapter shares, and notifies the adapter. Both the keyboard's search
 * action and the search button call searchNews with the typed text.
 */
package net.dalrilio.bali.fragment;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;

import id.welmevio.ulinapi.apis.ListNewsApi;
import id.welmevio.ulinapi.daos.NewsDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.DetailNewsActivity;
import net.dalrilio.bali.R;
import net.dalrilio.bali.adapters.MyAdapterNews;
import net.dalrilio.bali.views.MyProgressView;

public class NewsFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    MyProgressView myProgressView;
    EditText etSearch;
    RelativeLayout viewSearch;
    LinearLayout menuBottom;
    ListView myListView;

    MyAdapterNews adapter;

    ListNewsApi listNewsApi;
    List<NewsDao> listNewsDao = new ArrayList<>();
    /**
     * Page size and page number; nothing here changes them, so both the first request and every
     * retry ask for page 1 with 10 items.
     */
    int limit = 10;
    int page = 1;

    Context ctx;
    AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity();
        aq = new AQuery(ctx);

        View v = inflater.inflate(R.layout.fragment_list_object, container, false);

        //---------------Progress View--------------------//
        myProgressView = (MyProgressView) v.findViewById(R.id.progress_view);

        menuBottom = (LinearLayout) v.findViewById(R.id.linMenuBottom);
        myListView = (ListView) v.findViewById(android.R.id.list);

        viewSearch = (RelativeLayout) v.findViewById(R.id.viewSearch);

        etSearch = (EditText) v.findViewById(R.id.etSearch);
        etSearch.setOnClickListener(this);
        v.findViewById(R.id.btnSearch).setOnClickListener(this);

        // The bottom menu starts hidden; the quick-return listener set up in setupScroll moves it
        // together with the search bar.
        menuBottom.setVisibility(View.GONE);

        //---------------Init Api--------------------//
        listNewsApi = new ListNewsApi(ctx, newsApiListener);
        listNewsApi.callApi(limit, page);
        // The adapter holds listNewsDao itself, so the listener's clear and addAll change its data
        // in place before notifyDataSetChanged.
        adapter = new MyAdapterNews(ctx, listNewsDao, getFragmentManager());

        // setupScroll runs before setAdapter because it adds header and footer views, which older
        // ListView implementations accept only before an adapter is set.
        setupScroll();
        myListView.setAdapter(adapter);
        myListView.setPadding(0, 0, 0, 0);
        myListView.setOnItemClickListener(this);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = etSearch.getText().toString();
                    if (keyword != null) {
                        listNewsApi.searchNews(keyword);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listNewsApi.callApi(limit, page);
            }
        });
        return v;
    }

    ListNewsApi.ApiResultListener newsApiListener = new ListNewsApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndError(errorMessage, true);
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(List<NewsDao> listData) {
            listNewsDao.clear();
            myProgressView.stopAndGone();
            listNewsDao.addAll(listData);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Hooks the search bar and bottom menu to a quick-return scroll listener. Heights come from
     * dimens_50dp and dimens_75dp. The search bar's translation is -headerHeight, which is upward.
     * The footer gets -footerTranslation, which equals +footerHeight, which is downward.
     */
    private void setupScroll() {
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.dimens_50dp);
        int footerHeight = getResources().getDimensionPixelSize(R.dimen.dimens_75dp);

        int headerTranslation = -headerHeight;
        int footerTranslation = -footerHeight;

        // Empty, unselectable header and footer views; the header shifts adapter positions by one.
        myListView.addFooterView(new View(getActivity()), null, false);
        myListView.addHeaderView(new View(getActivity()), null, false);

        QuickReturnListViewOnScrollListener scrollListener = new QuickReturnListViewOnScrollListener(QuickReturnType.BOTH, viewSearch, headerTranslation, menuBottom, -footerTranslation);
        scrollListener.setCanSlideInIdleScrollState(true);
        // Registering the fragment as an extra listener keeps its onScroll padding logic running
        // alongside the quick-return listener.
        scrollListener.registerExtraOnScrollListener(this);
        myListView.setOnScrollListener(scrollListener);
        myListView.setPadding(0, viewSearch.getHeight() + 20, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.etSearch:
                // Tapping the field explicitly shows the soft keyboard and makes the field
                // focusable in touch mode.
                InputMethodManager imm = (InputMethodManager) ctx.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etSearch, 0);
                etSearch.requestFocus();
                etSearch.setFocusableInTouchMode(true);
                break;

            case R.id.btnSearch:
                String keyword = etSearch.getText().toString();
                if (keyword != null) {
                    listNewsApi.searchNews(keyword);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // the list has a header view, so positions are shifted by one
        DetailNewsActivity.startThisActivity(ctx, listNewsDao.get(position - 1));
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While the first row is at the top, the list gets top padding of the search bar's height
        // plus 20 pixels so the first entry is not covered by the bar; once scrolled, the padding
        // is removed.
        if (firstVisibleItem == 0) {
            myListView.setPadding(0, viewSearch.getHeight() + 20, 0, 0);
        } else {
            myListView.setPadding(0, 0, 0, 0);
        }
    }
}
