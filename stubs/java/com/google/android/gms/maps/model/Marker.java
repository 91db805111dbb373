/*
 * Stand-in for Google Play services' maps (com.google.android.gms:play-services-maps), whose map
 * needs Google Play services on a device. Only the members that the project calls.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Collection;

/**
 * A marker on a map, made by GoogleMap.addMarker. It lives in the map's marker collection and
 * redraws the map view when it moves or goes. Equal only to itself.
 */
public final class Marker {

    private final Collection<Marker> map;
    private final View view;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private LatLng position;

    public Marker(MarkerOptions options, Collection<Marker> map, View view) {
        this.map = map;
        this.view = view;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * The stand-in's own: the map draws the marker with it.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        map.remove(this);
        view.invalidate();
    }
}
