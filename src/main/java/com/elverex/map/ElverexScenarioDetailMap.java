/*
 * Fragment-hosted map whose setup prefers the last cached device fix at zoom 10 over the caller's
 * center and zoom. Once the map reports ready, it resolves marker taps through the markers
 * manager. Clusters animate to their split zoom and report it on finish. Other markers notify the
 * marker listener, and their showBalloon decides whether the map opens the balloon. setPadding and
 * the tap handler both check getMap() first.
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
import com.google.android.gms.maps.model.Marker;
import com.elverex.R;
import com.elverex.helper.AndroidMap;

import it.app3.android.log.Log;
import it.app3.android.maps.cluster.ClusterMarker;
import it.app3.android.maps.markers.MapMarker;

/**
 * Same location-based setup, cluster zoom and teardown as ElverexAroundMeMap.
 */
public class ElverexScenarioDetailMap extends AndroidMap {

    protected static final String TAG = ElverexScenarioDetailMap.class.getSimpleName();

    @Override
    public void setup(LatLng center, int zoomLevel) {
        LocationManager lm= ContextCompat.getSystemService(requireContext(), LocationManager.class);
        // Blank criteria and enabledOnly false let any provider, even a disabled one, be chosen.
        Criteria criteria = new Criteria();
        if (lm != null && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // When no fix is cached, or without the location permission, which
            // getLastKnownLocation needs, the caller's center and zoom stay in force.
            Location location = lm.getLastKnownLocation(lm.getBestProvider(criteria, false));
            if (location != null) {
                center = new LatLng(location.getLatitude(), location.getLongitude());
                // The fixed zoom 10 applies only when a fix exists; otherwise zoomLevel is passed
                // through untouched.
                zoomLevel = 10;
            }
        }
        super.setup(center, zoomLevel);
        // The listener needs a live GoogleMap, so it is installed from the ready callback.
        setOnMapReadyListener(() -> {
            if (getMap() != null) {
                getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // An unmatched marker ends at return true below, which consumes the tap
                        // with no camera move or info window.
                        MapMarker mapMarker = mMarkersManager.getMapMarker(marker);
                        if (mapMarker != null) {
                            if (mapMarker instanceof ClusterMarker) {
                                Log.d(TAG, "Cluster " + mapMarker.toString());

                                // The camera targets the tapped cluster's position at the zoom
                                // where it splits, e.g. zoom 12 if that is its reported minimum.
                                final int zoom = ((ClusterMarker) mapMarker).getMinimumZoomToExplode();

                                CameraPosition cameraPosition = new CameraPosition.Builder().target(marker.getPosition()).zoom(zoom).build();

                                getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                        // Reached only when the animation completes; onCancel does
                                        // nothing, so an interrupted fly-in reports no zoom.
                                        if (mZoomListener != null) {
                                            mZoomListener.onZoomChanged(zoom);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                                return true;

                            } else {
                                if (mMarkerListener != null) {
                                    mMarkerListener.onMarkerClick(mapMarker);
                                }
                                // With showBalloon true the handler returns false, and the map's
                                // default behavior opens the info window.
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
        // Removes the nested fragment with this id after the view is destroyed; an exception from
        // the commit is swallowed.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.aroundme_map_fragment);
        if (fragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (Exception ignored) {

            }
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // Without a map the padding is dropped, not stored for later.
        if (getMap() != null) {
            getMap().setPadding(left, top, right, bottom);
        }
    }

}
