/*
 * Maps one price record from JSON; fillFromJson copies the ids, name and amount, and the getters
 * return them unchanged.
 */
package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Price extends AbstractModel {

	private static final long serialVersionUID = 4517682459598880077L;
	protected static final String TAG = "Price";
	private long mPriceId;
	private long mProductId;
	private String mName;
	private double mPrice;
	
	public long getPriceId() {
		return mPriceId;
	}
	
	public long getProductId() {
		return mProductId;
	}
	
	public String getName() {
		return mName;
	}
	
	public double getPrice() {
		return mPrice;
	}
	
	/**
	 * Every key is required, and a missing one throws JSONException with the earlier fields
	 * already set.
	 */
	public void fillFromJson(JSONObject item) throws JSONException {
		mPriceId = item.getLong("IDPrezzo");
		mProductId = item.getLong("ProductID");
		mName = item.getString("Nome");
		mPrice = item.getDouble("Prezzo");
	}

	@Override
	public String toString() {
		return "Price [mPriceId=" + mPriceId + ", mProductId=" + mProductId
				+ ", mName=" + mName + ", mPrice=" + mPrice + "]";
	}
}
