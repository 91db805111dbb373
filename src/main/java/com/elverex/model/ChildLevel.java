/*
 * Builds a child level from a FlatLevel, copying its id, packet id and name into the fields
 * inherited from Level. Points are then sorted by group number into eight category lists through
 * addSharedPoint. findSharedPoint asks ModelsHelper to look for a point in every list, and
 * getSharedPoint joins all lists in one fixed order. A main point and a checked flag are held
 * apart from the lists; the flag starts false.
 */
package com.elverex.model;

import com.elverex.helper.ModelsHelper;

import java.util.ArrayList;
import java.util.List;

public class ChildLevel extends Level {
	/*--- Constants ---------------------------------------------*/
	protected static final String TAG = "ChildLevel";
	private static final long serialVersionUID = 2626049637316989740L;

	/*--- Private Variables -------------------------------------*/
	private Point mMainPoint;
	/**
	 * Each list is created once in the constructor and is only added to by addSharedPoint, so none
	 * of them is ever null.
	 */
	private final List<Point> mStrategicStructurePointList;
	private final List<Point> mWaitingAreaPointList;
	private final List<Point> mReceptionAreaPointList;
	private final List<Point> mGatheringAreaPointList;
	private final List<Point> mAccessPointList;
	private final List<Point> mGatesPointList;
	private final List<Point> mCriticalPointList;
	private final List<Point> mEscapePointList;
	protected boolean mChecked;

	/*--- Public Methods ----------------------------------------*/
	public ChildLevel(FlatLevel flatLevel) {
		// The Level fields are protected, so they are assigned directly from the FlatLevel with no
		// setters involved.
		super();
		mId = flatLevel.getId();
		mPacketId = flatLevel.getPacketId();
		mName = flatLevel.getName();
		mChecked = false;
		mStrategicStructurePointList = new ArrayList<>();
		mWaitingAreaPointList = new ArrayList<>();
		mReceptionAreaPointList = new ArrayList<>();
		mGatheringAreaPointList = new ArrayList<>();
		mAccessPointList = new ArrayList<>();
		mGatesPointList = new ArrayList<>();
		mCriticalPointList = new ArrayList<>();
		mEscapePointList = new ArrayList<>();
	}
	
	// Sorts the point into a list by its group number
	public void addSharedPoint(Point p) {
		// Group ranges: below 54 is strategic, including zero and negatives. 54-55 is waiting, 56
		// reception, 57-58 gathering, 59-67 access, 68 gates, 69 critical and 70 escape. Groups
		// above 70 are silently dropped.
		if (p.getGroup() < 54) {
			mStrategicStructurePointList.add(p);
		} else if (p.getGroup() == 54 || p.getGroup() == 55) {
			mWaitingAreaPointList.add(p);
		} else if (p.getGroup() == 56) {
			mReceptionAreaPointList.add(p);
		} else if (p.getGroup() == 57 || p.getGroup() == 58) {
			mGatheringAreaPointList.add(p);
		} else if (p.getGroup() >= 59 && p.getGroup() < 68) {
			mAccessPointList.add(p);
		} else if (p.getGroup() == 68) {
			mGatesPointList.add(p);
		} else if (p.getGroup() == 69) {
			mCriticalPointList.add(p);
		} else if (p.getGroup() == 70) {
			mEscapePointList.add(p);
		}
	}
	
	/*--- Getter and Setter -------------------------------------*/
	public Point getMainPoint() {
		return mMainPoint;
	}
	
	/**
	 * Passing null clears the main point, after which hasMainPoint returns false.
	 */
	public void setMainPoint(Point mainPoint) {
		this.mMainPoint = mainPoint;
	}

	public boolean isChecked() {
		return mChecked;
	}
	
	public void setChecked(boolean checked) {
		this.mChecked = checked;
	}
	
	/**
	 * Calling this twice restores the original value.
	 */
	public void toggleChecked() {
		this.mChecked = !this.mChecked;
	}

	@Override
	public String toString() {
		return "ChildLevel{" +
				"mMainPoint=" + mMainPoint +
				", mStrategicStructurePointList=" + mStrategicStructurePointList +
				", mWaitingAreaPointList=" + mWaitingAreaPointList +
				", mReceptionAreaPointList=" + mReceptionAreaPointList +
				", mGatheringAreaPointList=" + mGatheringAreaPointList +
				", mAccessPointList=" + mAccessPointList +
				", mGatesPointList=" + mGatesPointList +
				", mCriticalPointList=" + mCriticalPointList +
				", mEscapePointList=" + mEscapePointList +
				", mChecked=" + mChecked +
				'}';
	}

	public boolean hasMainPoint() {
		return mMainPoint != null;
	}
	
	// Find exact shared point to connect to
	public boolean findSharedPoint(Point p) {
		// All eight lookups run even after one has matched; the result is their OR, so a match in
		// any single list is enough.
		boolean foundStrategicStructure = ModelsHelper.findPointListInArray(mStrategicStructurePointList, p);
		boolean foundWaitingArea = ModelsHelper.findPointListInArray(mWaitingAreaPointList, p);
		boolean foundReceptionArea = ModelsHelper.findPointListInArray(mReceptionAreaPointList, p);
		boolean foundGatheringArea = ModelsHelper.findPointListInArray(mGatheringAreaPointList, p);
		boolean foundAccess = ModelsHelper.findPointListInArray(mAccessPointList, p);
		boolean foundGates = ModelsHelper.findPointListInArray(mGatesPointList, p);
		boolean foundCritical = ModelsHelper.findPointListInArray(mCriticalPointList, p);
		boolean foundEscape = ModelsHelper.findPointListInArray(mEscapePointList, p);
		return foundStrategicStructure || foundWaitingArea || foundReceptionArea || foundGatheringArea
				|| foundAccess || foundGates || foundCritical || foundEscape;
	}
	
	public List<Point> getSharedPoint() {
		// A fresh list is built on each call, so adding to or removing from it leaves the internal
		// lists unchanged, though the Point objects are shared.
		List<Point> sharedPoint = new ArrayList<>();
		// The order is strategic, waiting, reception, gathering, access, gates, critical, escape;
		// a group 63 point comes after every point of groups below 59.
		sharedPoint.addAll(mStrategicStructurePointList);
		sharedPoint.addAll(mWaitingAreaPointList);
		sharedPoint.addAll(mReceptionAreaPointList);
		sharedPoint.addAll(mGatheringAreaPointList);
		sharedPoint.addAll(mAccessPointList);
		sharedPoint.addAll(mGatesPointList);
		sharedPoint.addAll(mCriticalPointList);
		sharedPoint.addAll(mEscapePointList);
		return sharedPoint;
	}
}
