/*
 * Map fragment that builds a Google map from a center and zoom passed as arguments, then routes
 * map events to listeners the caller registers. newInstance stores the arguments, onViewCreated
 * reads them with fallbacks and calls setup, and setup waits for the GoogleMap asynchronously
 * before configuring it, creating the MarkersManager and wiring the event callbacks. The callbacks
 * read the listener fields when an event fires, so listeners can be set before or after setup.
 * mMap and mMarkersManager stay null until that async callback runs, and mMapIsReady turns true
 * half a second later, when OnMapReadyListener is called.
 */
package com.elverex.helper;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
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

public class AndroidMap extends SupportMapFragment {

    protected static final String TAG = SupportMapFragment.class.getSimpleName();

    protected static final String CENTER_ARG = "center_arg";
    protected static final String ZOOM_ARG = "zoom_arg";

    /**
     * Zoom used when no zoom argument is given or when it is 0.
     */
    protected static final int DEFAULT_ZOOM = 6;

    /**
     * Fallback camera target when no center argument is present.
     */
    protected static final LatLng ROME = new LatLng(41.900001525878906, 12.482999801635742);

    /**
     * Created anew by setup; maps each Google Marker back to its MapMarker for the click and info
     * window callbacks.
     */
    protected MarkersManager mMarkersManager;

    protected OnZoomListener mZoomListener;
    protected OnMoveListener mMoveListener;
    protected OnBalloonClickListener mBalloonListener;
    protected OnMapReadyListener mMapReadyListener;
    protected OnMarkerClickListener mMarkerListener;
    protected OnMapClickListener mMapListener;
    /**
     * Set to true only by the delayed runnable in setup.
     */
    protected boolean mMapIsReady;
    /**
     * Last zoom seen by the camera listener. It starts at 0, so the first camera change with any
     * non-zero zoom reaches OnZoomListener.
     */
    protected float mCurrentZoom;

    private GoogleMap mMap = null;
    /**
     * Null until the getMapAsync callback in setup has run.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * Starts at the default center with DEFAULT_ZOOM.
     */
    public static AndroidMap newInstance() {
        AndroidMap fragment = new AndroidMap();
        Bundle args = new Bundle();
        args.putParcelable(CENTER_ARG, ROME);
        args.putInt(ZOOM_ARG, DEFAULT_ZOOM);
        fragment.setArguments(args);
        return fragment;
    }

