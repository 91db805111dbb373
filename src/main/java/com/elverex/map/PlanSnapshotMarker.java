/*
 * Marker that carries a PlanSnapshot, using its title and summary as balloon texts and decoding
 * its icon from the given drawable id. The Location constructor instead builds a user-position
 * marker with fixed texts and the central point icon, and leaves planSnapshot null.
 */
package com.elverex.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.elverex.R;
import com.elverex.model.PlanSnapshot;

public class PlanSnapshotMarker extends ElverexMarker {

    protected static final String TAG = PlanSnapshotMarker.class.getSimpleName();

    private PlanSnapshot planSnapshot;

    public PlanSnapshotMarker(Context context, Location location) {
        super(context, 0, new LatLng(location.getLatitude(), location.getLongitude()), "User", "Position", BitmapFactory.decodeResource(context.getResources(), R.drawable.central_point_marker));
    }

    public PlanSnapshotMarker(Context context, LatLng point, PlanSnapshot planSnapshot, int iconId) {
        super(context, 0, new LatLng(point.latitude, point.longitude), planSnapshot.getTitle(), planSnapshot.getSummary(), BitmapFactory.decodeResource(context.getResources(), iconId));
        // Kept so a tap handler can get back from the marker to its snapshot.
        this.planSnapshot = planSnapshot;
    }

    public PlanSnapshot getPlanSnapshot() {
        // Null for markers made with the Location constructor.
        return planSnapshot;
    }
}
