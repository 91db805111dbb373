/*
 * Stand-in for Google Play services' maps (com.google.android.gms:play-services-maps), whose map
 * needs Google Play services on a device. Only the members that the project calls.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * The stand-in's map needs no set-up before CameraUpdateFactory is used.
     */
    public static void initialize(Context context) {
    }
}
