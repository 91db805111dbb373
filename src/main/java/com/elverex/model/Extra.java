package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immagine, documento o audio che viene allegato
 * al punto sulla mappa
 */
public class Extra extends AbstractModel {
	/*--- Constants ---------------------------------------------*/
	protected static final String TAG = "Extra";
	private static final long serialVersionUID = -1182952534128496826L;

	public static final String MIMETYPE_IMAGE = "image/jpeg";
	public static final String MIMETYPE_PDF = "application/pdf";
	public static final String MIMETYPE_AUDIO = "audio/mpeg";

	/*--- Private Variables -------------------------------------*/
	/** ID dell'aggiunta foto, doc o suono */
	private long mExtraId;
	/** URL dell'aggiunta */
	private String mUrl;
	/** Campo supplementare */
	private String mKey;
	/** Nome del file aggiunto */
	private String mName;
	/** Tipo del file */
	private String mType;
	/** Dimensione del file */
	private int mSize;
	/** Indica se l'aggiunta è pubblica */
	private boolean isPublic;
	/** Ordine di visualizzazione delle aggiunte nella lista */
	private int mOrder;
	/** Id del gruppo di puntatori */
	private long mGroup;

	/*--- Access method -----------------------------------------*/
	public long getExtraId() {
		return mExtraId;
	}

	public int getOrder() {
		return mOrder;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}

	public int getSize() {
		return mSize;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public long getGroup() {
		return mGroup;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getKey() {
		return mKey;
	}

	/*--- Generic implementations -------------------------------*/
	public Extra() {

	}

	/**
	 * Throws as soon as a required key is missing, leaving the object partly filled.
	 */
	public Extra(JSONObject jsonObject) throws JSONException {
		super();
		fillFromJson(jsonObject);
	}

	/**
	 * IDAggiunta, Ordine, Nome, Tipo, Size and Pubblica are required. Url becomes an empty string
	 * and IDGruppo becomes 0 when absent.
	 */
	public void fillFromJson(JSONObject jsonObject) throws JSONException {
		mExtraId = jsonObject.getLong("IDAggiunta");
		mOrder = jsonObject.getInt("Ordine");
		mName = jsonObject.getString("Nome");
		mType = jsonObject.getString("Tipo");
		mSize = jsonObject.getInt("Size");
		isPublic = jsonObject.getBoolean("Pubblica");
		mUrl = jsonObject.optString("Url");
		mGroup = jsonObject.optLong("IDGruppo", 0);
		// mKey stays null when Chiave is absent. has() is also true for a JSON null value, so mKey
		// can receive text from it.
		if (jsonObject.has("Chiave")) {
			mKey = jsonObject.getString("Chiave");
		}
	}

	/*--- Public Methods ----------------------------------------*/
	public boolean hasKey() {
		// Null, empty and the literal text "null" all count as no key.
		return mKey != null && mKey.length() > 0 && !mKey.equals("null");
	}

	/*--- Helper Methods ----------------------------------------*/
	public enum Type {
		;
	}

	/*--- Getter and Setter -------------------------------------*/
	@Override
	public String toString() {
		return "Extra [mExtraId=" + mExtraId + ", mOrder=" + mOrder
				+ ", mName=" + mName + ", mType=" + mType + ", mSize=" + mSize
				+ ", isPublic=" + isPublic + "]";
	}
}
