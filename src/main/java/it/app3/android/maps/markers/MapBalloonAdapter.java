/*
 * Supplies Google Maps info windows by asking the MarkersManager for the MapMarker behind a tapped
 * Marker and letting it build the balloon view, so markers added some other way get no custom
 * window.
 */
package it.app3.android.maps.markers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapBalloonAdapter implements GoogleMap.InfoWindowAdapter {

	// -------------------------------------------------- MEMBERS
	protected static final String TAG = "MapBalloonAdapter";
	protected Context mContext;
	protected MarkersManager mMarkersManager;

	// -------------------------------------------------- SIMPLE METHODS
	public MapBalloonAdapter(Context context, MarkersManager manager) {
		mContext = context;
		mMarkersManager = manager;
	}

	// -------------------------------------------------- INFO WINDOW ADAPTER
	@Override
	public View getInfoContents(Marker marker) {
		// Null here, after getInfoWindow also returned null, makes the map draw its default
		// window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		MapMarker mapMarker = mMarkersManager.getMapMarker(marker);
		if(mapMarker != null) {
			// The returned view replaces the whole window frame, not just its contents.
			return mapMarker.createBalloonView(LayoutInflater.from(mContext), marker);
		}

		return null;
	}
}
