/*
 * Stand-in for Google Play services' maps (com.google.android.gms:play-services-maps), whose map
 * needs Google Play services on a device. Only the members that the project calls.
 */
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();
    private final List<List<LatLng>> holes = new ArrayList<List<LatLng>>();
    private int strokeColor = Color.BLACK;
    private int fillColor = Color.TRANSPARENT;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> points) {
        List<LatLng> hole = new ArrayList<LatLng>();
        for (LatLng point : points) {
            hole.add(point);
        }
        holes.add(hole);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
