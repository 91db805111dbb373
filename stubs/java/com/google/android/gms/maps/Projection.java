/*
 * Stand-in for Google Play services' maps (com.google.android.gms:play-services-maps), whose map
 * needs Google Play services on a device. Only the members that the project calls.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator between LatLng and the map view's pixels, for the camera and view size at the time
 * GoogleMap.getProjection was called. The world is 256 dp wide at zoom 0 and doubles with each
 * zoom level; the camera target sits at the centre of the view less its padding, and the bearing
 * turns the map about it.
 */
public final class Projection {

    static final double TILE_DP = 256;

    private final double targetX, targetY; // camera target in world units (0..1)
    private final double worldPx;          // world width in px at the camera zoom
    private final double centerX, centerY; // screen point of the camera target
    private final double cos, sin;         // camera bearing
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        targetX = x(camera.target.longitude);
        targetY = y(camera.target.latitude);
        worldPx = TILE_DP * density * Math.pow(2, camera.zoom);
        centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        cos = Math.cos(Math.toRadians(camera.bearing));
        sin = Math.sin(Math.toRadians(camera.bearing));
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - targetX;
        dx = (dx - Math.rint(dx)) * worldPx; // the shorter way round the world
        double dy = (y(location.latitude) - targetY) * worldPx;
        return new Point((int) Math.round(centerX + dx * cos + dy * sin),
                (int) Math.round(centerY - dx * sin + dy * cos));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = point.x - centerX;
        double sy = point.y - centerY;
        return latLng(targetX + (sx * cos - sy * sin) / worldPx, targetY + (sx * sin + sy * cos) / worldPx);
    }

    public VisibleRegion getVisibleRegion() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(fromScreenLocation(new Point(0, 0))).include(fromScreenLocation(new Point(width, 0)));
        builder.include(fromScreenLocation(new Point(0, height))).include(fromScreenLocation(new Point(width, height)));
        return new VisibleRegion(builder.build());
    }

    // The world as a unit square: x eastwards from 180°W, y southwards from 85.05°N.

    static double x(double longitude) {
        return longitude / 360 + 0.5;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), (x - Math.floor(x)) * 360 - 180);
    }
}
