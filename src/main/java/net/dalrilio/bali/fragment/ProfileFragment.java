/*
 * Profile screen: a header with the user's photo, cover, name, email and two counts, and a tab row
 * that swaps a child fragment into R.id.container. The header is first drawn from the stored
 * logged-in user. onActivityCreated then asks UserInfoApi for fresh data, and a successful reply
 * is saved back and redrawn. Tab clicks call displayView and recolour the tabs. The settings icon
 * opens UpdateProfileActivity, and an OK result from it triggers another refresh.
 */
package net.dalrilio.bali.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import id.welmevio.ulinapi.apis.UserInfoApi;
import id.welmevio.ulinapi.daos.UserDao;
import id.welmevio.ulinapi.utils.Utils;

import net.dalrilio.bali.R;
import net.dalrilio.bali.UpdateProfileActivity;
import net.dalrilio.bali.views.CircularImageView;

public class ProfileFragment extends Fragment implements View.OnClickListener,
		BaseFragment.BaseFragmentListener {

	AQuery aq;
	Context ctx;

	ImageView linBgProfile;
	TextView tvNameProfile;
	TextView tvEmailProfile;
	CircularImageView ivUserProfile;

	/**
	 * The manager this fragment itself is attached to, so the child fragments go into the
	 * activity's R.id.container.
	 */
	FragmentManager fragmentManager;
	/**
	 * The child fragment shown most recently; displayView replaces it on every call.
	 */
	Fragment fragment;

	ImageView ivSettingsProfile;

	LinearLayout tab1;
	LinearLayout tab2;
	LinearLayout tab4;

	ImageView imgTab4;

	TextView tvTab1;
	TextView tvTab2;

	TextView tvSubTab1;
	TextView tvSubTab2;

	UserDao userDao;

	UserInfoApi userInfoApi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ctx = getActivity();

		aq = new AQuery(getActivity());

		View v = inflater.inflate(R.layout.fragment_profile, container, false);
		ivUserProfile = (CircularImageView) v.findViewById(R.id.ivUserProfile);
		ivSettingsProfile = (ImageView) v.findViewById(R.id.ivSettingsProfile);
		tvNameProfile = (TextView) v.findViewById(R.id.tvNameProfile);
		tvEmailProfile = (TextView) v.findViewById(R.id.tvEmailProfile);
		linBgProfile = (ImageView) v.findViewById(R.id.linBgProfile);

		ivSettingsProfile.setOnClickListener(this);

		// Must be set before initView runs below, because initView reads every field from it.
		userDao = Utils.getLoggedUser(ctx);

		tab1 = (LinearLayout) v.findViewById(R.id.tab1);
		tab2 = (LinearLayout) v.findViewById(R.id.tab2);
		tab4 = (LinearLayout) v.findViewById(R.id.tab4);

		imgTab4 = (ImageView) v.findViewById(R.id.imgTab4);

		tvTab1 = (TextView) v.findViewById(R.id.tvTab1);
		tvTab2 = (TextView) v.findViewById(R.id.tvTab2);

		tvSubTab1 = (TextView) v.findViewById(R.id.tvSubTab1);
		tvSubTab2 = (TextView) v.findViewById(R.id.tvSubTab2);

		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab4.setOnClickListener(this);

		fragmentManager = getFragmentManager();

		initView();

		// Only on first creation; after a re-creation the fragment manager restores the child that
		// was showing, so adding one here would replace it.
		if (savedInstanceState == null) {
			displayView(0);
		}

		return v;

	}

	/**
	 * Redraws the header from the current userDao. AQuery loads the images with memory and file
	 * caching, no target width, and a fallback drawable. Prefixing the counts with "" makes them
	 * Strings, so setText shows the number instead of looking it up as a resource id. tvTab1 shows
	 * the total_timeline_friend count and tvTab2 the total_friend count.
	 */
	private void initView() {

		aq.id(ivUserProfile).image(userDao.getPhoto_path(), true, true, 0,
				R.drawable.circle_bg);
		aq.id(linBgProfile).image(userDao.getCover_path(), true, true, 0,
				R.drawable.img_beach);

		tvEmailProfile.setText(userDao.getEmail());
		tvNameProfile.setText(userDao.getFirst_name() + " "
				+ userDao.getLast_name());
		tvTab2.setText("" + userDao.getTotal_friend());

		tvTab1.setText("" + userDao.getTotal_timeline_friend());

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the userDao field, not from storage, so it shows whatever the last API
		// reply or the initial load set.
		initView();
	}

	/**
	 * Maps tab positions to child fragments: 2 gives the friend grid, 4 the own timeline, and any
	 * other value the news feed. For example, tab1 calls displayView(1), which falls through to
	 * newInstance(false). Each call builds a new fragment, and replace discards the previous one.
	 */
	public void displayView(int position) {

		if (position == 2) {
			fragment = new ProfileFriendFragment();
		} else if (position == 4) {
			fragment = ProfileActivitiesFragment.newInstance(true);
		} else {
			fragment = ProfileActivitiesFragment.newInstance(false);
		}

		if (fragment != null) {
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.container, fragment);
			fragmentTransaction.commit();
		}

	}

	UserInfoApi.ApiResultListener userInfoListener = new UserInfoApi.ApiResultListener() {

		@Override
		public void onApiResultError(String errorMessage) {
			// On failure the header keeps the stored user data; only a toast reports the error.
			Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onApiPreCall() {

		}

		@Override
		public void onApiResultOk(UserDao data) {

			// Saves the reply locally before redrawing, so later getLoggedUser calls and onResume
			// see the fresh data.
			userDao = data;
			Utils.updateLogedUser(ctx, userDao);
			initView();

		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here, after onCreateView has set ctx; onActivityResult depends on this field
		// being set.
		userInfoApi = new UserInfoApi(ctx, userInfoListener);
		userInfoApi.callApi(Utils.getLoggedUser(ctx).getUser_id());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ivSettingsProfile:

			UpdateProfileActivity.startThisActivity(this);

			break;

		// The chosen tab gets the tosca background and white text, and the others get white with
		// grey text. tab4 has no text views and shows its state by swapping its icon instead.
		case R.id.tab1:

			displayView(1);

			tab1.setBackgroundColor(getResources().getColor(R.color.tosca));
			tab2.setBackgroundColor(getResources().getColor(R.color.white));
			tab4.setBackgroundColor(getResources().getColor(R.color.white));

			tvTab1.setTextColor(getResources().getColor(R.color.white));
			tvSubTab1.setTextColor(getResources().getColor(R.color.white));

			tvTab2.setTextColor(getResources().getColor(R.color.grey_text));
			tvSubTab2.setTextColor(getResources().getColor(R.color.grey_text));

			imgTab4.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_round));

			break;

		case R.id.tab2:

			displayView(2);

			tab1.setBackgroundColor(getResources().getColor(R.color.white));
			tab2.setBackgroundColor(getResources().getColor(R.color.tosca));
			tab4.setBackgroundColor(getResources().getColor(R.color.white));

			tvTab1.setTextColor(getResources().getColor(R.color.grey_text));
			tvSubTab1.setTextColor(getResources().getColor(R.color.grey_text));

			tvTab2.setTextColor(getResources().getColor(R.color.white));
			tvSubTab2.setTextColor(getResources().getColor(R.color.white));

			imgTab4.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_round));

			break;

		case R.id.tab4:

			displayView(4);

			tab1.setBackgroundColor(getResources().getColor(R.color.white));
			tab2.setBackgroundColor(getResources().getColor(R.color.white));
			tab4.setBackgroundColor(getResources().getColor(R.color.tosca));

			tvTab1.setTextColor(getResources().getColor(R.color.grey_text));
			tvSubTab1.setTextColor(getResources().getColor(R.color.grey_text));

			tvTab2.setTextColor(getResources().getColor(R.color.grey_text));
			tvSubTab2.setTextColor(getResources().getColor(R.color.grey_text));

			imgTab4.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_round_white));

			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// The result from the update-profile screen refreshes only on RESULT_OK.
		case UpdateProfileActivity.REQ_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// callApi only starts the request, so initView redraws from the current data at
				// once and the listener redraws again when the reply arrives.
				userInfoApi.callApi(Utils.getLoggedUser(ctx).getUser_id());
				initView();
			}
			break;
		default:
			break;
		}

		// Runs for every request code, including those not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAnimationView(BaseFragment fragment, int animationId) {
		
	}
}
