/*
 * Map fragment wrapping a Google map. It reads a center and zoom from its arguments, and once its
 * view exists setup configures the map: a MarkersManager, the hybrid map type, the initial camera
 * and listeners that turn map events into the fragment's own listener interfaces. Camera changes
 * keep mCurrentZoom current, and later zoom and move calls reuse it. Most operations check getMap
 * first and do nothing, or return a neutral value, when no map is available. mMapIsReady becomes
 * true half a second after setup, when the ready listener is also called.
 */
package it.app3.android.maps;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import it.app3.android.log.Log;
import it.app3.android.maps.markers.MapMarker;
import it.app3.android.maps.markers.MarkersManager;

import java.util.ArrayList;
import java.util.List;

public class AndroidMap extends SupportMapFragment {

    protected static final String TAG = "SupportMapFragment";
    protected static final String CENTER_ARG = "center_arg";
    protected static final String ZOOM_ARG = "zoom_arg";
    protected static final int DEFAULT_ZOOM = 6;
    /**
     * Fallback center used when no argument supplies one.
     */
    protected static final LatLng ROME = new LatLng(41.900001525878906, 12.482999801635742);

    protected MarkersManager mMarkersManager;
    protected OnBalloonClickListener mBalloonListener;
    protected OnMarkerClickListener mMarkerListener;
    protected OnZoomListener mZoomListener;
    protected OnMapReadyListener mMapReadyListener;
    protected OnMapClickListener mMapListener;
    protected OnMoveListener mMoveListener;
    /**
     * Last zoom seen by the camera-change listener; 0 until the first camera change.
     */
    protected float mCurrentZoom;
    /**
     * Set only by the delayed runnable posted in setup; stays false when setup found no map.
     */
    protected boolean mMapIsReady;

    /**
     * Creates the fragment with ROME and DEFAULT_ZOOM stored in its arguments, which Android keeps
     * when it recreates the fragment.
     */
    public static AndroidMap newInstance() {
        AndroidMap mapFragment = new AndroidMap();
        Bundle args = new Bundle();
        args.putParcelable(CENTER_ARG, ROME);
        args.putInt(ZOOM_ARG, DEFAULT_ZOOM);
        mapFragment.setArguments(args);
        return mapFragment;
    }

    /**
     * Stores the given center and zoom in the arguments, which onViewCreated reads back.
     */
    public static AndroidMap newInstance(LatLng center, int zoom) {
        AndroidMap mapFragment = new AndroidMap();
        Bundle args = new Bundle();
        args.putParcelable(CENTER_ARG, center);
        args.putInt(ZOOM_ARG, zoom);
        mapFragment.setArguments(args);
        return mapFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LatLng center = null;
        int zoom = 0;

        Bundle arguments = getArguments();
        if (arguments != null) {
            center = getArguments().getParcelable(CENTER_ARG);
            zoom = getArguments().getInt(ZOOM_ARG);
        }

        // A missing center falls back to ROME, and a zoom of 0, which getInt also returns when the
        // key is absent, falls back to DEFAULT_ZOOM.
        setup(center == null ? ROME : center, zoom == 0 ? DEFAULT_ZOOM : zoom);
    }

    /**
     * True only after setup ran with a map and its 500 ms delay has elapsed.
     */
    public boolean isMapReady() {
        return mMapIsReady;
    }

    public MarkersManager getMarkersManager() {
        return mMarkersManager;
    }

