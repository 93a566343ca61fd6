/*
 * Shows tourist objects on a map around either the user or the current province, loads them page
 * by page from ListObjectPageApi, and opens object details from info windows. onCreate reads the
 * province and a location, and the first location fix from the callback sets up the map. setUpMap
 * configures the map and makes the first request. A later request is made after layout. Each
 * result replaces the markers. Camera moves query again around the map centre, with a page number
 * chosen from the zoom. A flag shared with the info window adapter stops a marker tap from also
 * reloading the markers.
 */
package net.dalrilio.bali;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import id.welmevio.ulinapi.apis.ListObjectPageApi;
import id.welmevio.ulinapi.daos.ObjectDao;
import id.welmevio.ulinapi.daos.ProvinceDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dalrilio.bali.utils.GMSLocationManager;

/**
 * The three map listener roles are registered on the map in setUpMap, so none of them fire before
 * the map exists.
 */
public class NearbyMapsActivity extends BaseActivity implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener{

    private Context                        ctx              = this;
    private AQuery        mAquery          = new AQuery(this);
    /**
     * Holds only the latest API page, because onApiResultOk clears it before adding the new
     * results.
     */
    private List<ObjectDao>                markerObjectDao  = new ArrayList<>();
    GoogleMap                                mMap;
    Double                                 getLat, getLong;
    ListObjectPageApi                      listObjectPageApi;

    MarkerOptions markerOptions;
    PolylineOptions polylineOptions;
    Location myLocation;
    /**
     * Created in setUpMap and filled by addMarkers so that clicks and rendering can find an object
     * from its marker; the province marker is never put here, so lookups for it return null.
     */
    private HashMap<Marker, ObjectDao> markerObjectDaoMap;
    LinearLayout btnGetDirection;
    LatLngBounds bounds;
    ProvinceDao provinceDao;
    LatLng latLngProvince;
    double latProvince,lngProvince;
    String placeLat,placeLng,title;
    Location locProvince;
    private GMSLocationManager mGmsLocationManager;

    /**
     * Set by onMarkerClick and cleared in getInfoContents; while it is true, onCameraChange skips
     * its reload, so the camera move caused by tapping a marker does not replace the markers.
     */
    boolean isMarkerClicked = false;
    /**
     * limit is the page size sent with every request, and pages is the page number; callAPI and
     * onCameraChange both change pages.
     */
    int limit = 50, pages = 1;
    boolean isLoadMore = false;
    /**
     * Starts as an inverted range (min above max), so no region counts as inside until callAPI
     * loads the province edges.
     */
    double minLongitude = 9999, minLatitude = 9999,
            maxLongitude = -9999, maxLatitude = -9999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setContentView(R.layout.activity_maps);
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listObjectPageApi = new ListObjectPageApi(this, markerFeederListener);
        placeLat=getIntent().getStringExtra("lat");
        placeLng=getIntent().getStringExtra("lng");
        title=getIntent().getStringExtra("title");

        mGmsLocationManager = GMSLocationManager
                .attach(this)
                .timeOut(5000)
                .start();
        // May be null when no fix is cached; the callback below then supplies the first location.
        myLocation = mGmsLocationManager.getLastLocation();
        provinceDao=Utils.getProvince(ctx);
        // The province coordinates arrive as strings, and parseDouble throws NumberFormatException
        // if they are not numeric.
        latProvince=Double.parseDouble(provinceDao.getLatitude());
        lngProvince=Double.parseDouble(provinceDao.getLongitude());
        // The province centre is wrapped in a Location so that navigateCameraToCurrentLocation can
        // take it in the same way as the user's position.
        locProvince = new Location("");
        locProvince.setLatitude(latProvince);
        locProvince.setLongitude(lngProvince);
        latLngProvince = new LatLng(latProvince, lngProvince);

        // Starts as a single point at the province centre; the layout listener in setUpMap frames
        // the camera on it with 100 px of padding.
        bounds = new LatLngBounds.Builder().include(latLngProvince).build();

