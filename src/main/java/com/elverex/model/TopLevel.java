/*
 * A top level of a hierarchy, built from a FlatLevel whose id, packet id and name it copies. It
 * collects ChildLevel objects that are added one at a time. It carries a three-state check option
 * and a selection flag, which only their setters change, and it can sort its children by the
 * titles of their main points.
 */
package com.elverex.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TopLevel extends Level {

	private static final long serialVersionUID = 8828040476155663539L;

	protected static final String TAG = "TopLevel";
	
	protected CheckOptions mCheckOption;
	protected boolean mSelected;
	
	private final List<ChildLevel> mChildLevelList;
	
	/**
	 * Starts unchecked and unselected, with no children.
	 */
	public TopLevel(FlatLevel fl) {
		super.mId = fl.getId();
		super.mPacketId = fl.getPacketId();
		super.mName = fl.getName();
		this.mCheckOption = CheckOptions.UNCHECKED;
		mChildLevelList = new ArrayList<ChildLevel>();
	}
	
	@Override
	public long getId() {
		return mId;
	}

	@Override
	public long getPacketId() {
		return mPacketId;
	}

	@Override
	public String getName() {
		return mName;
	}

	public void addChildLevel(ChildLevel childLevel) {
		mChildLevelList.add(childLevel);
	}

	public List<ChildLevel> getChildList() {
		return mChildLevelList;
	}

	public CheckOptions getCheckOption() {
		return mCheckOption;
	}

	public void setCheckOption(CheckOptions mCheckOption) {
		this.mCheckOption = mCheckOption;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	/**
	 * Prints only the check option and the children, not the id or name; each child is followed by
	 * a comma.
	 */
	@Override
	public String toString() {
		return "TopLevel [mCheckOption=" + mCheckOption + ", mChildLevelList=[" + childLevelListToString() + "]]";
	}
	
	private String childLevelListToString() {
		String result = "";
		for(ChildLevel childLevel : mChildLevelList)
			result += childLevel.toString() + ",";
		return result;
	}
	
	/**
	 * Sorts in place with case-sensitive String.compareTo on main point titles, so "Zeta" sorts
	 * before "alpha". Every child needs a main point with a non-null title.
	 */
	public void sortChildLevelListByName() {
		Collections.sort(mChildLevelList, new Comparator<ChildLevel>() {
			@Override
			public int compare(ChildLevel level1, ChildLevel level2) {
				return level1.getMainPoint().getTitle().compareTo(level2.getMainPoint().getTitle()); 
			}
		});
	}
	
	public enum CheckOptions {
		CHECKED, SEMICHECKED, UNCHECKED
	}
}
