/*
 * Map fragment whose setup prefers the device's last cached fix at zoom 10 over the caller's
 * center and zoom. Taps are hooked only after the map reports ready: a cluster tap animates to the
 * cluster's split zoom and reports it when done, and a known marker tap goes to the marker
 * listener. zoomToAllMarkers reads the marker manager's current list, so it fits only markers
 * added before the call.
 */
package com.elverex.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.elverex.R;
import com.elverex.helper.AndroidMap;

import it.app3.android.log.Log;
import it.app3.android.maps.cluster.ClusterMarker;
import it.app3.android.maps.markers.MapMarker;

/**
 * Same setup, tap handling and teardown as ElverexAroundMeMap, plus fitting the camera to all
 * markers but one.
 */
public class ElverexPlanDetailMap extends AndroidMap {

    protected static final String TAG = ElverexPlanDetailMap.class.getSimpleName();

    @Override
    public void setup(LatLng center, int zoomLevel) {
        LocationManager lm= ContextCompat.getSystemService(requireContext(), LocationManager.class);
        // Empty criteria with enabledOnly false chooses among all providers, disabled ones
        // included.
        Criteria criteria = new Criteria();
        if (lm != null && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Falls back to the caller's center and zoom when no cached fix exists, or without
            // the location permission, which getLastKnownLocation needs.
            Location location = lm.getLastKnownLocation(lm.getBestProvider(criteria, false));
            if (location != null) {
                center = new LatLng(location.getLatitude(), location.getLongitude());
                // Zoom 10 replaces the caller's zoom, but only when a cached fix was found.
                zoomLevel = 10;
            }
        }
        super.setup(center, zoomLevel);
        // Deferred until map readiness because the listener is attached to the GoogleMap itself.
        setOnMapReadyListener(() -> {
            if (getMap() != null) {
                getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Markers unknown to the manager fall through to return true, which
                        // swallows the tap.
                        MapMarker mapMarker = mMarkersManager.getMapMarker(marker);
                        if (mapMarker != null) {
                            if (mapMarker instanceof ClusterMarker) {
                                Log.d(TAG, "Cluster " + mapMarker.toString());

                                // For example, a cluster whose members separate at zoom 14 moves
                                // the camera to the tapped point at zoom 14. Once the animation
                                // ends, it calls onZoomChanged(14).
                                final int zoom = ((ClusterMarker) mapMarker).getMinimumZoomToExplode();

                                CameraPosition cameraPosition = new CameraPosition.Builder().target(marker.getPosition()).zoom(zoom).build();

                                getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                        if (mZoomListener != null) {
                                            mZoomListener.onZoomChanged(zoom);
                                        }
                                    }

                                    // An interrupted animation leaves the zoom listener uncalled.
                                    @Override
                                    public void onCancel() {

                                    }
                                });

                                return true;

                            } else {
                                if (mMarkerListener != null) {
                                    mMarkerListener.onMarkerClick(mapMarker);
                                }
                                // false returns the tap to the map, which centers and opens the
                                // info window, so markers whose showBalloon is true get a balloon.
                                return !mapMarker.showBalloon();
                            }
                        }
                        return true;
                    }
                });
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the nested fragment with this id once the view is gone; errors from commit are
        // ignored.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.aroundme_map_fragment);
        if (fragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (Exception ignored) {

            }
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        if (getMap() != null) {
            getMap().setPadding(left, top, right, bottom);
        }
    }

    /**
     * Fits the camera to every marker except skipMarker, compared with equals. Under the standard
     * equals contract, passing null includes all markers.
     */
    public void zoomToAllMarkers(MapMarker skipMarker) {
        try {
            Log.d(TAG, "zoomToAllMarkers exclude one");
            // The size check skips the fit when there are no markers.
            if (getMap() != null && mMarkersManager.getMapMarkers().size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (MapMarker m : mMarkersManager.getMapMarkers()) {
                    Log.d(TAG,"idmarker mm "+m.equals(skipMarker));
                    // Markers not yet drawn, with no Google Marker or no position, are left out of
                    // the bounds.
                    if (!m.equals(skipMarker) && m.getMarker() != null && m.getMarker().getPosition() != null) {
                        Log.d(TAG, "including " + m.getMarker().getPosition());
                        builder.include(m.getMarker().getPosition());
                    }
                }
                // build() throws when nothing was included, for example when the only marker is
                // the skipped one. newLatLngBounds also throws before the map has a layout. Both
                // cases end in the catch below, and the camera stays put.
                LatLngBounds bounds = builder.build();
                // 80 is the padding in pixels between the fitted bounds and the map edges.
                getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
