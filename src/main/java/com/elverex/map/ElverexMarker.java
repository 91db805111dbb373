/*
 * Base marker for the app's map. It hands position, texts and icon to MapMarker and builds the
 * info balloon from the balloon layout, showing the title and snippet rows only when the Google
 * Marker carries them. It always asks for the balloon to be shown.
 */
package com.elverex.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.elverex.R;

import it.app3.android.maps.markers.MapMarker;

public class ElverexMarker extends MapMarker {

    public ElverexMarker() {
        super();
    }

    public ElverexMarker(Context context, int index, LatLng point, String title, String description, Bitmap iconBitmap) {
        super(index, point, title, description, iconBitmap);
    }

    @Override
    public View createBalloonView(LayoutInflater inflater, Marker marker) {
        // Inflating with a null root drops the layout root's parameters. The view is also kept in
        // the inherited mBalloonView field before being returned.
        mBalloonView = inflater.inflate(R.layout.balloon, null);
        if (mBalloonView != null) {
            TextView title = mBalloonView.findViewById(R.id.balloon_item_title);
            TextView description = mBalloonView.findViewById(R.id.balloon_item_snippet);

            // Texts come from the tapped Google Marker, not from the constructor arguments. A null
            // text hides its row, while an empty string keeps the row visible and blank.
            if (marker.getTitle() != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(marker.getTitle());
            } else {
                title.setText("");
                title.setVisibility(View.GONE);
            }

            if (marker.getSnippet() != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(marker.getSnippet());
            } else {
                description.setText("");
                description.setVisibility(View.GONE);
            }
        }
        return mBalloonView;
    }

    @Override
    public boolean showBalloon() {
        // The map tap handlers return the negation of this value, so true lets the map open the
        // balloon.
        return true;
    }

}
