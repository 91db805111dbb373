package com.elverex.helper;

import org.json.JSONObject;

public class JsonHelper {
	protected static final String TAG = JsonHelper.class.getSimpleName();
	
	/**
	 * Json Safety. 
	 * If Json return "null" (non String) when there there is no value return "".
	 */
	public static String optNullString(JSONObject json, String name){
		// The isNull check is needed because optString would turn a JSON null into the text
		// "null".
		if(!json.has(name)) 
			return "";
		
		if(json.isNull(name))
			return "";
		
		return json.optString(name);
	}

}
