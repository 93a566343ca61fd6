/*
 * Shows the user's friends in a grid from ListFriendApi, with a search box above it. The initial
 * list call and searches both report through the same listener, so search results replace the grid
 * contents. Retry repeats the full-list call, not the last search. The button and the keyboard's
 * search action both run searchFriend.
 */
package net.dalrilio.bali.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.AQuery;

import id.welmevio.ulinapi.apis.ListFriendApi;
import id.welmevio.ulinapi.daos.FriendDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;
import net.dalrilio.bali.adapters.MyAdapterFriend;
import net.dalrilio.bali.views.MyProgressView;

public class ProfileFriendFragment extends BaseFragment implements
		View.OnClickListener {

	MyProgressView myProgressView;
	AQuery aq;
	Context ctx;
	LayoutInflater inflater;
	ListFriendApi listFriendApi;
	MyAdapterFriend adapter;

	EditText inpSearch;

	GridView myGrid;

	/**
	 * Handed to the adapter once and then only cleared and refilled, so the adapter keeps seeing
	 * the current data.
	 */
	List<FriendDao> listFriendDaos = new ArrayList<FriendDao>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		ctx = getActivity();
		aq = new AQuery(ctx);
		View view = inflater.inflate(R.layout.fragment_profile_friend,
				container, false);
		inpSearch = (EditText) view.findViewById(R.id.inpSearch);
		myProgressView = (MyProgressView) view.findViewById(R.id.progress_view);
		myGrid = (GridView) view.findViewById(R.id.myGrid);

		view.findViewById(R.id.btnSearch).setOnClickListener(this);

		listFriendApi = new ListFriendApi(ctx, listFriendApiResultListener);
		listFriendApi.callApiListFriend(ctx);

		adapter = new MyAdapterFriend(ctx, listFriendDaos);
		myGrid.setAdapter(adapter);

		myProgressView.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listFriendApi.callApiListFriend(ctx);
			}
		});

		// Only the keyboard's search action is consumed; other actions return false and keep their
		// default handling.
		inpSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	searchFriend();
		            handled = true;
		        }
		        return handled;
		    }
		});
		

		return view;
	}

	ListFriendApi.ApiResultListener listFriendApiResultListener = new ListFriendApi.ApiResultListener() {

		@Override
		public void onApiResultError(String errorMessage) {
			// On error the progress view shows the message with a retry button.
			myProgressView.stopAndError(errorMessage, true);
		}

		@Override
		public void onApiPreCall() {
			myProgressView.startProgress();
		}

		@Override
		public void onApiResultOk(List<FriendDao> listData) {
			myProgressView.stopAndGone();
			listFriendDaos.clear();
			listFriendDaos.addAll(listData);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSearch) {
			searchFriend();
		}
	}

	/**
	 * Sends the typed text unchanged, empty text included, then hides the soft keyboard.
	 */
	private void searchFriend() {
		listFriendApi.callApiSearchFriend(getActivity(), inpSearch.getText()
				.toString());
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inpSearch.getWindowToken(), 0);
	}

}
