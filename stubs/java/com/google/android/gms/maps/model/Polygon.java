/*
 * Stand-in for Google Play services' maps (com.google.android.gms:play-services-maps), whose map
 * needs Google Play services on a device. Only the members that the project calls.
 */
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addPolygon returns; the project calls nothing on it.
 */
public final class Polygon {
}
