package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group the user belongs to, from an entry of the user's "Gruppi". Alerts and attachments with
 * this group id are visible to its members only.
 */
public class UserGroup extends AbstractModel {

	private static final long serialVersionUID = 5152086254390155032L;
	private long mId;

	public long getId() {
		return mId;
	}

	@Override
	public void fillFromJson(JSONObject item) throws JSONException {
		mId = item.getLong("IDGruppo");
	}

	@Override
	public String toString() {
		return "UserGroup [mId=" + mId + "]";
	}
}
