/*
 * A map marker that stands for several merged markers; it carries their total count as its size
 * and a zoom level that the clustering engine sets after construction.
 */
package it.app3.android.maps.cluster;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import it.app3.android.maps.markers.MapMarker;

public class ClusterMarker extends MapMarker {

	protected final static String TAG = "ClusterMarker";
	/**
	 * This stays 0 until setMinimumZoomToExplode is called; ProximityCluster sets it right after
	 * it creates a cluster.
	 */
	protected int mMinimumZoomToExplode;
	protected int mSize;
	
	public ClusterMarker (int id, LatLng point, int size, Bitmap bitmap) {
		super (id, point, "Cluser", "Size: "+size, bitmap);
		mSize = size;
	}
	
	public void setMinimumZoomToExplode (int zoomLevel) {
		mMinimumZoomToExplode = zoomLevel;
	}
	
	public int getMinimumZoomToExplode () {
		return mMinimumZoomToExplode;
	}
	
	public int getSize () {
		return mSize;
	}
	
	/**
	 * Cluster markers offer no balloon view of their own.
	 */
	@Override
	public View createBalloonView (LayoutInflater inflater, Marker marker) {
		return null;
	}

	@Override
	public String toString() {
		return "ClusterMarker [MinimumZoomToExplode="
				+ mMinimumZoomToExplode + ", Size=" + mSize + "]";
	}

	
}
