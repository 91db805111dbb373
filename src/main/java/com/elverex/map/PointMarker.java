/*
 * Marker tied to a Point model object, whose icon is enlarged on screens denser than xhdpi.
 */
package com.elverex.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.elverex.model.Point;

public class PointMarker extends ElverexMarker {

    protected static final String TAG = PointMarker.class.getSimpleName();
    private final Point point;

    public PointMarker(Context context, Point markerPoint, LatLng point, String title, String description, Bitmap iconBitmap) {
        super(context, 0, new LatLng(point.latitude, point.longitude), title, description, iconBitmap);

        int density = context.getResources().getDisplayMetrics().densityDpi;
        // Above DENSITY_XHIGH (320 dpi) the icon is doubled without filtering. For example, at 480
        // dpi a 40x40 icon becomes 80x80, while at exactly 320 dpi it stays unchanged.
        if (density > DisplayMetrics.DENSITY_XHIGH) {
            mIconBitmap = Bitmap.createScaledBitmap(mIconBitmap, mIconBitmap.getWidth() * 2, mIconBitmap.getHeight() * 2, false);
        }

        // markerPoint is the model object; the point parameter only supplies the coordinates.
        this.point = markerPoint;
    }

    public Point getMarkerPoint() {
        return point;
    }
}
