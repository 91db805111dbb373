package com.elverex.model;

/**
 * Permesso per utilizzare determinate caratteristiche dell'app,
 * con la spiegazione del perchè viene richiesto
 */
public class Permission {
	/*--- Private Variables -------------------------------------*/
	private String mPermission;
	public String mExplanation;

	/*--- Generic implementations -------------------------------*/
	private Permission(){}
	
	public Permission(String permission, String explanation) {
		mPermission = permission;
		mExplanation = explanation;
	}

	/*--- Getter and Setter -------------------------------------*/
	public String getExplanation() {
		return mExplanation;
	}
	
	public String getPermission() {
		return mPermission;
	}
}
