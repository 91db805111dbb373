/*
 * Map fragment that recenters on the device's last cached fix during setup, when location
 * permission is granted. Once the map is ready it installs a tap handler. Cluster taps animate the
 * camera in and report the new zoom to the zoom listener. Other known markers are passed to the
 * marker listener and may let the map open their info window. On view teardown it removes the
 * nested fragment with the aroundme_map_fragment id, and setPadding forwards to the map only once
 * it exists.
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

public class ElverexAroundMeMap extends AndroidMap {

    protected static final String TAG = ElverexAroundMeMap.class.getSimpleName();

    @Override
    public void setup(LatLng center, int zoomLevel) {
        // Without a LocationManager, the location permission (which getLastKnownLocation needs)
        // or a cached fix, the caller's center and zoom are used unchanged.
        LocationManager lm= ContextCompat.getSystemService(requireContext(), LocationManager.class);
        // A blank Criteria puts no constraint on the choice. With enabledOnly false, a disabled
        // provider can be picked, and its last fix may still be cached.
        Criteria criteria = new Criteria();
        if (lm != null && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = lm.getLastKnownLocation(lm.getBestProvider(criteria, false));
            if (location != null) {
                center = new LatLng(location.getLatitude(), location.getLongitude());
                // A found fix also overrides the caller's zoom. For example, setup(center, 5) with
                // a cached fix opens at zoom 10 over the device.
                zoomLevel = 10;
            }
        }
        super.setup(center, zoomLevel);
        // The click listener is set on the GoogleMap itself, so it waits for the ready callback.
        // getMap() is null-checked here and in setPadding, so calls made without a map do nothing.
        setOnMapReadyListener(() -> {
            if (getMap() != null) {
                getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Maps the tapped Google Marker back to the app's MapMarker through the
                        // markers manager. A marker the manager does not know reaches the final
                        // return true, which consumes the tap, so the map neither centers nor
                        // opens an info window.
                        MapMarker mapMarker = mMarkersManager.getMapMarker(marker);
                        if (mapMarker != null) {
                            if (mapMarker instanceof ClusterMarker) {
                                Log.d(TAG, "Cluster " + mapMarker.toString());

                                // The cluster reports the smallest zoom at which its members are
                                // drawn apart. The camera flies to the tapped position at that
                                // level.
                                final int zoom = ((ClusterMarker) mapMarker).getMinimumZoomToExplode();

                                CameraPosition cameraPosition = new CameraPosition.Builder().target(marker.getPosition()).zoom(zoom).build();

                                getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                        // Only a finished animation reports the zoom; a cancelled
                                        // one reports nothing.
                                        if (mZoomListener != null) {
                                            mZoomListener.onZoomChanged(zoom);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                                // Consuming the tap stops the map from also centering on the
                                // cluster and opening its info window.
                                return true;

                            } else {
                                if (mMarkerListener != null) {
                                    mMarkerListener.onMarkerClick(mapMarker);
                                }
                                // Returning false hands the tap back to the map, which centers and
                                // shows the info window. A marker whose showBalloon is true, as
                                // every ElverexMarker's is, therefore gets its balloon, while true
                                // suppresses it.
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
        // Looks up the nested fragment by id in the fragment manager and removes it after the view
        // is destroyed. Any exception from the transaction commit is swallowed, so onDestroyView
        // still returns normally.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.aroundme_map_fragment);
        if (fragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (Exception ignored) {

            }
        }
    }

    public void setPadding(int left, int top, int right, int bottom){
        if (getMap() != null){
            getMap().setPadding(left, top, right, bottom);
        }
    }

}
