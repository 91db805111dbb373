/*
 * One vertex of a track, with a track id, coordinates and an index; Point groups adjacent points
 * that share an index into one track.
 */
package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackPoint extends AbstractModel {

	private static final long serialVersionUID = -1365365282890343L;
	protected static final String TAG = "TrackPoint";
	
	private long mTrackId;
	private double mLatitude;
	private double mLongitude;
	private int mIndex;
		
	/**
	 * All four keys are required, and a missing one throws JSONException with the earlier fields
	 * already set.
	 */
	public void fillFromJson(JSONObject item) throws JSONException {
		mTrackId = item.getLong("IDTracciato");
		mLatitude = item.getDouble("Latitudine");
		mLongitude = item.getDouble("Longitudine");
		mIndex = item.getInt("Indice");
	}

	
	
	public long getTrackId() {
		return mTrackId;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public int getIndex() {
		return mIndex;
	}
	
}
