/*
 * Marker that holds ChildLevel and TopLevel references alongside position, texts and icon. Unlike
 * ScenarioCentralPointMarker, it keeps the disclosure image in its balloon and doubles its icon on
 * dense screens.
 */
package com.elverex.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.elverex.model.ChildLevel;
import com.elverex.model.TopLevel;

public class ScenarioMarker extends ElverexMarker {

    protected static final String TAG = ScenarioMarker.class.getSimpleName();

    private final ChildLevel childLevel;

    private final TopLevel topLevel;

    public ScenarioMarker(Context context, ChildLevel childLevel, TopLevel topLevel, LatLng point, String title, String description, Bitmap iconBitmap) {
        super(context, 0, new LatLng(point.latitude, point.longitude), title, description, iconBitmap);

        int density = context.getResources().getDisplayMetrics().densityDpi;
        // Above DENSITY_XHIGH (320 dpi) the icon is redrawn at twice its size without filtering,
        // e.g. 32x32 becomes 64x64 at 480 dpi.
        if (density > DisplayMetrics.DENSITY_XHIGH) {
            mIconBitmap = Bitmap.createScaledBitmap(mIconBitmap, mIconBitmap.getWidth() * 2, mIconBitmap.getHeight() * 2, false);
        }

        this.childLevel = childLevel;
        this.topLevel = topLevel;
    }

    public ChildLevel getChildLevel() {
        return childLevel;
    }

    public TopLevel getTopLevel() {
        return topLevel;
    }

}
