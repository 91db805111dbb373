/*
 * Draws the geometry of a child level's main point on a map. A point with an area becomes filled
 * polygons, a point with a route becomes polylines, and no main point or neither flag draws
 * nothing. The area is tested first, so a point that reports both is drawn only as polygons. Each
 * Track in the point's track list becomes its own shape, coloured from the main point.
 */
package com.elverex.helper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elverex.model.ChildLevel;
import com.elverex.model.Track;
import com.elverex.model.TrackPoint;

import it.app3.android.log.Log;

import java.util.ArrayList;
import java.util.List;

public class MapHelper {
	protected static final String TAG = MapHelper.class.getSimpleName();

	public static void addPointShapeToMap(ChildLevel childLevel, AndroidMap map) {
		if (childLevel.getMainPoint() != null) {
			Log.d(TAG, "POINT TYPE: " + childLevel.getMainPoint().getType());
			if (childLevel.getMainPoint().hasArea()) {
				// POLIGON
				addPolygonToMap(childLevel, map);

			} else if (childLevel.getMainPoint().hasRoute()) {
				// POLYLINE (position)
				addPolylineToMap(childLevel, map);
			}
		}
	}

	private static void addPolygonToMap(ChildLevel childLevel, AndroidMap map) {
		// This loop only logs the point count of each track before anything is drawn.
		for (int i = 0; i < childLevel.getMainPoint().getTrackList().size(); i++) {
			Log.d(TAG, "tracklist [" + i + "] size:" + childLevel.getMainPoint().getTrackList().get(i).getPointList().size());
		}

		for (int i = 0; i < childLevel.getMainPoint().getTrackList().size(); i++) {
			Track track = childLevel.getMainPoint().getTrackList().get(i);
			PolygonOptions polygonOptions = new PolygonOptions();
			// The outer boundary joins the track's points in list order; the stroke and fill
			// colours come from the main point.
			for (TrackPoint trackPoint : track.getPointList()) {
				polygonOptions.add(new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude()));
				polygonOptions.strokeColor(childLevel.getMainPoint().getStrokeColor());
				polygonOptions.fillColor(childLevel.getMainPoint().getFillColor());
			}
			// Each inner track becomes a hole cut out of this track's polygon.
			for (Track innerTrack : track.getInnerTrackList()) {
				List<LatLng> innerPointList = new ArrayList<LatLng>();
				for (TrackPoint trackPoint : innerTrack.getPointList()) {
					innerPointList.add(new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude()));
				}
				polygonOptions.addHole(innerPointList);
			}
			map.getMap().addPolygon(polygonOptions);
		}
	}

	private static void addPolylineToMap(ChildLevel childLevel, AndroidMap map) {
		for (int i = 0; i < childLevel.getMainPoint().getTrackList().size(); i++) {
			Track track = childLevel.getMainPoint().getTrackList().get(i);
			PolylineOptions polylineOptions = new PolylineOptions();
			// One line per track joins its points in list order, coloured with the main point's
			// stroke colour and with no fill.
			for (TrackPoint trackPoint : track.getPointList()) {
				polylineOptions.add(new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude()));
				polylineOptions.color(childLevel.getMainPoint().getStrokeColor());
			}
			map.getMap().addPolyline(polylineOptions);
		}
	}
}
