/*
 * Holds one map point that fillFromJson builds from a JSON record; that method is the only code
 * that sets its data fields, and it derives more state along the way. The dotted "IDPunto" string
 * is split into the point id and a list of parent level ids. The "Colore" hex string becomes a
 * stroke colour and a fill colour. The flat "Tracciati" array is grouped into outer tracks with
 * nested inner tracks, using an even-odd point-in-polygon test. Getters return the live lists, so
 * changes callers make are seen here.
 */
package com.elverex.model;

import android.graphics.Color;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Point extends AbstractModel {

	private static final long serialVersionUID = 6447351879805468040L;
	/**
	 * These are the values of mType, read from "Tipo"; hasRoute and hasArea compare against ROUTE
	 * and AREA.
	 */
	private static final int NONE = 0;
	private static final int ROUTE = 1;
	private static final int AREA = 2;
	protected static final String TAG = "Point";
	
	private long mPointId;//IDPunto
	private long mLevelId;//IDLivello
	private int mType;//Tipo
	private String mTitle;//Titolo
	private String mSummary;//Sommario
	private String mContent;//Contenuto
	private double mLatitude;//Latitudine
	private double mLongitude;//Longitudine
	private int mAltitude;//Altitudine
	private int mMaxDistance;//DistanzaMax
	private int mZoom;//Zoom
	private String mColorString;
	private int mStrokeColor;
	private int mFillColor;
	private boolean isHidden;//Nascosto
	private int mIconMarker;//IconaMarker
	private long mCover;//Cover
	private final List<Extra> mExtrasList = new ArrayList<Extra>();//Aggiunte
	private int mExtrasNumber;//NumAggiunte
	private int mGroup;//Gruppo

	/**
	 * True when "IDPunto" contained a dot; mLevelIdList then holds the ids that came before the
	 * last dot.
	 */
	private boolean mShared;
	private final List<Long> mLevelIdList = new ArrayList<Long>();	
	private final List<Track> mTrackList = new ArrayList<Track>();
	/**
	 * Every parsed track point, flat and in JSON order; mTrackList groups these same objects.
	 */
	private final List<TrackPoint> mTrackPointList = new ArrayList<TrackPoint>();

	/**
	 * Not read from JSON: it starts false and changes only through setChecked and toggleChecked.
	 */
	private boolean mChecked = false;
	
	
	
	public List<Track> getTrackList() {
		return mTrackList;
	}

	public boolean isShared() {
		return mShared;
	}

	public List<Long> getLevelIdList() {
		return mLevelIdList;
	}

	public long getPointId() {
		return mPointId;
	}
	
	public long getLevelId() {
		return mLevelId;
	}

	public int getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSummary() {
		return mSummary;
	}

	public String getContent() {
		return mContent;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public int getAltitude() {
		return mAltitude;
	}

	public int getMaxDistance() {
		return mMaxDistance;
	}

	public int getZoom() {
		return mZoom;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public int getIconMarker() {
		return mIconMarker;
	}
	
	public long getCover() {
		return mCover;
	}
	
	public List<Extra> getExtrasList() {
		return mExtrasList;
	}

	public int getExtrasNumber() {
		return mExtrasNumber;
	}

	public int getGroup() {
		return mGroup;
	}
	
	public int getStrokeColor() {
		return mStrokeColor;
	}

	public int getFillColor() {
		return mFillColor;
	}

	
	
	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean mChecked) {
		this.mChecked = mChecked;
	}
	
	public void toggleChecked() {
		mChecked = !mChecked;
	}

	
	

	/**
	 * Reads keys in order, and any required key that is missing or mistyped throws JSONException,
	 * leaving the fields before it already set. Lists are appended to and never cleared, so a
	 * second call on the same object adds its extras, track points, tracks and level ids to those
	 * of the first call.
	 */
	public void fillFromJson(JSONObject item) throws JSONException {
		fillIdAndLevelList(item.getString("IDPunto"));
		mLevelId = item.getLong("IDLivello");
		mType = item.getInt("Tipo");
		mTitle = item.getString("Titolo");
		mSummary = item.getString("Sommario");
		mContent = item.getString("Contenuto");
		mLatitude = item.getDouble("Latitudine");
		mLongitude = item.getDouble("Longitudine");
		mAltitude = item.getInt("Altitudine");
		mMaxDistance = item.getInt("DistanzaMax");
		mZoom = item.getInt("Zoom");
		mColorString = item.optString("Colore", "");
		
		// Reads "Colore" as RRGGBBAA hex pairs. For example, "FF000080" gives red 255 and alpha
		// 128, so the stroke is argb(128,255,0,0) and the fill alpha is (int)(128*0.6) = 76. A
		// value shorter than eight characters, or one with a non-hex pair, throws, and the catch
		// then sets the fixed default colours.
		try {
	        int red = Integer.decode("#" + mColorString.substring(0, 2)); 
	        int green = Integer.decode("#" + mColorString.substring(2, 4)); 
	        int blue = Integer.decode("#" + mColorString.substring(4, 6)); 
	        int alpha = Integer.decode("#" + mColorString.substring(6, 8));
			
	        mStrokeColor = Color.argb(alpha, red, green, blue);
	        mFillColor = Color.argb((int) (alpha * 0.6), red, green, blue);
		}
		catch (Exception e) {
			mStrokeColor = Color.rgb(0, 29, 161);
			mFillColor = Color.argb(60, 39, 101, 201);
		}
		
		isHidden = item.getBoolean("Nascosto");
		mIconMarker = item.getInt("IconaMarker");
		mCover = item.optLong("Cover");
		if(!item.isNull("Aggiunte")) {
			JSONArray extrasJsonArray = item.getJSONArray("Aggiunte");
			for(int i = 0; i < extrasJsonArray.length(); ++i) {
				JSONObject extraJsonObject = extrasJsonArray.getJSONObject(i);
				Extra extra = new Extra();
				extra.fillFromJson(extraJsonObject);
				mExtrasList.add(extra);
			}
		}
		// Each track point goes into the flat list and into a local list, so createTrackList
		// groups only the points from this call.
		if(!item.isNull("Tracciati")) {
			JSONArray tracksJsonArray = item.getJSONArray("Tracciati");
			List<TrackPoint> trackPointList = new ArrayList<TrackPoint>();
			for(int d = 0; d < tracksJsonArray.length(); ++d) {
				JSONObject trackPointJsonObject = tracksJsonArray.getJSONObject(d);
				TrackPoint tp = new TrackPoint();
				tp.fillFromJson(trackPointJsonObject);
				trackPointList.add(tp);
				mTrackPointList.add(tp);
			}
			createTrackList(trackPointList);
		}
		mExtrasNumber = item.getInt("NumAggiunte");
		mGroup = item.optInt("Gruppo", 0);
	}

	public List<TrackPoint> getTrackPointList() {
		return mTrackPointList;
	}

	public boolean hasArea() {
		return mType == AREA;
	}
	
	public boolean hasRoute() {
		return mType == ROUTE;
	}

	private void fillIdAndLevelList(String id) {
		// Without a dot the whole string is the id, so "42" gives id 42 and no levels. With dots
		// the last part is the id and the earlier parts are level ids, so "12.34.56" gives id 56
		// and levels [12, 34]. A non-numeric part throws NumberFormatException, which fillFromJson
		// does not catch.
		if (id.indexOf('.') == -1) {
			mShared = false;
			mPointId = Long.parseLong(id);
			return;
		}

		mShared = true;
		String[] divided = id.split("\\.");
		mPointId = Long.parseLong(divided[divided.length-1]);
		for (int i = 0; i < divided.length-1; ++i) {
			mLevelIdList.add(Long.parseLong(divided[i]));
		}
	}
	
	// A new index starts a new track; if its first point lies inside the current outer track it becomes an inner track
	private void createTrackList(List<TrackPoint> trackPointList) {
		if (trackPointList.isEmpty()) 
			return;
		
		boolean secondLevel = false;
		// Points are grouped by runs of equal index, so points that share an index must be
		// adjacent. The first point always opens an outer track.
		int lastIndex = trackPointList.get(0).getIndex();
		Track track = new Track();
		Track innerTrack = new Track();
		track.addPoint(trackPointList.get(0));
		mTrackList.add(track);
		for (int i = 1; i < trackPointList.size(); ++i) {
			TrackPoint trackPoint = trackPointList.get(i);
			if (trackPoint.getIndex() != lastIndex) {
				lastIndex = trackPoint.getIndex();
				// Only the newest outer track is tested, using the points it holds so far. For
				// indices 0,0,0,1,1,2, where the first index-1 point lies inside the index-0
				// outline, the index-1 run becomes an inner track of track 0. The index-2 run is
				// then tested against that same outer track.
				if (pointInPolygon(trackPoint, track)) {
					secondLevel = true;
					innerTrack = new Track();
					track.addInnerTrack(innerTrack);
					innerTrack.addPoint(trackPoint);
				}
				else {
					secondLevel = false;
					track = new Track();
					mTrackList.add(track);
					track.addPoint(trackPoint);
				}
			} 
			else {
				// Continuation points join whichever track their run opened; the first innerTrack
				// object is used only after a run has been classed as inner.
				if (secondLevel)
					innerTrack.addPoint(trackPoint);
				else
					track.addPoint(trackPoint);
			}
		}
	}
	
	/**
	 * For each edge from vertex j to vertex i, the result flips when the edge straddles the
	 * point's latitude and the point's longitude is below the edge there, so an odd number of
	 * crossings means inside. The division runs only after the straddle check, so xi never equals
	 * xj there. A polygon with fewer than three points gives false.
	 */
	private boolean pointInPolygon(TrackPoint point, Track polygon) {
		int numberOfPoints = polygon.getPointList().size();
		boolean isPointInPoly = false;

		double x = point.getLatitude();
		double y = point.getLongitude();

		for (int i = 0, j = numberOfPoints - 1; i < numberOfPoints; j = i++) {
			double xi = polygon.getPointList().get(i).getLatitude();
			double xj = polygon.getPointList().get(j).getLatitude();
			double yi = polygon.getPointList().get(i).getLongitude();
			double yj = polygon.getPointList().get(j).getLongitude();

			boolean intersect = ((xi > x) != (xj > x))
					&& (y < (yj - yi) * (x - xi) / (xj - xi) + yi);
			if (intersect) 
				isPointInPoly = !isPointInPoly;
		}
		return isPointInPoly;
	}

	@Override
	public String toString() {
		return "Point [mPointId=" + mPointId + ", mLevelId="
				+ mLevelId + ", mType=" + mType + ", mTitle=" + mTitle
				+ ", mSummary=" + mSummary + ", mContent=" + mContent
				+ ", mLatitude=" + mLatitude + ", mLongitude=" + mLongitude
				+ ", mAltitude=" + mAltitude + ", mMaxDistance="
				+ mMaxDistance + ", mZoom=" + mZoom + ", mColorString=" + mColorString 
				+ ", strokeColor=" + mStrokeColor + ", fillColor=" + mFillColor + 
				", isHidden=" + isHidden
				+ ", mIconMarker=" + mIconMarker + ", mCover=" + mCover 
				+", mExtrasList=" + extraListToString() + ", mExtrasNumber=" + mExtrasNumber 
				+ ", mGroup=" + mGroup + ", mShared=" + mShared + ", mLevelIdList=" 
				+ mLevelIdList + ", mTrackList=" + mTrackList + ", mTrackPointList=[...]]";
	}
	
	/**
	 * Every extra is followed by a comma, the last one included.
	 */
	private String extraListToString() {
		String result = "";
		for(Extra extra : mExtrasList)
			result += extra.toString() + ",";
		return result;
	}
	
}
