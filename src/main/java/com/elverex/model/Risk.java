package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

/**
 * A risk of the "are you ready" list: its title, the drawable shown behind it and the file name
 * of its guide among the bundled PDFs.
 */
public class Risk extends AbstractModel {

	private static final long serialVersionUID = -2520941542937245313L;
	private String mTitle;
	private int mImage;
	private String mPdf;

	public Risk(String title, int image, String pdf) {
		mTitle = title;
		mImage = image;
		mPdf = pdf;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getImage() {
		return mImage;
	}

	public String getPdf() {
		return mPdf;
	}
}
