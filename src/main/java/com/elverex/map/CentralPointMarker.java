/*
 * A map marker for a central point. One constructor places it at a Location with fixed
 * "User"/"Position" texts and the bundled central point icon. The other takes position, texts and
 * icon from the caller. Both pass index 0 and show the base balloon with its disclosure image
 * hidden.
 */
package com.elverex.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.elverex.R;

public class CentralPointMarker extends ElverexMarker {

    protected static final String TAG = CentralPointMarker.class.getSimpleName();

    public CentralPointMarker(Context context, Location location) {
        super(context, 0, new LatLng(location.getLatitude(), location.getLongitude()), "User", "Position", BitmapFactory.decodeResource(context.getResources(), R.drawable.central_point_marker));
    }

    public CentralPointMarker(Context context, LatLng point, String title, String snippet, Bitmap iconBitmap) {
        super(context, 0, new LatLng(point.latitude, point.longitude), title, snippet, iconBitmap);
    }

    @Override
    public View createBalloonView(LayoutInflater inflater, Marker marker) {
        View view = super.createBalloonView(inflater, marker);
        // The balloon layout must contain this id. Title and snippet handling stays as in
        // ElverexMarker.
        view.findViewById(R.id.balloon_disclosure_imageview).setVisibility(View.GONE);
        return view;
    }

}
