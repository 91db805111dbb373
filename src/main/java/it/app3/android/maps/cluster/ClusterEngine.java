package it.app3.android.maps.cluster;

import android.content.Context;

import it.app3.android.maps.markers.MapMarker;

import java.util.List;

/**
 * This interface represent the basic tenet of a component that give life to the clustering;
 * an engine will take a list of markers, a context and the current zoom level and needs to 
 * return representative markers if possible
 *
 */
public interface ClusterEngine {

	/**
	 * Called once per zoom level from maxZoom downwards; below maxZoom the markers passed are the
	 * previous level's output.
	 */
	public List<MapMarker> clusterizeMarkers(ClusterManager manager, Context context, List<MapMarker> markers, float zoomLevel, float maxZoom);

}
