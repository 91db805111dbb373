/*
 * Marker for the device's position, built from a Location with a fixed title, an empty snippet and
 * the user icon.
 */
package com.elverex.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.elverex.R;

public class UserMarker extends ElverexMarker {

    protected static final String TAG = ElverexMarker.class.getSimpleName();

    public UserMarker(Context context, Location location) {
        super(context, 0, new LatLng(location.getLatitude(), location.getLongitude()), "La tua posizione", "", BitmapFactory.decodeResource(context.getResources(), R.drawable.user_icon));
    }

    public void updatePosition(Location newLocation) {
        // Only the stored point changes; the title, snippet and icon stay as built.
        this.setPoint(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()));
    }
}
