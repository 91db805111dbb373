/*
 * An ordered outline of TrackPoints with optional inner outlines. Point.createTrackList fills it
 * through addPoint and addInnerTrack, and reads the point list for its inside test.
 */
package com.elverex.model;

import com.elverex.helper.ModelsHelper;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.ArrayList;
import java.util.List;

public class Track extends AbstractModel {

	private static final long serialVersionUID = -1365365282890343L;
	protected static final String TAG = "Track";
	
	private final List<TrackPoint> mPointList = new ArrayList<TrackPoint>();
	private final List<Track> mInnerTrackList = new ArrayList<Track>();
	
	
	
	public List<TrackPoint> getPointList() {
		return mPointList;
	}

	public List<Track> getInnerTrackList() {
		return mInnerTrackList;
	}
	
	public void addInnerTrack(Track innerTrack) {
		mInnerTrackList.add(innerTrack);
	}
	
	public void addPoint(TrackPoint point) {
		mPointList.add(point);
	}

	@Override
	public String toString() {
		return "Track [...]";
	}

	/**
	 * Orientation comes from ModelsHelper.isClockwise over this track's own points only; inner
	 * tracks are not part of it.
	 */
	public boolean isClockWise() {
		return ModelsHelper.isClockwise(mPointList);
	}
	
}
