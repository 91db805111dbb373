/*
 * Stand-in for Google Play services' maps (com.google.android.gms:play-services-maps), whose map
 * needs Google Play services on a device. Only the members that the project calls.
 */
package com.google.android.gms.maps;

/**
 * The stand-in's map takes taps only: it has no gestures and no toolbar, so these switches have
 * nothing to turn on or off.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
