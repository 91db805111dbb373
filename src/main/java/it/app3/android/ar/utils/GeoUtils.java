/*
 * Static geometry helpers: rotating points about the origin, offsetting a point from a reference
 * coordinate, and turning latitude degrees into signed meters.
 */
package it.app3.android.ar.utils;

import android.location.Location;

import it.app3.android.ar.EagleEyeLatLng;
import it.app3.android.ar.EagleEyePoint;
import it.app3.android.ar.SimplePoint;

public class GeoUtils {

    /**
     * Rotates counterclockwise by angle radians about the origin; for (1, 0) and an angle of π/2
     * the result is about (0, 1).
     */
    public static SimplePoint rotatePoint(SimplePoint point, double angle) {
        double x1 = point.x;
        double y1 = point.y;

        double x2 = x1 * Math.cos(angle) - y1 * Math.sin(angle);
        double y2 = x1 * Math.sin(angle) + y1 * Math.cos(angle);

        return new SimplePoint(x2, y2);
    }

    public static EagleEyeLatLng rotatePoint(EagleEyeLatLng point, double angle) {
        double x1 = point.longitude;
        double y1 = point.latitude;

        double x2 = x1 * Math.cos(angle) - y1 * Math.sin(angle);
        double y2 = x1 * Math.sin(angle) + y1 * Math.cos(angle);

        // Longitude was taken as x and latitude as y, so y2 goes first as the latitude argument.
        return new EagleEyeLatLng(y2, x2);
    }

    public static EagleEyeLatLng translatePoint(EagleEyePoint point, EagleEyeLatLng translateRef) {

        double centerLatitude = translateRef.latitude;
        double centerLongitude = translateRef.longitude;

        // The offset is the difference on either side of the equator and the prime meridian.
        double latitude = centerLatitude - point.getLatitude();
        double longitude = centerLongitude - point.getLongitude();


        return new EagleEyeLatLng(latitude, longitude);
    }

    public static double toMeters(double degree) {
        float[] result = new float[3];
        // Measures from (degree, 0) to (0, 0), that is along the prime meridian; result[0] is
        // unsigned, so the sign of the input is restored below.
        Location.distanceBetween(degree, 0, 0, 0, result);
        if (degree < 0) return -result[0];
        else return result[0];
    }
}
