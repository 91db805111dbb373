package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

/**
 * A family member picked from the phone's contacts. Kept only inside the stored User, and used
 * for SMS sharing.
 */
public class FamilyContact extends AbstractModel {

	private static final long serialVersionUID = 6383457216408357117L;
	private String mFirstname;
	private String mLastname;
	private String mPhoneNumber;

	public FamilyContact(String firstname, String lastname, String phoneNumber) {
		mFirstname = firstname;
		mLastname = lastname;
		mPhoneNumber = phoneNumber;
	}

	public String getFirstname() {
		return mFirstname;
	}

	public String getLastname() {
		return mLastname;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	@Override
	public String toString() {
		return "FamilyContact [mFirstname=" + mFirstname + ", mLastname=" + mLastname
				+ ", mPhoneNumber=" + mPhoneNumber + "]";
	}
}
