package it.app3.android.maps.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Latitude/longitude box given by its north-east corner (the largest latitude and longitude) and
 * its south-west corner.
 */
public class BoundingBox {

	// -------------------------------------------------- MEMBERS
	protected double mNorth;
	protected double mEast;
	protected double mSouth;
	protected double mWest;

	// -------------------------------------------------- SIMPLE METHODS
	public BoundingBox(double north, double east, double south, double west) {
		mNorth = north;
		mEast = east;
		mSouth = south;
		mWest = west;
	}

	/**
	 * Midpoint of both spans: the box from (40, 10) to (42, 14) has its center at (41, 12).
	 */
	public LatLng getCenter() {
		return new LatLng((mNorth + mSouth) / 2, (mEast + mWest) / 2);
	}
}
