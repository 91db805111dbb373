/*
 * Base holder for a level's id, packet id and name; the fields are protected so that subclasses
 * such as ChildLevel assign them directly, as no setters exist here.
 */
package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

public class Level extends AbstractModel {
	/*--- Constants ---------------------------------------------*/
	private static final long serialVersionUID = -8350077174486615221L;

	/*--- Private Variables -------------------------------------*/
	protected long mId;
	protected long mPacketId;
	protected String mName;

	/*--- Getter and Setter -------------------------------------*/
	public long getId() {
		return mId;
	}

	public long getPacketId() {
		return mPacketId;
	}

	public String getName() {
		return mName;
	}
}
