package it.app3.android.ut.adapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of the models shown through AbstractDto. Models are Serializable, so they travel in
 * Intents and are stored as they are; a model read from JSON overrides fillFromJson.
 */
public abstract class AbstractModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public void fillFromJson(JSONObject jsonObject) throws JSONException {
	}

}
