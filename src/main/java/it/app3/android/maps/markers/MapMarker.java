/*
 * Holds the data for one map point and mirrors it to the Google Maps Marker that addOnMap creates.
 * Only setPoint also moves a marker already on the map; title, snippet and icon changes show only
 * on the next addOnMap. The balloon methods are defaults that MapBalloonAdapter calls: no balloon
 * view, and no click handling.
 */
package it.app3.android.maps.markers;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapMarker {

	// -------------------------------------------------- MEMBERS
	protected LatLng mPoint;
	protected String mTitle;
	protected String mSnippet;
	protected Bitmap mIconBitmap;
	/**
	 * True by default; the class only stores it, and it is read through isClusterizable.
	 */
	protected boolean mClusterizable = true;
	/**
	 * Null until addOnMap runs; MarkersManager.getMapMarker compares against this reference.
	 */
	protected Marker mMarker;
	protected View mBalloonView;
	protected int mId;

    // -------------------------------------------------- SIMPLE METHODS
	public MapMarker() {
		// Leaves the id at 0 and the point, title and snippet null.
		super();
	}

	public MapMarker(int id, LatLng point, String title, String snippet) {
		this.mId = id;
		this.mPoint = point;
		this.mTitle = title;
		this.mSnippet = snippet;
	}

	public MapMarker(int id, LatLng point, String title, String snippet, Bitmap iconBitmap) {
		this.mId = id;
		this.mPoint = point;
		this.mTitle = title;
		this.mSnippet = snippet;
		this.mIconBitmap = iconBitmap;
	}

	public LatLng getPoint() {
		return mPoint;
	}
	public void setPoint(LatLng point) {
		this.mPoint = point;
		// Before addOnMap the new point is only stored; after it the live marker moves too.
		if(mMarker != null)
			mMarker.setPosition(point);
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getSnippet() {
		return mSnippet;
	}
	public void setSnippet(String snippet) {
		this.mSnippet = snippet;
	}
	public Bitmap getIconBitmap() {
		return mIconBitmap;
	}
	public void setIconBitmap(Bitmap iconBitmap) {
		this.mIconBitmap = iconBitmap;
	}
	public boolean isClusterizable() {
		return mClusterizable;
	}
	public void setClusterizable(boolean clusterizable) {
		this.mClusterizable = clusterizable;
	}
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}

	@Override
	public String toString() {
		// Only the point is reported, so two markers at the same spot print the same text.
		return "MapMarker [mPoint=" + mPoint + "]";
	}
	public Marker getMarker() {
		return mMarker;
	}
	public void setMarker(Marker marker) {
		this.mMarker = marker;
	}
	
	public void addOnMap(GoogleMap map) {
		Log.d("Marker", "mPoint: " + mPoint);
		Log.d("Marker", "mTitle: " + mTitle);
		Log.d("Marker", "mSnippet: " + mSnippet);
		Log.d("Marker", "mIconBitmap: " + mIconBitmap);
		// The returned Marker is kept so removeFromMap and MarkersManager.getMapMarker can find
		// it; calling this twice places a second marker and keeps only the latest. Without an icon
		// bitmap the map draws its default marker.
		MarkerOptions options = new MarkerOptions().position(mPoint).title(mTitle).snippet(mSnippet);
		if (mIconBitmap != null)
			options.icon(BitmapDescriptorFactory.fromBitmap(mIconBitmap));
		this.mMarker = map.addMarker(options);
	}

	public void removeFromMap() {
		// mMarker keeps pointing at the removed marker afterwards.
		if(mMarker != null)
			mMarker.remove();
	}
	
	// -------------------------------------------------- INFO WINDOW ADAPTER

	public boolean showBalloon() {
		// Returns false unless a subclass overrides it.
		return false;
	}

	public View createBalloonView(LayoutInflater inflater, Marker marker) {
		// A null view makes MapBalloonAdapter return null, so the map falls back to its default
		// info window.
		return null;
	}

	public void onBalloonClick(MapMarker mapMarker, View view) {
		
	}
}
