/*
 * Tracks the MapMarkers placed on one GoogleMap, adding each to the map once and dropping it from
 * both map and list on removal. getMapMarker maps a Marker from a map callback back to its
 * MapMarker through the reference stored in addOnMap.
 */
package it.app3.android.maps.markers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MarkersManager {

	// -------------------------------------------------- MEMBERS
	protected static final String TAG = "MarkersManager";
	protected GoogleMap mMap;
	protected List<MapMarker> mMapMarkers;

	public MarkersManager(GoogleMap map) {
		mMapMarkers = new ArrayList<MapMarker>();
		mMap = map;
	}

	public synchronized void addMarker(MapMarker mapMarker) {
		// avoid duplicates
		if(!mMapMarkers.contains(mapMarker)) {
			mapMarker.addOnMap(mMap);
			mMapMarkers.add(mapMarker);
		}
	}
	
	public synchronized void addMarkers(List<MapMarker> mapMarkers) {
		for(MapMarker mapMarker : mapMarkers) {
			// The list grows inside the loop, so a repeat within the input list is skipped as
			// well.
			if(!mMapMarkers.contains(mapMarker)) {
				mapMarker.addOnMap(mMap);
				mMapMarkers.add(mapMarker);
			}
		}
	}

	public void clear() {
		// GoogleMap.clear removes every marker and shape on the map, including ones this manager
		// never added.
		mMap.clear();
		mMapMarkers.clear();
	}
	
	public void removeMarker(MapMarker mapMarker) {
		mapMarker.removeFromMap();
		mMapMarkers.remove(mapMarker);
	}
	
	public synchronized void removeMarkers(List<MapMarker> mapMarkers) {
		for(MapMarker mapMarker : mapMarkers) {
			mapMarker.removeFromMap();
			mMapMarkers.remove(mapMarker);
		}
	}
	
	public synchronized MapMarker getMapMarker(Marker marker) {
		// Linear search; null when the Marker was never added here or its MapMarker was removed.
		for(MapMarker mapMarker : mMapMarkers)
			if(marker.equals(mapMarker.getMarker()))
				return mapMarker;
		
		return null;
	}
	
	public List<MapMarker> getMapMarkers() {
		// Returns the internal list itself, so changes made through it skip the duplicate check
		// and map updates.
		return mMapMarkers;
	}

	public synchronized boolean contains(MapMarker mapMarker) {
		for(MapMarker marker : mMapMarkers) {
			if(mapMarker.equals(marker)) {
				return true;
			}
		}
		
		return false;
		
	}

}
