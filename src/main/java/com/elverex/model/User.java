/*
 * Holds a user account loaded by fillFromJson from one JSON record, including nested groups, an
 * optional birth date and three role flags. The password and the family contacts never come from
 * JSON: they are set only through setPassword and through the list that getFamilyContacts returns.
 * getFamilyNumbersString joins the contacts' phone numbers with a separator chosen by device
 * maker.
 */
package com.elverex.model;

import android.os.Build;

import com.elverex.helper.ConverterHelper;
import com.elverex.helper.JsonHelper;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends AbstractModel {

	private static final long serialVersionUID = -8580266747312061233L;
	protected static final String TAG = "User";

	private long mUserId;
	private long mAgencyId;
	private String mLoginName;
	private String mPassword;
	private String mName;
	private String mSurname;
	private String mProvince;
	private String mDistrict;
	private String mAddress;
	private String mCivicNumber;
	private String mInnerIdentification;
	private String mMobileNumber;
	private String mPhoneNumber;
	private String mIDFB;
	private String mIDTW;
	private long mTransactionNumber;
	/**
	 * fillFromJson never adds to this list; getFamilyNumbersString reads it in insertion order.
	 */
	private final List<FamilyContact> mFamilyContactList = new ArrayList<FamilyContact>();
	private Date mBornDate;
	private boolean mIsAdmin;
	private boolean mIsPusher;
	private boolean mIsAutore;
	private final List<UserGroup> userGroups = new ArrayList<UserGroup>();
	
	public long getUserId() {
		return mUserId;
	}
	
	public long getAgencyId() {
		return mAgencyId;
	}
	
	public String getLoginName() {
		return mLoginName;
	}
	
	public String getPassword() {
		return mPassword;
	}

	/**
	 * The only place mPassword is set.
	 */
	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public String getName() {
		return mName;
	}

	public String getSurname() {
		return mSurname;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getCivicNumber() {
		return mCivicNumber;
	}

	public String getInnerIdentification() {
		return mInnerIdentification;
	}

	public String getMobileNumber() {
		return mMobileNumber;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getIDFB() {
		return mIDFB;
	}

	public String getIDTW() {
		return mIDTW;
	}
	
	public long getTransactionNumber() {
		return mTransactionNumber;
	}
	
	public List<FamilyContact> getFamilyContacts() {
		return mFamilyContactList;
	}

	public Date getBornDate() {
		return mBornDate;
	}

	public List<UserGroup> getUserGroups() {
		return userGroups;
	}
	
	
	
	/**
	 * IDUtente, IDEnte and NumTransazioni are required and throw JSONException when missing, while
	 * optString never throws for "Login". Groups are appended, so loading twice on one object
	 * repeats them.
	 */
	public void fillFromJson(JSONObject item) throws JSONException {
		mUserId = item.getLong("IDUtente");
		mAgencyId = item.getLong("IDEnte");
		mLoginName = item.optString("Login");
		mName = JsonHelper.optNullString(item, "Nome");
		mSurname = JsonHelper.optNullString(item, "Cognome");
		mProvince = JsonHelper.optNullString(item, "Provincia");
		mDistrict = JsonHelper.optNullString(item, "Comune");
		mAddress = JsonHelper.optNullString(item, "Via");
		mCivicNumber = JsonHelper.optNullString(item, "Civico");
		mInnerIdentification = JsonHelper.optNullString(item, "Interno");
		mMobileNumber = JsonHelper.optNullString(item, "Cellulare");
		mPhoneNumber = JsonHelper.optNullString(item, "Telefono");
		mIDFB = JsonHelper.optNullString(item, "IDFB");
		mIDTW = JsonHelper.optNullString(item, "IDTW");
		mTransactionNumber = item.getLong("NumTransazioni");
		// isNull covers both an absent key and a JSON null, so each role flag falls back to false;
		// a value that is present must still be a boolean or getBoolean throws.
		if(!item.isNull("IsAdmin"))
			mIsAdmin = item.getBoolean("IsAdmin");
		else
			mIsAdmin = false;
		if(!item.isNull("IsPusher"))
			mIsPusher = item.getBoolean("IsPusher");
		else
			mIsPusher = false;
		if(!item.isNull("IsAutore"))
			mIsAutore = item.getBoolean("IsAutore");
		else
			mIsAutore = false;
		if (!item.isNull("Gruppi")) {
			JSONArray groupsJsonArray = item.getJSONArray("Gruppi");
			for(int i = 0; i < groupsJsonArray.length(); ++i) {
				JSONObject groupJsonObject = groupsJsonArray.getJSONObject(i);
				UserGroup userGroup = new UserGroup();
				userGroup.fillFromJson(groupJsonObject);
				userGroups.add(userGroup);
			}
		}
		// With no usable value, mBornDate keeps its previous value, which is null on a fresh
		// object.
		if(!item.isNull("DataNascita")) {
			mBornDate = ConverterHelper.parseDatetimeISO(item.getString("DataNascita"));
		}
	}

	@Override
	public String toString() {
		// Leaves out mPassword and the user groups.
		return "User [mUserId=" + mUserId + ", mAgencyId=" + mAgencyId
				+ ", mLoginName=" + mLoginName + ", mName=" + mName
				+ ", mSurname=" + mSurname + ", mProvince=" + mProvince
				+ ", mDistrict=" + mDistrict + ", mAddress=" + mAddress
				+ ", mCivicNumber=" + mCivicNumber + ", mInnerIdentification="
				+ mInnerIdentification + ", mMobileNumber=" + mMobileNumber
				+ ", mPhoneNumber=" + mPhoneNumber + ", mIDFB=" + mIDFB
				+ ", mIDTW=" + mIDTW + ", mTransactionNumber="
				+ mTransactionNumber + ", mFamilyMailList=" + mFamilyContactList
				+ ", mBornDate=" + mBornDate + ", mIsAdmin=" + mIsAdmin + ", mIsPusher=" 
						+ mIsPusher + "+ , mIsAutore=" + mIsAutore + "]";
	}
	
	
	public boolean hasFacebook() {
		// Calls length() directly, so mIDFB must hold a non-null string; the same holds for mIDTW
		// in hasTwitter.
		return !(mIDFB.length() == 0);
	}
	
	public boolean hasTwitter() {
		return !(mIDTW.length() == 0);
	}
	
	/**
	 * With no contacts the result is empty, before any separator is chosen.
	 */
	public String getFamilyNumbersString() {
		if(mFamilyContactList.isEmpty()){
			return "";
		}
		// Samsung devices expect a comma between recipients, others a semicolon
		String separator;
		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
			separator = ",";
		} else {
			separator = ";";
		}
		String familyNumbers = "";
		// A separator goes only between entries, so the numbers 111 and 222 give "111;222", or
		// "111,222" on a device whose maker matches "Samsung" in any letter case.
		for(int i = 0; i < mFamilyContactList.size(); ++i){
			familyNumbers += mFamilyContactList.get(i).getPhoneNumber();			
			if(i < mFamilyContactList.size() - 1)
				familyNumbers += separator;
		}
		return familyNumbers;
	}

	public boolean isAdmin() {
		return mIsAdmin;
	}

	public boolean isPusher() {
		return mIsPusher;
	}
	
	public boolean isAutore() {
		return this.mIsAutore;
	}
	
}
