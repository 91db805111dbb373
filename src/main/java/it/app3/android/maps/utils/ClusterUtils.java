/*
 * Geometry helpers for marker clusters: the center of a cluster's points, offset positions that
 * spread items around that center, and the on-screen pixel distance between two coordinates.
 */
package it.app3.android.maps.utils;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import it.app3.android.maps.cluster.Cluster;
import it.app3.android.maps.markers.MapMarker;

public class ClusterUtils {

	// -------------------------------------------------- MEMBERS
	protected static final String TAG = "ClusterUtils";
	
	// -------------------------------------------------- COMPUTING CENTER OF ALL ITEMS
	public static LatLng centerForCluster(Cluster cluster) {
		// Bounding box of the cluster's own marker plus its neighbors; the marker seeds the
		// extremes, so with no neighbors the box is a single point.
		double minLat, minLng, maxLat, maxLng;
		minLat = maxLat = cluster.marker.getPoint().latitude;
		minLng = maxLng = cluster.marker.getPoint().longitude;

		for(MapMarker mapMarker : cluster.neighbors) {
			if(maxLat < mapMarker.getPoint().latitude)
				maxLat = mapMarker.getPoint().latitude;
			if(minLat > mapMarker.getPoint().latitude)
				minLat = mapMarker.getPoint().latitude;
			if(maxLng < mapMarker.getPoint().longitude)
				maxLng = mapMarker.getPoint().longitude;
			if(minLng > mapMarker.getPoint().longitude)
				minLng = mapMarker.getPoint().longitude;
		}
		
		LatLng center = null;
		try {
			BoundingBox boundingBox = new BoundingBox(maxLat, maxLng, minLat, minLng);
			center = boundingBox.getCenter(); 
		} catch (Exception e) {
			// Any failure building the box or its center yields 0,0 instead of an exception.
			center = new LatLng(0d, 0d);
		}
		
		return center;
	}

	// -------------------------------------------------- COMPUTING CLUSTER ON MAP 
	public static LatLng pointForItemInClusterWithAngle(final LatLng center, int index, double angle) {
		// Offsets are millionths of a degree, 15 per index step, and the angle is in degrees:
		// index 2 at angle 0 gives distance 30, moving longitude by 0.00003 while latitude stays;
		// index 0 returns the center.
		double distance = 15 * index; 
		
		double hypoteticallyLng = center.longitude + (Math.cos(angle*Math.PI/180) * distance) / 1000000;
		double hypoteticallyLat = center.latitude + (Math.sin(angle*Math.PI/180) * distance) / 1000000;

		// Correct in case of sin, cos = 0
		double newLng = angle == 90 || angle == 270 ? center.longitude : hypoteticallyLng;
		// The exact checks matter because sine and cosine of these angles in radians come out as
		// tiny nonzero values, not 0.
		double newLat = angle == 0 || angle == 180 ? center.latitude : hypoteticallyLat;
		
		return new LatLng(newLat, newLng);
	}

	protected int distanceInPixels(LatLng p1, LatLng p2, Projection projection) {
		Point ap1 = projection.toScreenLocation(p1);
		Point ap2 = projection.toScreenLocation(p2);

		int x = MathUtils.positive(ap1.x-ap2.x);
		int y = MathUtils.positive(ap1.y-ap2.y);

		// Euclidean distance truncated to an int: offsets of 3 and 4 pixels give 5.
		return (int)Math.sqrt(x*x + y*y);
	}
}
