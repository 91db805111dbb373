/*
 * Precomputes a marker list for every integer zoom level and puts the list for the current camera
 * zoom on the map. Markers are added through addItem. Then init runs the engine at the top zoom
 * and again at each lower level on the level above's output. zoomClusters therefore holds one
 * entry per level, indexed by mMaxZoom minus the zoom, and the getters need init to run first.
 */
package it.app3.android.maps.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.GoogleMap;

import it.app3.android.log.Log;
import it.app3.android.maps.markers.MapMarker;
import it.app3.android.maps.markers.MarkersManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ClusterManager {

    /** Constant TAG for logger activity. */
	protected final static String TAG = "ClusterManager";
		    
    /**
     * Input for the top level; ProximityCluster sorts this list in place by latitude and may move
     * neighbor points, so init changes its order and positions.
     */
    protected List<MapMarker> mOriginalMarkers = new ArrayList<MapMarker>();
	protected GoogleMap mMap;
    protected ClusterEngine mClusterEngine;
    protected List<ZoomCluster> zoomClusters = new ArrayList<ZoomCluster>();
    protected int mMaxZoom;
    protected int mMinZoom;
    
    public ClusterManager (GoogleMap map, Drawable clusterMarker) {
    	mMap = map;
    	mClusterEngine = new ProximityCluster(clusterMarker);
    	// The zoom limits are truncated to int and read only once, here, so later changes to the
    	// map's limits are not seen.
    	mMaxZoom = (int) mMap.getMaxZoomLevel();
    	mMinZoom = (int) mMap.getMinZoomLevel();
    	Log.d(TAG, "max zoom "+mMaxZoom);
    	Log.d(TAG, "min zoom "+mMinZoom);
    }
    
    public ClusterManager (GoogleMap map, Drawable clusterMarker, ClusterEngine engine) {
    	mMap = map;
    	mClusterEngine = engine;
    	mMaxZoom = (int) mMap.getMaxZoomLevel();
    	mMinZoom = (int) mMap.getMinZoomLevel();
    	Log.d(TAG, "max zoom "+mMaxZoom);
    	Log.d(TAG, "min zoom "+mMinZoom);
    }
    
    public void init (Context context) {
    	Log.d(TAG, "clustering for zoom "+mMaxZoom);
    	Log.d(TAG, "markers to be clustered "+mOriginalMarkers.size());
    	zoomClusters.clear();
    	ZoomCluster zoomCluster = new ZoomCluster();
    	zoomCluster.zoom = mMaxZoom;
    	// Passing mMaxZoom as both levels makes ProximityCluster keep every marker and spread each
    	// group's neighbors around its center instead of merging them.
    	zoomCluster.markers = mClusterEngine.clusterizeMarkers(this, context, mOriginalMarkers, mMaxZoom, mMaxZoom);
    	zoomClusters.add(zoomCluster);
    	Log.d(TAG, "found "+zoomCluster.markers.size()+" clusters");
    	// Runs from one level below mMaxZoom down to mMinZoom inclusive, so clusters keep merging
    	// as zoom decreases and entry mMaxZoom - i holds zoom i.
    	for (int i = mMaxZoom - 1; i >= mMinZoom; i--)  {
    		Log.d(TAG, "clustering for zoom "+i);
    		ZoomCluster subZoomCluster = new ZoomCluster();
	    	subZoomCluster.zoom = i;
	    	// Index mMaxZoom - i - 1 is the entry appended just before, so each level feeds the next.
	    	subZoomCluster.markers = mClusterEngine.clusterizeMarkers(this, context, zoomClusters.get(mMaxZoom - i - 1).markers, i, mMaxZoom);
	    	zoomClusters.add(subZoomCluster);
    	}
    }
    
    public List<MapMarker> getMarkers (int zoomLevel) {
    	// The index assumes a zoom between mMinZoom and mMaxZoom; for example, with mMaxZoom 21,
    	// zoom 19 maps to index 2.
    	return zoomClusters.get(mMaxZoom - zoomLevel).markers;
    }
    
    public void clusterize (Context context, MarkersManager markerManager) {
    	int zoom = (int) mMap.getCameraPosition().zoom;
    	// If the camera zoom is larger than the number of built levels, the top level is used.
    	if (zoom > zoomClusters.size()) zoom = mMaxZoom;
    	if (!zoomClusters.isEmpty()) {
    		List<MapMarker> realMarkers = markerManager.getMapMarkers();
    		List<MapMarker> newMarkers = getMarkers(zoom);
	    	// Only clusterizable markers missing from the target level are removed;
	    	// non-clusterizable markers stay on the map.
	    	for (int i = (realMarkers.size() - 1); i >= 0; i--) {
	    		if (realMarkers.get(i).isClusterizable() && !newMarkers.contains(realMarkers.get(i))) markerManager.removeMarker(realMarkers.get(i));
	    	}
    	}
    	markerManager.addMarkers(getMarkers(zoom));
    }
    
    public void addItem (MapMarker mapMarker) {
    	mOriginalMarkers.add(mapMarker);
    }
    
    public List<MapMarker> getItems () {
    	int zoom = (int) mMap.getCameraPosition().zoom;
       	return getMarkers(zoom);
    }

    protected abstract Bitmap getMarkerBitmapFromWeight(Context context, int weight);
    
    protected class ZoomCluster {
    	int zoom;
    	List<MapMarker> markers = new ArrayList<MapMarker>();
    	
    	/**
    	 * Starts one above this level and lowers the value to the smallest one among its
    	 * ClusterMarkers; for example, zoom 10 with clusters at 13 and 8 gives 8, and no clusters
    	 * gives 11.
    	 */
    	int getMinimumZoomToExplode () {
    		int zoomLevel = zoom+1;
    		for (MapMarker marker : markers) {
    			if (marker instanceof ClusterMarker) {
	    			ClusterMarker clusterMarker = (ClusterMarker) marker;
	    			if (clusterMarker.getMinimumZoomToExplode() < zoomLevel) zoomLevel = clusterMarker.getMinimumZoomToExplode();
    			}
    		}
    		return zoomLevel;
    	}
    }
}
