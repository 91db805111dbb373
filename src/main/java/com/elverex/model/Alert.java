package com.elverex.model;

import com.elverex.helper.ConverterHelper;
import com.elverex.helper.JsonHelper;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model di un messaggio di allerta
 */
public class Alert extends AbstractModel {
	/*--- Constants ---------------------------------------------*/
	protected static final String TAG = "Alert";
	private static final long serialVersionUID = 2177444436516857371L;
	
	/*--- Private Variables -------------------------------------*/
	/** ID dell'allerta */
	private long mAlertId;
	/** Titolo dell'avviso della lista */
	private String mTitle;
	/** Testo dell'allerta */
	private String mText;
	/** ID del gruppo dell'allerta */
	private long groupId;
	/** ID le aree di interesse a cui può essere associata questa allerta */
	private List<Long> planIds;
	/** Data di creazione dell'allerta */
	private Date mCreationDate;
	/** Indica se  è stata letta */
	private boolean mRead;
	/** Data invio dell'allerta in push */
	private Date mPushNotificationDate;
	/** Data invio dell'allerta su Facebook */
	private Date mFacebookNotificationDate;
	
	/*--- Access method -----------------------------------------*/
	
	public boolean isRead() {
		return mRead;
	}
	
	public void setRead(boolean mRead) {
		this.mRead = mRead;
	}
	
	public long getAlertId() {
		return mAlertId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getText() {
		return mText;
	}
	
	public Date getCreationDate() {
		return mCreationDate;
	}
	
	public long getGroupId() {
		return groupId;
	}
	
	public List<Long> getPlanIds() {
		return planIds;
	}
	
	/*--- Generic implementations -------------------------------*/
	public void fillFromJson(JSONObject jsonObject) throws JSONException {
		// IDAllerta and IDGruppo default to 0 when absent. Titolo and Testo are required and throw
		// JSONException if missing.
		mAlertId = jsonObject.optLong("IDAllerta");
		mTitle = jsonObject.getString("Titolo");
		mText = jsonObject.getString("Testo");
		groupId = jsonObject.optLong("IDGruppo");
		String ids = JsonHelper.optNullString(jsonObject, "Pacchetti");
		// optNullString yields an empty string for a missing or JSON null key. In that case
		// planIds stays null, which isForPlan(0) relies on.
		if (ids != null && ids.length() > 0) {
			planIds = new ArrayList<>();
			String[] idStrings = ids.split(",");
			for (String idString : idStrings) {
				// Each id is wrapped in one delimiter character on both sides
				Long id = Long.parseLong(idString.substring(1, idString.length()-1));
				planIds.add(id);
			}
		}
		// Each date stays null when its key is absent or JSON null.
		if (!jsonObject.isNull("DataCreazione")) {
			mCreationDate = ConverterHelper.parseDatetimeISO(jsonObject.getString("DataCreazione"));
		}
		if (!jsonObject.isNull("DataInvioPush")) {
			mPushNotificationDate = ConverterHelper.parseDatetimeISO(jsonObject.getString("DataInvioPush"));
		}
		if (!jsonObject.isNull("DataInvioFB")) {
			mFacebookNotificationDate = ConverterHelper.parseDatetimeISO(jsonObject.getString("DataInvioFB"));
		}
	}
	
	/*--- Helper Methods ----------------------------------------*/
	public boolean isForPlan(long planId) {
		// planId = 0 matches only alerts without plans
		if (planId == 0) {
			// removePlan can empty the list but leaves it non-null. An alert stripped of all plans
			// then matches neither 0 nor any plan id.
			return planIds == null;
		}
		if (planIds != null) {
			for (Long id : planIds) {
				// The Long is unboxed here, so values are compared, not references.
				if (id == planId) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void removePlan(Long planId) {
		if (planIds != null) {
			// The loop walks backwards so that removing by index never skips the next element.
			// Every duplicate of planId is removed.
			for (int i = planIds.size() - 1; i >= 0; i--) {
				if (planIds.get(i).equals(planId)) {
					planIds.remove(i);
				}
			}
		}
	}
	
	@Override
	public String toString() {
		return "Alert [mAlertId=" + mAlertId + ", mTitle=" + mTitle
				+ ", mText=" + mText + ", mCreationDate=" + mCreationDate
				+ ", mPushNotificationDate=" + mPushNotificationDate
				+ ", mFacebookNotificationDate=" + mFacebookNotificationDate
				+ "]";
	}
}
