// Stand-in for the Google Maps API (Play services) marker: a marker placed on a GoogleMap stand-in,
// with its info window.
package com.google.android.gms.maps.model;

public final class Marker {
    /** Tells the map that owns the marker about changes that show on screen. */
    public interface Owner {
        void showInfoWindow(Marker marker);
        void hideInfoWindow(Marker marker);
        void remove(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /** A hidden marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible && infoWindowShown) hideInfoWindow();
    }

    public void showInfoWindow() {
        if (!visible) return;
        infoWindowShown = true;
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        owner.hideInfoWindow(this);
    }

    public void remove() {
        visible = false;
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