    /**
     * Does nothing when getMap returns null, leaving the markers manager unset and the ready flag
     * false. Otherwise it builds the manager before the listeners, since the marker and
     * info-window callbacks look markers up through it.
     */
    public void setup(LatLng center, int zoom) {
        if (getMap() != null) {

            // Initializes the Maps SDK so that factories such as CameraUpdateFactory are ready
            // before they are used below.
            MapsInitializer.initialize(getActivity());

            mMarkersManager = new MarkersManager(getMap());
            setMarkersManager(mMarkersManager);

            getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(center)
                    .zoom(zoom)
                    .build();

            // moveCamera jumps without animation, so the initial view appears at once.
            getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            getMap().getUiSettings().setRotateGesturesEnabled(true);
            getMap().getUiSettings().setTiltGesturesEnabled(true);

            getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    Log.d(TAG, "onCameraChange: " + position.zoom);
                    // The zoom listener fires only when the zoom differs from the last recorded
                    // value, while the move listener gets the visible bounds on every camera
                    // change, including pans and rotations.
                    if (mCurrentZoom != position.zoom) {
                        mCurrentZoom = position.zoom;
                        if (mZoomListener != null) {
                            mZoomListener.onZoomChanged(position.zoom);
                        }
                    }
                    if (mMoveListener != null) {
                        mMoveListener.onMoved(getSpan());
                    }
                }
            });

            getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    // Returning true consumes the click and suppresses the map's default of
                    // centering on the marker and opening its info window; returning false lets
                    // that happen. So a managed marker whose showBalloon is true gets its balloon,
                    // and clicks on unmanaged markers are swallowed.
                    MapMarker mapMarker = mMarkersManager.getMapMarker(marker);
                    if (mapMarker != null) {
                        if (mMarkerListener != null) {
                            mMarkerListener.onMarkerClick(mapMarker);
                        }
                        return !mapMarker.showBalloon();
                    }
                    return true;
                }
            });

            getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng position) {
                    // Taps are forwarded only when a map click listener is set, and its boolean
                    // result is discarded.
                    if (mMapListener != null) {
                        mMapListener.onMapClick(position);
                    }
                }
            });

            getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Clicks on an info window are forwarded with the MapMarker that the manager
                    // maps to that Google marker.
                    if (mMarkersManager != null) {
                        MapMarker mapMarker = mMarkersManager.getMapMarker(marker);
                        if (mBalloonListener != null) {
                            mBalloonListener.onBalloonClick(mapMarker);
                        }
                    }
                }
            });

            getMap().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    if (mMarkersManager != null) {
                        MapMarker mapMarker = mMarkersManager.getMapMarker(marker);
                        if (mapMarker != null) {
                            return mapMarker.createBalloonView(getActivity().getLayoutInflater(), marker);
                        }
                    }
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Use default InfoWindow frame
                    return null;
                }
            });

            // The Handler is bound to the looper of the thread running setup, the main thread when
            // called from onViewCreated, so the ready flag and listener run there 500 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMapIsReady = true;
                    if (mMapReadyListener != null) {
                        mMapReadyListener.onMapReady();
                    }
                }
            }, 500);

        }
    }

    // region Getter / Setter

    public int getMapType() {
        // Reports MAP_TYPE_NONE when no map is available.
        if (getMap() != null) {
            return getMap().getMapType();
        }
        return GoogleMap.MAP_TYPE_NONE;
    }

    public void setSatelliteType() {
        if (getMap() != null) {
            getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    public void setTerrainType() {
        if (getMap() != null) {
            getMap().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
    }

    public void setNormalType() {
        if (getMap() != null) {
            getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    public void setHybridType() {
        if (getMap() != null) {
            getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
    }

    public void setMarkersManager(MarkersManager markersManager) {
        mMarkersManager = markersManager;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        mZoomListener = listener;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        mMoveListener = listener;
    }

    public void setOnBalloonClickListener(OnBalloonClickListener listener) {
        mBalloonListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapListener = listener;
    }

    public void setOnMapReadyListener(OnMapReadyListener listener) {
        this.mMapReadyListener = listener;
    }

    /**
     * Relies on mMarkersManager, which only setup or setMarkersManager assigns.
     */
    public List<MapMarker> getVisibleMarkers() {
        return getVisibleMarkers(mMarkersManager.getMapMarkers());
    }

    /**
     * Visible region bounds, or null without a map; the move listener receives the same value.
     */
    public LatLngBounds getSpan() {
        if (getMap() != null) {
            return getMap().getProjection().getVisibleRegion().latLngBounds;
        }
        return null;
    }

    public float getHorizontalSpan() {
        if (getMap() != null) {
            float[] distance = new float[3];
            LatLngBounds bounds = getMap().getProjection().getVisibleRegion().latLngBounds;
            // Measures east to west along the northeast corner's latitude, from its longitude to
            // the southwest longitude; the result is in meters.
            Location.distanceBetween(bounds.northeast.latitude, bounds.northeast.longitude, bounds.northeast.latitude,
                    bounds.southwest.longitude, distance);
            return distance[0];
        }
        return 0;
    }

    public float getVerticalSpan() {
        if (getMap() != null) {
            float[] distance = new float[3];
            LatLngBounds bounds = getMap().getProjection().getVisibleRegion().latLngBounds;
            // Measures north to south along the northeast corner's longitude between the two
            // latitudes, in meters.
            Location.distanceBetween(bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude,
                    bounds.northeast.longitude, distance);
            return distance[0];
        }
        return 0;
    }

    public float getZoom() {
        // Reads the live camera, unlike mCurrentZoom, and returns 0 without a map.
        if (getMap() != null) {
            return getMap().getCameraPosition().zoom;
        }
        return 0;
    }

    public LatLng getCentre() {
        if (getMap() != null) {
            // Live camera target, or null without a map.
            return getMap().getCameraPosition().target;
        }
        return null;
    }

    /**
     * Keeps only markers whose point lies inside the currently visible bounds; without a map the
     * list is empty rather than null.
     */
    public List<MapMarker> getVisibleMarkers(List<MapMarker> markers) {
        if (getMap() != null) {
            List<MapMarker> visibles = new ArrayList<>();
            LatLngBounds span = getMap().getProjection().getVisibleRegion().latLngBounds;
            for (MapMarker p : markers) {
                if (span.contains(p.getPoint())) {
                    visibles.add(p);
                }
            }
            return visibles;
        } else {
            return new ArrayList<>();
        }
    }

    // endregion

    // region Navigation

    public void zoomToMarker(Marker marker, int zoomLevel) {
        try {
            if (getMap() != null && marker != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(marker.getPosition())
                        .zoom(zoomLevel)
                        .build();

                // When the animation finishes, the zoom listener receives mCurrentZoom, the value
                // the camera-change listener last recorded.
                getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onFinish() {
                                if (mZoomListener != null) {
                                    mZoomListener.onZoomChanged(mCurrentZoom);
                                }
                            }
                        });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as zoomToMarker but for a coordinate; a null position does nothing.
     */
    public void zoomToLatLng(LatLng position, int zoom) {
        try {
            if (getMap() != null && position != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(position)
                        .zoom(zoom)
                        .build();
                getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onFinish() {
                                if (mZoomListener != null) {
                                    mZoomListener.onZoomChanged(mCurrentZoom);
                                }
                            }
                        });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void moveToLatLng(LatLng position) {
        try {
            // Keeps the last recorded zoom, so the view pans without a zoom change; before any
            // camera change mCurrentZoom is 0.
            if (getMap() != null && position != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(position)
                        .zoom(mCurrentZoom)
                        .build();
                getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void rotate(float angle) {
        try {
            if (getMap() != null) {
                CameraPosition position = getMap().getCameraPosition();
                Log.d(TAG, "rotate map. angle: " + angle + " - zoom: " + position.zoom);
                // Only bearing, target and zoom go into the new position; the current tilt is not
                // carried over.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .bearing(angle)
                        .target(position.target)
                        .zoom(position.zoom)
                        .build();

                getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null locations are ignored; otherwise this delegates to moveToLatLng with its zoom handling.
     */
    public void moveToLocation(Location location) {
        if (location != null) {
            moveToLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Null locations are ignored; otherwise the coordinate goes to zoomToLatLng.
     */
    public void zoomToLocation(Location location, int zoom) {
        if (location != null) {
            zoomToLatLng(new LatLng(location.getLatitude(), location.getLongitude()), zoom);
        }
    }

    public void zoomToBounds(LatLngBounds bounds) {
        // A padding of 60 pixels keeps edge points away from the map border.
        getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 60));
    }

    public void zoomToAllMarkers() {
        try {
            Log.d(TAG, "zoomToAllMarkers");
            // Markers without a Google marker or position are left out; if none remain, build
            // throws IllegalStateException, which the catch below absorbs.
            if (getMap() != null && mMarkersManager.getMapMarkers().size() > 0) {

                LatLngBounds.Builder bldr = new LatLngBounds.Builder();
                for (MapMarker marker : mMarkersManager.getMapMarkers()) {
                    if (marker.getMarker() != null && marker.getMarker().getPosition() != null) {
                        Log.d(TAG, "including " + marker.getMarker().getPosition());
                        bldr.include(marker.getMarker().getPosition());
                    }

                }
                LatLngBounds bounds = bldr.build();
                getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // endregion

    // region Map listeners interface
    public interface OnZoomListener {
        /**
         * Receives the new zoom from camera changes and the last recorded zoom after zoom
         * animations.
         */
        void onZoomChanged(float zoom);
    }

    public interface OnMoveListener {
        /**
         * Receives the visible bounds after each camera change.
         */
        void onMoved(LatLngBounds bounds);
    }

    public interface OnMapClickListener {
        /**
         * The returned boolean is not used by the map click listener in setup.
         */
        boolean onMapClick(LatLng position);
    }

    public interface OnMarkerClickListener {
        /**
         * Its return value is ignored; the marker click result depends only on showBalloon.
         */
        boolean onMarkerClick(MapMarker marker);
    }

    public interface OnBalloonClickListener {
        void onBalloonClick(MapMarker marker);
    }

    public interface OnClusterBalloonClickListener {
        void onClusterBalloonClick(int position);
    }

    public interface OnMapReadyListener {
        /**
         * Called after the 500 ms delay that setup posts once the map is configured.
         */
        void onMapReady();
    }
    // endregion
}
