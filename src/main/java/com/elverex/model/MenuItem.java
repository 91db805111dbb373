package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

/**
 * Model per un item della lista nel menu laterale
 */
public class MenuItem extends AbstractModel{
	/*--- Constants ---------------------------------------------*/
	public enum LineBottom { NONE, FULL, PARTIAL };
	public enum MenuAction { CENTER_ALERT, FIND_DISTRICT, PLAN_DETAIL, TWITTER, RADAR, ARE_YOU_READY, HOME, PUSH};

	/*--- Private Variables -------------------------------------*/
	private String title;
	private long planId;
	private int iconResId;
	private MenuAction action;
	private int number;
	private LineBottom lineBottom;

	/*--- Access method -----------------------------------------*/

	/**
	 * Create new menu item
	 * @param title Title to show in list
	 * @param action To execute when selected in list
	 */
	public MenuItem(String title, MenuAction action, int iconResId, LineBottom lineBottom) {
		// planId stays 0 with this constructor, and number stays 0 until setNumber is called.
		this.title = title;
		this.action = action;
		this.iconResId = iconResId;
		this.lineBottom = lineBottom;
	}
	
	public MenuItem(String title, MenuAction action, int iconResId, long planId, LineBottom lineBottom) {
		this.title = title;
		this.action = action;
		this.iconResId = iconResId;
		this.planId = planId;
		this.lineBottom = lineBottom;
	}
	
	/**
	 * Create new menu item without action
	 * @param title Title to show in list
	 */
	public MenuItem(String title, int iconResId) {
		// action and lineBottom stay null here, so callers must handle a null action and line
		// style.
		this.title = title;
		this.iconResId = iconResId;
	}

	/*--- Public Methods ----------------------------------------*/
	public String getTitle() {
		return title;
	}

	public MenuAction getAction() {
		return action;
	}
	
	public long getPlanId() {
		return planId;
	}
	
	public int getIconResId() {
		return iconResId;
	}
	
	public int getNumber() {
		return number;
	}

	/*--- Getter and Setter -------------------------------------*/
	public void setNumber(int number) {
		this.number = number;
	}

	public LineBottom getLineBottom() {
		return lineBottom;
	}
}