    public static AndroidMap newInstance(LatLng center, int zoom) {
        AndroidMap fragment = new AndroidMap();
        Bundle args = new Bundle();
        args.putParcelable(CENTER_ARG, center);
        args.putInt(ZOOM_ARG, zoom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View v, Bundle in) {
        super.onViewCreated(v, in);
        LatLng center = null;
        int zoom = DEFAULT_ZOOM;
        // Bundle.getInt returns 0 for a missing key, which is why 0 is treated below as "no zoom".
        // As a result, zoom level 0 can't be requested.
        if (getArguments() != null) {
            center = getArguments().getParcelable(CENTER_ARG);
            zoom = getArguments().getInt(ZOOM_ARG);
        }
        // A missing key and a stored null center both fall back to ROME.
        if (center == null) {
            center = ROME;
        }
        if (zoom == 0) {
            zoom = DEFAULT_ZOOM;
        }
        setup(center, zoom);
    }

    public boolean isMapReady() {
        return mMapIsReady;
    }

    public MarkersManager getMarkersManager() {
        return mMarkersManager;
    }

    /**
     * Calling setup again replaces the map's listeners and creates a new MarkersManager, dropping
     * the old marker mapping.
     */
    public void setup(LatLng center, int zoom) {
        getMapAsync(googleMap -> {
            mMap = googleMap;
            MapsInitializer.initialize(getActivity());
            mMarkersManager = new MarkersManager(googleMap);
            setMarkersManager(mMarkersManager);
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            // The Maps API throws SecurityException here unless location permission is already
            // granted; without it the map shows no my-location layer.
            try {
                googleMap.setMyLocationEnabled(true);
            } catch (SecurityException ignored) {
            }
            // The first camera position is set without animation; it still triggers the camera
            // listener like any later move.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(center)
                    .zoom(zoom).build());
            googleMap.moveCamera(cameraUpdate);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setTiltGesturesEnabled(true);
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    Log.d(TAG, "onCameraChange: " + cameraPosition.zoom);
                    // The zoom listener fires only when the zoom differs from the last seen value,
                    // while the move listener gets the visible bounds on every camera change.
                    if (mCurrentZoom != cameraPosition.zoom) {
                        mCurrentZoom = cameraPosition.zoom;
                        if (mZoomListener != null) {
                            mZoomListener.onZoomChanged(cameraPosition.zoom);
                        }
                    }
                    if (mMoveListener != null) {
                        mMoveListener.onMoved(getSpan(googleMap));
                    }
                }
            });
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning false lets the map run its default marker handling, which shows
                    // the info window; returning true consumes the click. Markers unknown to the
                    // manager, and markers whose showBalloon() is false, therefore get no info
                    // window.
                    MapMarker mapMarker = mMarkersManager.getMapMarker(marker);
                    if (mapMarker != null) {
                        if (mMarkerListener != null) {
                            mMarkerListener.onMarkerClick(mapMarker);
                        }
                        if (mapMarker.showBalloon()) {
                            return false;
                        }
                    }
                    return true;
                }
            });
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (mMapListener != null) {
                        mMapListener.onMapClick(latLng);
                    }
                }
            });
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (mMarkersManager != null) {
                        // mapMarker is null for a marker the manager doesn't know, and is passed
                        // on as is.
                        MapMarker mapMarker = mMarkersManager.getMapMarker(marker);
                        if (mBalloonListener != null) {
                            mBalloonListener.onBalloonClick(mapMarker);
                        }
                    }
                }
            });
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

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
                    return null;
                }

            });
            // The handler is created in the map callback, which runs on the main thread, so the
            // runnable runs there 500 ms later. isMapReady stays false until then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMapIsReady = true;
                    if (mMapReadyListener != null) {
                        mMapReadyListener.onMapReady();
                    }
                }
            }, 500);
        });
    }

    /**
     * Each map type setter waits for the map through getMapAsync, so it can be called before setup
     * finishes; the type is applied once the map exists.
     */
    public void setSatelliteType() {
        getMapAsync(googleMap -> googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE));
    }

    public void setTerrainType() {
        getMapAsync(googleMap -> googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN));
    }

    public void setNormalType() {
        getMapAsync(googleMap -> googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL));
    }

    public void setHybridType() {
        getMapAsync(googleMap -> googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID));
    }

    public void setMarkersManager(MarkersManager markersManager) {
        this.mMarkersManager = markersManager;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.mZoomListener = listener;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.mMoveListener = listener;
    }

    public void setOnBalloonClickListener(OnBalloonClickListener listener) {
        this.mBalloonListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.mMarkerListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mMapListener = listener;
    }

    public void setOnMapReadyListener(OnMapReadyListener listener) {
        this.mMapReadyListener = listener;
    }

    /**
     * Bounds of the area now visible on screen, taken from the map's projection.
     */
    public LatLngBounds getSpan(GoogleMap googleMap) {
        return googleMap.getProjection().getVisibleRegion().latLngBounds;
    }

    /**
     * Does nothing for a null latLng. Any exception, including one from a null googleMap, is
     * printed and swallowed.
     */
    public void zoomToLatLng(GoogleMap googleMap, LatLng latLng, int zoom) {
        if (latLng != null) {
            try {
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom).build());
                googleMap.animateCamera(update, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        if (mZoomListener != null) {
                            // Reports mCurrentZoom, the last value the camera listener stored,
                            // rather than the zoom argument.
                            mZoomListener.onZoomChanged(mCurrentZoom);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void zoomToLocation(Location location, int zoom) {
        if (location != null) {
            // Uses mMap, which is null before setup's callback runs; zoomToLatLng then catches the
            // resulting exception.
            zoomToLatLng(mMap, new LatLng(location.getLatitude(), location.getLongitude()), zoom);
        }
    }

    public void zoomToAllMarkers() {
        try {
            Log.d(TAG, "zoomToAllMarkers");
            // mMarkersManager is null before setup's callback, so a call made that early ends in
            // the catch below.
            if (mMarkersManager.getMapMarkers().size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (MapMarker marker : mMarkersManager.getMapMarkers()) {
                    if (marker.getMarker() != null &&
                            marker.getMarker().getPosition() != null) {
                        Log.d(TAG, "including " + marker.getMarker().getPosition());
                        builder.include(marker.getMarker().getPosition());
                    }
                }
                // build throws IllegalStateException if no marker had a position; the catch
                // swallows it and the camera stays where it is.
                LatLngBounds bounds = builder.build();
                int padding = 80; // offset from edges of the map in pixels
                // newLatLngBounds with padding needs the map view to be laid out; before layout,
                // the animate call throws and the exception is caught.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                mMap.animateCamera(cu);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with the new zoom when it changes, and after a zoomToLatLng animation finishes.
     */
    public interface OnZoomListener {
        public void onZoomChanged(float zoom);
    }

    /**
     * Receives the visible bounds after every camera change.
     */
    public interface OnMoveListener {
        public void onMoved(LatLngBounds latLngBounds);
    }

    public interface OnClusterBalloonClickListener {
        public void onClusterBalloonClick(int cluster);
    }

    public interface OnBalloonClickListener {
        public void onBalloonClick(MapMarker marker);
    }

    public interface OnMarkerClickListener {
        public boolean onMarkerClick(MapMarker marker);
    }

    public interface OnMapClickListener {
        public boolean onMapClick(LatLng latLng);
    }

    /**
     * Called once per setup, on the main thread, 500 ms after the map was configured.
     */
    public interface OnMapReadyListener {
        public void onMapReady();
    }
}