        if (myLocation == null) {
            mGmsLocationManager.getCurrentLocation(new GMSLocationManager.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    // Only the first non-null fix is taken; once myLocation is set, later
                    // callbacks do nothing, so the map is set up once.
                    if (location != null && myLocation == null) {
                        myLocation = location;
                        setUpMapIfNeeded();
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGmsLocationManager.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGmsLocationManager.stop();
    }

    private void setUpMapIfNeeded() {
        // Guarded so that repeated calls do nothing; if getMap() returns null, setup is skipped
        // and mMap stays null for a later call.
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    protected void setUpMap(){

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.setMyLocationEnabled(true);

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        markerObjectDaoMap = new HashMap<>();

        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMap.setOnCameraChangeListener(this);
        // First request with isLoadMore false, so pages stays at 1 and no progress dialog is
        // shown.
        callAPI(isLoadMore);

        // The map view's first layout pass is needed because newLatLngBounds cannot be used until
        // the map has a size.
        final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // We check which build version we are using.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        // Each branch unregisters the listener before acting, so the second
                        // request and the camera framing happen only once; setting isLoadMore
                        // makes callAPI advance pages to 2 and makes onApiPreCall show the dialog.
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        isLoadMore = true;
                        callAPI(isLoadMore);
                    } else {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        isLoadMore = true;
                        callAPI(isLoadMore);
                    }
                    // Runs after callAPI has moved the camera, so this framing on bounds is the
                    // final camera position of this step.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                }
            });
        }
    }

    /**
     * Brings a longitude into the range 0 to 360. For example, -170 becomes 190, 370 becomes 10,
     * and -400 becomes -40 and then 320.
     */
    private double norm(double lonVal) {
        while (lonVal > 360)
            lonVal -= 360;

        while (lonVal < -360)
            lonVal += 360;

        if (lonVal < 0)
            lonVal += 360;

        return lonVal;
    }

    private boolean checkBounds(VisibleRegion reg)
    {
        // Left and right are the smallest and largest of the four normalized corner longitudes;
        // top and bottom use the raw corner latitudes.
        double left = Math.min(Math.min(norm(reg.farLeft.longitude), norm(reg.nearLeft.longitude)), Math.min(norm(reg.farRight.longitude), norm(reg.nearRight.longitude)));
        double right = Math.max(Math.max(norm(reg.farLeft.longitude), norm(reg.nearLeft.longitude)), Math.max(norm(reg.farRight.longitude), norm(reg.nearRight.longitude)));
        double top = Math.max(Math.max(reg.farLeft.latitude, reg.nearLeft.latitude), Math.max(reg.farRight.latitude, reg.nearRight.latitude));
        double bottom = Math.min(Math.min(reg.farLeft.latitude, reg.nearLeft.latitude), Math.min(reg.farRight.latitude, reg.nearRight.latitude));

        // The region counts as inside only if all four extremes lie within the min/max fields, and
        // any corner outside makes checkBounds return false.
        boolean outsideBounds = left < minLongitude || right > maxLongitude || bottom < minLatitude || top > maxLatitude;

        return !outsideBounds;
    }

    /**
     * Advances the page on load-more, then centres on the user when the visible map lies within
     * the province edges, and on the province centre when it does not.
     */
    private void callAPI(boolean isLoadMore){
        if(isLoadMore){
            pages++;
        }
        // Nothing happens, and no request is sent, when any province edge is the string "0".
        if(!provinceDao.getWest().equals("0")&&!provinceDao.getEast().equals("0")
                &&!provinceDao.getNorth().equals("0")&&!provinceDao.getSouth().equals("0")){
            minLongitude = Double.parseDouble(provinceDao.getWest());
            maxLongitude = Double.parseDouble(provinceDao.getEast());
            minLatitude = Double.parseDouble(provinceDao.getSouth());
            maxLatitude = Double.parseDouble(provinceDao.getNorth());
            VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
            // Needs myLocation to be set in the inside case, because its coordinates are read for
            // both the camera and the request.
            if (checkBounds(visibleRegion)) {
                navigateCameraToCurrentLocation(myLocation);
                // A non-null title extra suppresses this request, although the camera still moves.
                if(title==null) {
                    listObjectPageApi.callApiNearMe(ctx, "" + myLocation.getLatitude(), "" + myLocation.getLongitude(), limit, pages);
                }
            } else {
                navigateCameraToCurrentLocation(locProvince);
                if(title==null) {
                    listObjectPageApi.callApiNearMe(ctx, "" + latProvince, "" + lngProvince, limit, pages);
                }
            }

        }

    }
    /**
     * Queries around the given point with the current pages value and leaves the camera where it
     * is.
     */
    private void callCenterRegion(LatLng centerRegion){
        listObjectPageApi.callApiNearMe(ctx, "" + centerRegion.latitude, "" + centerRegion.longitude, limit, pages);
    }

    /**
     * Receives the results of every ListObjectPageApi call made by this activity.
     */
    private ListObjectPageApi.ApiResultListener markerFeederListener = new ListObjectPageApi.ApiResultListener() {

        // Only created when loading more results
        ProgressDialog dialog;
        @Override
        public void onApiResultOk(List<ObjectDao> listPoint) {
            if (dialog != null) {
                dialog.cancel();
            }
            // Clearing before addAll makes each response replace the markers instead of adding to
            // them.
            markerObjectDao.clear();
            markerObjectDao.addAll(listPoint);
            addMarkers(markerObjectDao);
        }

        @Override
        public void onApiResultError(String errorMessage) {
            if (dialog != null) {
                dialog.cancel();
            }
            Toast.makeText(NearbyMapsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onApiPreCall() {
            // The dialog is created only for load-more calls, and the cancel calls above check for
            // null because of this.
            if(isLoadMore) {
                dialog = ProgressDialog.show(NearbyMapsActivity.this, null, "Loading");
            }
        }
    };

    /**
     * Maps category ids 0 to 7 to marker icons, with 4 and 7 sharing the same drawable; any other
     * id, including negative ones, gets the blue pointer.
     */
    public static BitmapDescriptor getIcon(int categoryId){
        BitmapDescriptor icon;
        switch (categoryId){
            case 0:{
                icon=BitmapDescriptorFactory.fromResource(R.drawable.map_activities);
            }break;
            case 1:{
                icon=BitmapDescriptorFactory.fromResource(R.drawable.map_culture);
            }break;
            case 2:{
                icon=BitmapDescriptorFactory.fromResource(R.drawable.map_food);
            }break;
            case 3:{
                icon=BitmapDescriptorFactory.fromResource(R.drawable.map_hotel);
            }break;
            case 4:{
                icon=BitmapDescriptorFactory.fromResource(R.drawable.map_service);
            }break;
            case 5:{
                icon=BitmapDescriptorFactory.fromResource(R.drawable.map_shopping);
            }break;
            case 6:{
                icon=BitmapDescriptorFactory.fromResource(R.drawable.map_sightseeing);
            }break;
            case 7:{
                icon=BitmapDescriptorFactory.fromResource(R.drawable.map_service);
            }break;
            default:{
                icon=BitmapDescriptorFactory.fromResource(R.drawable.map_pointer_blue);
            }
        }
        return icon;
    }

    /**
     * Moves instantly, without animation, to zoom 15 facing north with no tilt, and discards the
     * current bearing and tilt.
     */
    private void navigateCameraToCurrentLocation(Location location){
        LatLng  latLng = new LatLng(
                location.getLatitude(),
                location.getLongitude());

        CameraPosition camPos = new CameraPosition.Builder()
                .target(latLng)
                .zoom(15f)
                .bearing(0f)
                .tilt(0f)
                .build();

        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
    }

    /**
     * Adds the province marker titled with the province name; it has no snippet and no entry in
     * markerObjectDaoMap.
     */
    private void addBandara(){
        mMap.addMarker(new MarkerOptions()
                .position(latLngProvince)
                .title(provinceDao.getNm_province()));
    }

    public void addMarkers(List<ObjectDao> markerDaos) {
        // Removes every marker, so the province marker has to be added again before the objects.
        mMap.clear();
        addBandara();
        for (ObjectDao item : markerDaos) {

            double lat = Double.parseDouble(item.getLatitude());
            double lng = Double.parseDouble(item.getLongitude());
            LatLng latLng = new LatLng(lat, lng);
            Marker mMarker;

            // A category string like "3" becomes the hotel icon through getIcon; parseInt throws
            // on non-numeric ids.
            if( item.getCategory_id() != null ){
                BitmapDescriptor iconBitmap = getIcon(Integer.parseInt(item.getCategory_id()));
                mMarker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(item.getTitle())
                        .snippet(item.getAddress())
                        .icon(iconBitmap));
            }else{
                mMarker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(item.getTitle())
                        .snippet(item.getAddress()));
            }
            bounds = bounds.including(latLng);
            // Each marker is stored with its object so that the info window can show the object's
            // own title, address and thumbnail.
            markerObjectDaoMap.put(mMarker, item);
        }
    }

    /**
     * Extras are stored under "lat", "lng" and "title"; a non-null title turns off the requests
     * that callAPI makes.
     */
    public static void startThisActivity(Context ctx, String myLat, String myLng, String title) {
        Intent intent = new Intent(ctx, NearbyMapsActivity.class);
        intent.putExtra("lat", myLat);
        intent.putExtra("lng", myLng);
        intent.putExtra("title", title);

        // If this activity is already in the task, the activities above it are closed instead of a
        // second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The province marker has no entry here, so it gets null and opens nothing.
        ObjectDao markerDao = markerObjectDaoMap.get(marker);
        // The province marker has no ObjectDao attached
        if( markerDao != null && markerDao.getCategory_id() != null ){
            // Objects whose title equals the province name are also skipped.
            if(!markerDao.getTitle().equals(provinceDao.getNm_province())) {
                DetailObjectActivity.startThisActivity(ctx, markerDao);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition campos) {

        // Chooses a page from the zoom: 18 gives 2, 17 gives 3, 16 gives 4, 15 gives 5, and any
        // other zoom below 18 gives 1. For example, zoom 14.5 gives 1.
        if(!isMarkerClicked) {
            if (campos.zoom == 18.0f) {
                pages = 2;
            } else if (campos.zoom == 17.0f) {
                pages = 3;
            } else if (campos.zoom == 16.0f) {
                pages = 4;
            } else if (campos.zoom == 15.0f) {
                pages = 5;
            } else if (campos.zoom < 18.0f) {
                pages = 1;
            } else {
                // Above zoom 18 the map is reduced to the province marker, but the request below
                // still runs with the previous pages value.
                mMap.clear();
                addBandara();
            }
            // Cleared so that onApiPreCall shows no progress dialog for camera-driven reloads.
            isLoadMore = false;
            callCenterRegion(mMap.getCameraPosition().target);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        isMarkerClicked=true;
        // Returning false keeps the map's default marker tap handling, which centres the camera
        // and opens the info window; that camera move is what isMarkerClicked suppresses.
        return false;
    }

    /**
     * Draws the info window from a single inflated layout that is shared by every marker.
     */
    public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mContents;

        public CustomInfoWindowAdapter() {
            // Inflated once in the constructor, so each render overwrites the same view.
            mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning a view here makes the map use it as the whole window, so the map itself
            // never calls getInfoContents; only the image callbacks do.
            render(marker, mContents);
            return mContents;
        }

        @Override
        public View getInfoContents(final Marker marker) {
            ObjectDao markerDao = markerObjectDaoMap.get(marker);
            // The map shows an info window as a snapshot, so hiding and showing it again redraws
            // it with the image that has just loaded. A load that gave no image is not redrawn, as
            // the redraw would load it again and come back here without end.
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) mContents.findViewById(R.id.icon)).getDrawable();
            if (markerDao != null && marker.isInfoWindowShown() && icon.getBitmap() != null) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
            // Reached after every image load, and this clears the marker-tap flag so that later
            // camera moves reload markers again.
            isMarkerClicked=false;
            return null;
        }

        private void render(final Marker marker, View view) {
            ObjectDao markerDao = markerObjectDaoMap.get(marker);
            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            TextView tvSnippet = (TextView) view.findViewById(R.id.snippet);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);

            // Object markers show their HTML title, address and cover thumbnail, while the
            // province marker uses its own title and the province image.
            if (markerDao != null) {
                tvTitle.setText(Html.fromHtml(markerDao.getTitle()));
                tvSnippet.setText(Html.fromHtml(markerDao.getAddress()));

                String imgPath = markerDao.getCover_path().getThumbs();
                // Loads with memory and file caching on, and the callback sets the bitmap and
                // refreshes the open window.
                mAquery.id(ivIcon).image(imgPath, true, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        iv.setImageBitmap(bm);
                        getInfoContents(marker);
                    }
                });
            } else {
                tvTitle.setText(marker.getTitle());
                tvSnippet.setText(marker.getSnippet());

                String imgPath = provinceDao.getPath_image();
                mAquery.id(ivIcon).image(imgPath, true, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        iv.setImageBitmap(bm);
                        getInfoContents(marker);
                    }
                });
            }

        }

    }
}
