/*
 * List utilities for map points: membership by point id, in-place sorting by title, and the
 * winding direction of a track's points.
 */
package com.elverex.helper;

import com.elverex.model.Point;
import com.elverex.model.TrackPoint;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ModelsHelper {
	protected static final String TAG = ModelsHelper.class.getSimpleName();

	public static boolean findPointListInArray(List<Point> pointList, Point point) {
		for (Point p : pointList) {
			if (p.getPointId() == point.getPointId())
				return true;
		}
		return false;
	}

	/**
	 * Sorts in place with String.compareTo, so the order is case-sensitive and a null title
	 * throws.
	 */
	public static void sortPointListByName(List<Point> pointList) {
		Collections.sort(pointList, new Comparator<Point>() {

			@Override
			public int compare(Point lhs, Point rhs) {
				return lhs.getTitle().compareTo(rhs.getTitle());
			}
		});
	}

	/**
	 * Sums (lat2 - lat1) * (lng2 + lng1) over every edge, starting with the closing edge from the
	 * last point to the first, and returns true for a sum of zero or less. For example, (0,0),
	 * (1,0), (1,1), (0,1) give edge terms 0, 0, 0 and -2, so the result is true. An empty list
	 * throws on get(-1).
	 */
	public static boolean isClockwise(List<TrackPoint> trackPoints) {
		double sum = 0.0;
		int numberOfPoints = trackPoints.size();
		TrackPoint v1;
		TrackPoint v2 = trackPoints.get(numberOfPoints - 1);
		for (int i = 0; i < numberOfPoints; i++) {
			v1 = v2;
			v2 = trackPoints.get(i);
			sum += (v2.getLatitude() - v1.getLatitude()) * (v2.getLongitude() + v1.getLongitude());
		}
		return (sum <= 0.0);
	}
}
