/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.Marker): a marker
 * that GoogleMap.addMarker put on the map. Its info window is drawn by the map it belongs to, so
 * showing and hiding go through that map (at most one info window is open at a time).
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /**
     * Stand-in plumbing, not in the real API: the map that owns the marker and draws its info
     * window.
     */
    public interface Owner {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Owner owner;
    private final String title;
    private final String snippet;
    private LatLng position;

    /** Stand-in plumbing: only GoogleMap.addMarker makes markers. */
    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }
}
