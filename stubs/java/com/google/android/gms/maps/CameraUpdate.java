/*
 * Stand-in for Google Play services' maps (com.google.android.gms:play-services-maps), whose map
 * needs Google Play services on a device. Only the members that the project calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera position this update gives on a map whose camera is at current and whose view,
     * less the map padding, is width x height px.
     */
    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
