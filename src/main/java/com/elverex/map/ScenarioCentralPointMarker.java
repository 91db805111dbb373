/*
 * Marker linked to a ChildLevel and TopLevel pair that a tap handler can read back. Its balloon is
 * the base one with the disclosure image hidden, and its icon is used at the given size.
 */
package com.elverex.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.elverex.R;
import com.elverex.model.ChildLevel;
import com.elverex.model.TopLevel;

public class ScenarioCentralPointMarker extends ElverexMarker {

    protected static final String TAG = ScenarioCentralPointMarker.class.getSimpleName();

    private final ChildLevel childLevel;

    private final TopLevel topLevel;

    public ScenarioCentralPointMarker(Context context, ChildLevel childLevel, TopLevel topLevel, LatLng point, String title, String description, Bitmap iconBitmap) {
        // The coordinates are copied into a new LatLng, and the index is always 0.
        super(context, 0, new LatLng(point.latitude, point.longitude), title, description, iconBitmap);

        this.childLevel = childLevel;
        this.topLevel = topLevel;
    }

    public ChildLevel getChildLevel() {
        return childLevel;
    }

    public TopLevel getTopLevel() {
        return topLevel;
    }

    @Override
    public View createBalloonView(LayoutInflater inflater, Marker marker) {
        View view = super.createBalloonView(inflater, marker);
        // Only the disclosure image is hidden; the title and snippet rows keep the base behavior.
        view.findViewById(R.id.balloon_disclosure_imageview).setVisibility(View.GONE);
        return view;
    }

}
