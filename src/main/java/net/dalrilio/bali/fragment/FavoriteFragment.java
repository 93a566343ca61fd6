/*
 * Shows the user's favorite objects in a list and opens an object's detail screen on tap. The
 * location manager is created in onCreateView and is then started and stopped in onStart and
 * onStop, so those two methods rely on onCreateView having run first. Every API response goes
 * through listObjectListener. The listener drives the progress view and replaces the contents of
 * listObject, which the adapter displays. The retry button and upward scrolls send the same
 * favorites request again.
 */
package net.dalrilio.bali.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import id.welmevio.ulinapi.apis.ListObjectPageApi;
import id.welmevio.ulinapi.daos.ObjectDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.ChooseRegionActivity;
import net.dalrilio.bali.DetailObjectActivity;
import net.dalrilio.bali.R;
import net.dalrilio.bali.adapters.MyAdapterObject;
import net.dalrilio.bali.utils.GMSLocationManager;
import net.dalrilio.bali.views.MyProgressView;

public class FavoriteFragment extends Fragment implements
        AdapterView.OnItemClickListener ,
        AbsListView.OnScrollListener {

    LinearLayout menuBottom ;
    Context ctx;

    MyAdapterObject adapter ;
    ListObjectPageApi listObjectPageApi;

    ListView myListView;
    MyProgressView myProgressView;
    String menu_id, submenu_id , category_id , title;
    boolean isLoadMore = false ;
    /**
     * Owned by this fragment and handed to the adapter in onCreateView. It is changed in place and
     * then notifyDataSetChanged is called, so reassigning it would leave the adapter showing a
     * stale list.
     */
    private List<ObjectDao> listObject = new ArrayList<ObjectDao>() ;
    private GMSLocationManager mGmsLocationManager;
    /**
     * Here it only decides when the first request goes out, because the favorites call takes no
     * coordinates.
     */
    Location myLocation ;
    /**
     * First visible row from the previous onScroll call, compared against the new one to tell
     * which way the list moved.
     */
    private int mLastFirstVisibleItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ctx = getActivity();
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        myProgressView = (MyProgressView) v.findViewById(R.id.progress_view);
        menuBottom = (LinearLayout) v.findViewById(R.id.linMenuBottom);

        // The adapter keeps a reference to listObject, which the API listener fills later.
        adapter = new MyAdapterObject(getActivity(), listObject,getFragmentManager());

        myListView = (ListView) v.findViewById(android.R.id.list);
        myListView.setOnItemClickListener(this);
        myListView.setAdapter(adapter);
        myListView.setOnScrollListener(this);
        listObjectPageApi = new ListObjectPageApi(
                getActivity(),listObjectListener);

        //GPS
        mGmsLocationManager = GMSLocationManager.attach(getActivity()).timeOut(5000);

        // A cached fix, if any, is used as is and the request is made at once; otherwise once a
        // fix arrives.
        myLocation = mGmsLocationManager.getLastLocation();

        if (myLocation == null) {
            //Obtain location once.
            mGmsLocationManager.getCurrentLocation(new GMSLocationManager.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    // Add callback to handle async get location event
                    if (location != null && myLocation == null) {
                        myLocation = location;
                        callAPI();
                    }
                }
            });
        } else {
            callAPI();
        }

        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callAPI();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Location updates run only while the fragment is started, matching the stop in onStop.
        mGmsLocationManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        mGmsLocationManager.stop();
    }

    /**
     * The favorites request carries only the context, so a retry, a load-more and the first load
     * all send the same request.
     */
    private void callAPI(){
        listObjectPageApi.callApiFavorite(
                ctx);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A region change with RESULT_OK relaunches the hosting activity with its own starting
            // intent.
            case ChooseRegionActivity.REQ_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    startActivity(getActivity().getIntent());
                    // Finishing the current instance means the relaunched activity takes its place
                    // rather than sitting above it.
                    getActivity().finish();
                }
                break;
        }

        // The result is passed to the superclass for every request code, including those this
        // switch does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    ListObjectPageApi.ApiResultListener listObjectListener = new ListObjectPageApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            // Clears the load-more flag so the next pre-call shows the full progress view again.
            isLoadMore = false;
            myProgressView.stopAndError(errorMessage, true);
        }

        @Override
        public void onApiPreCall() {
            // A load-more request hides the progress view rather than covering the list; a first
            // load shows the spinner.
            if(isLoadMore){
                myProgressView.stopAndGone();
            }else{
                myProgressView.startProgress();
            }
        }

        @Override
        public void onApiResultOk(List<ObjectDao> listData) {
            // Each successful response replaces the whole list instead of appending to it.
            listObject.clear();
            isLoadMore = false;
            myProgressView.stopAndGone();

            listObject.addAll(listData);
            adapter.notifyDataSetChanged();
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added to this list, so the position indexes listObject directly.
        DetailObjectActivity.startThisActivity(
                ctx,
                listObject.get(position));
    }

    boolean isFav = false;
    int limit = 10;
    int pages = 1;
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ( mLastFirstVisibleItem < firstVisibleItem) {

        }
        // A smaller first visible row means the list moved toward its top (for example from 5 to
        // 4), and that triggers a load-more request.
        if ( mLastFirstVisibleItem > firstVisibleItem) {
            isLoadMore = true;
            pages++;
            limit += 10;
            callAPI();
        }
        // Saved after the comparison so that the next call compares against this scroll position.
        mLastFirstVisibleItem = firstVisibleItem;
    }

    /**
     * One animation object, translating down by view's height (for example from 0 to 150 px for a
     * 150 px view), is shared by both views. setFillAfter keeps its end position, and visibility
     * is set to GONE right after it starts.
     */
    public void slideToBottom(View view, View view_search) {
        TranslateAnimation animate = new TranslateAnimation(0,0,0,view.getHeight());
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);

        view_search.startAnimation(animate);
        view_search.setVisibility(View.GONE);
    }

    public void slideToTop(View view, View view_search) {
        // Reverse of slideToBottom: both views start one view height below their place and slide
        // back up, and they are made VISIBLE as the animation starts.
        TranslateAnimation animate = new TranslateAnimation(0,0,view.getHeight(),0);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);

        view_search.startAnimation(animate);
        view_search.setVisibility(View.VISIBLE);
    }

}
