package it.app3.android.maps.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import it.app3.android.log.Log;
import it.app3.android.maps.markers.MapMarker;
import it.app3.android.maps.utils.ClusterUtils;
import it.app3.android.maps.utils.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * For each marker collects neighbors within a zoom-dependent radius, then takes clusters with the
 * most neighbors first.
 */
public class ProximityCluster implements ClusterEngine {

    /** Constant TAG for logger activity. */
	protected final static String TAG = "ProximityCluster";
	
	protected static final int MARKER_MARGIN_PX = 6;

	protected Drawable mDefaultMarker;
	
	public ProximityCluster (Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	@Override
	public List<MapMarker> clusterizeMarkers (ClusterManager clusterManager, Context context, List<MapMarker> markers, float zoomLevel, float maxZoom) {
		Log.d(TAG, "clusterize for zoom level "+zoomLevel);
		// Meters covered by the icon at this zoom; a neighbor must lie within it.
		double distance = radiusInMetersForCluster(context, zoomLevel);
		List<MapMarker> clusterList = new ArrayList<MapMarker>();
		List<Cluster> clusters = new ArrayList<Cluster>();
		// Sorts the caller's list in place, so the input order changes.
		if (!markers.isEmpty()) Collections.sort(markers, new MarkerListLatComparator());
		for (MapMarker marker : markers) {
			// proximity engine is based on a quite dumb algorithm, it goes through all mapMarkers
			// for each mapMarker in order to check for proximity
			Cluster cluster = new Cluster();
			cluster.marker = marker;
			// Non-clusterizable markers stay single and pass through unchanged.
			if (marker.isClusterizable()) {
				for (MapMarker markerInner : markers) {
					if (markerInner != null && markerInner.getPoint() != null) {
							float[] results = new float[3];
							Location.distanceBetween(marker.getPoint().latitude, marker.getPoint().longitude, markerInner.getPoint().latitude, markerInner.getPoint().longitude, results);
						// all clusterizable markers within the distance of the real MapMarker
						// become its neighbors
							if (!(results[0] > distance) && markerInner != marker && markerInner.isClusterizable()) cluster.neighbors.add(markerInner);
					}
				}
			}
			clusters.add(cluster);
		}
		// Most neighbors first; Collections.sort is stable, so ties keep latitude order.
		if (!clusters.isEmpty()) Collections.sort(clusters, new ClusterListComparator());
		// let's reduce in size the list of targets by excluding those 
		// cluster that are not candidates, since they will be contained
		// within some other cluster that has more neighbors
		while (!clusters.isEmpty()) {
			Cluster target = clusters.remove(0);
			LatLng clusterCenter = ClusterUtils.centerForCluster(target);
			// At the top zoom, nothing is merged: the representative stays and its neighbors are
			// spread in a ring around the center.
			if (zoomLevel == maxZoom) {
				if (target.neighbors.isEmpty()) {
					clusterList.add(target.marker);
				} else {
					clusterList.add(target.marker);
					// Equal angular spacing, e.g. 4 neighbors sit at 0, 90, 180 and 270 degrees.
					double angle = 360D / target.neighbors.size();
					int i = 0;
					for (MapMarker marker : target.neighbors) {
						// setPoint moves the marker object itself, so lower levels, built from
						// this output, start from the spread positions.
						marker.setPoint(ClusterUtils.pointForItemInClusterWithAngle(clusterCenter, (int) distance, (angle * i++)));
						clusterList.add(marker);
					}
				}
			} else { 
				if (target.neighbors.isEmpty()) {
					clusterList.add(target.marker);
				} else {
					// A plain marker counts 1 and a ClusterMarker counts its size; plain target
					// plus neighbors of size 3 and 1 gives 5.
					int weight = 1;
					if (target.marker instanceof ClusterMarker) weight = ((ClusterMarker) target.marker).getSize();
					for (MapMarker marker : target.neighbors) {
						if (marker instanceof ClusterMarker) weight += ((ClusterMarker) marker).getSize();
						else weight += 1;
					}
					// The representative and neighbors are passed so overriding
					// createClusterMarker can use them.
					ClusterMarker cluster = createClusterMarker(0, clusterCenter, weight, clusterManager.getMarkerBitmapFromWeight(context, weight), target.marker, target.neighbors);
					cluster.setMinimumZoomToExplode(minimumZoomToExplodeForCluster(context, target));
					clusterList.add(cluster);
				}
			}
			// second loop is for removing from all remaining clusters the neighbors, 
			// since we already deal with them, also: remove from targets if we have
			// some overlapping
			for (int i = (clusters.size() - 1); i >= 0; i--) {
				for (MapMarker marker : target.neighbors) {
					if (clusters.get(i).marker.equals(marker)) {
						clusters.remove(i);
						break;
					}
				}
			}
			// Claimed markers leave the other neighbor lists so no marker is counted twice.
			for (Cluster cluster : clusters) {
				cluster.neighbors.removeAll(target.neighbors);
				cluster.neighbors.remove(target.marker);
			}
		}
		Log.d(TAG, "resulting "+clusterList.size()+" items for zoom "+zoomLevel);
		return clusterList;
	}
	
	/**
	 * Orders by neighbor count, largest first.
	 */
	protected class ClusterListComparator implements Comparator<Cluster> {

		@Override
		public int compare(Cluster first, Cluster second) {
			Integer firstSize = first.neighbors.size();
			Integer secondSize = second.neighbors.size();
			return secondSize.compareTo(firstSize);
		}	
	}
	
	/**
	 * Ascending latitude; every marker needs a non-null point.
	 */
	protected class MarkerListLatComparator implements Comparator<MapMarker> {

		@Override
		public int compare(MapMarker first, MapMarker second) {
			Double firstLat = first.getPoint().latitude;
			Double secondLat = second.getPoint().latitude;
			return firstLat.compareTo(secondLat);
		}	
	}
	
	protected ClusterMarker createClusterMarker (int id, LatLng point, int size, Bitmap icon, MapMarker marker, List<MapMarker> clusteredMarkers) {
		return new ClusterMarker(id, point, size, icon);
	}
	
	/**
	 * Meters over 6378137 (earth radius in meters) gives radians, times 57.32 gives degrees; 1000
	 * m is about 0.009 degrees of latitude.
	 */
	protected LatLng getRightBottomWall (LatLng center, double distanceInMeters) {
		double lat = center.latitude;
		// latitude: just add distance to arc length of one degree latitude
		double dist = (distanceInMeters / 6378137.0) * 57.32;
		// longitude: add arc length of one degree of longitude / cos(lat)
		double lng = center.longitude + dist / Math.cos(Math.toRadians(center.latitude));  
		return new LatLng (lat - dist, lng);
	}
	
	protected LatLng getLeftTopWall (LatLng center, double distanceInMeters) {
		double lat = center.latitude;
		// latitude: just add distance to arc length of one degree latitude
		double dist = (distanceInMeters / 6378137.0) * 57.32;
		// longitude: add arc length of one degree of longitude / cos(lat)
		double lng = center.longitude - dist / Math.cos(Math.toRadians(center.latitude));  
		return new LatLng (lat + dist, lng);
	}
	
	/**
	 * Widest span among neighbors and from the representative; Float.MIN_VALUE keeps it above
	 * zero, so the division in minimumZoomToExplodeForCluster never divides by zero.
	 */
	protected float maximumDistanceInMeterForCluster (Cluster cluster) {
		// given a cluster we try to find the biggest distance from a point
		// to some other possible point
		float distance = Float.MIN_VALUE; 
		for (MapMarker outer : cluster.neighbors) {
			for (MapMarker inner : cluster.neighbors) {
				float[] results = new float[3];
				Location.distanceBetween(outer.getPoint().latitude, outer.getPoint().longitude, inner.getPoint().latitude, inner.getPoint().longitude, results);
				if (MathUtils.positive(results[0]) > distance) distance = MathUtils.positive(results[0]);
			}
		}
		for (MapMarker marker : cluster.neighbors) {
			float[] results = new float[3];
	    	Location.distanceBetween(cluster.marker.getPoint().latitude, cluster.marker.getPoint().longitude, marker.getPoint().latitude, marker.getPoint().longitude, results);
			if (MathUtils.positive(results[0]) > distance) distance = MathUtils.positive(results[0]);
		}
		return distance;
	}
	
	protected int minimumZoomToExplodeForCluster (Context context, Cluster cluster) {
		float distance = maximumDistanceInMeterForCluster(cluster);
		double radiusInDp = MathUtils.convertPixelsToDp(context, radiusInPixelsForCluster());
		// Finds the zoom where icon size plus 6 covers the span, truncated; 48 and 5000 m give
		// log2(1687.5)+1 ≈ 11.7, so 11.
		return (int) (Math.log((radiusInDp + MARKER_MARGIN_PX) * 4E07 / (distance * 256f)) / Math.log(2d) + 1d);
	}
	
	/**
	 * Drawable reports -1 for a side with no intrinsic size.
	 */
	protected int radiusInPixelsForCluster () {
		return Math.max(mDefaultMarker.getIntrinsicHeight(), mDefaultMarker.getIntrinsicWidth());
	}
	
	protected double radiusInMetersForCluster (Context context, double zoom) {
    	double offsetDp = MathUtils.convertPixelsToDp(context, Math.max(mDefaultMarker.getIntrinsicHeight(), mDefaultMarker.getIntrinsicWidth()));
    	// 4E07 meters over 256·2^zoom pixels is meters per pixel; zoom 10 gives about 152.6, so 48
    	// gives about 7324 m.
    	return 4E07 / (Math.pow(2d, zoom) * 256d) * (offsetDp);
	}
}
