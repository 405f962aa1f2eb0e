// Stand-in for the Google Maps API (Play services) marker, under its short name: a marker placed on
// a GoogleMap stand-in, with its info window.
package com.google.android.gms.maps.model;

public class k {
    /** Tells the map that owns the marker about changes that show on screen. */
    public interface Owner {
        void showInfoWindow(k marker);
        void hideInfoWindow(k marker);
        void remove(k marker);
    }

    private final Owner owner;
    private LatLng position;
    private String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private boolean visible = true;
    private boolean infoWindowShown;

    public k(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    /** getTitle */
    public String a() {
        return title;
    }

    /** getSnippet */
    public String b() {
        return snippet;
    }

    /** setSnippet */
    public void a(String snippet) {
        this.snippet = snippet;
    }

    /** setVisible; a hidden marker also closes its info window. */
    public void a(boolean visible) {
        this.visible = visible;
        if (!visible && infoWindowShown) d();
    }

    /** showInfoWindow */
    public void c() {
        if (!visible) return;
        infoWindowShown = true;
        owner.showInfoWindow(this);
    }

    /** hideInfoWindow */
    public void d() {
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
