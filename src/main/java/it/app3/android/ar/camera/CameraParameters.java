/*
 * Holds camera settings as plain values: the preview size, whether continuous-picture and macro
 * focus are supported, the white balance mode and both viewing angles. Width, height and aspect
 * ratio are derived from the preview size, so no separate field needs to be kept in step. No
 * setter checks its input, so any value, including null, is stored as given.
 */
package it.app3.android.ar.camera;

import android.hardware.Camera;

public class CameraParameters {
	private Camera.Size previewSize;
	private boolean supportFocusModeContinuousPicture;
	private boolean supportFocusModeMacro;
	/**
	 * Stored and returned unchanged; no method here checks it against any list of modes.
	 */
	private String whiteBalance;

	private float horizontalAngle;
	private float verticalAngle;

	public Camera.Size getPreviewSize() {
		return previewSize;
	}

	public void setPreviewSize(Camera.Size previewSize) {
		this.previewSize = previewSize;
	}

	public boolean isSupportFocusModeContinuousPicture() {
		return supportFocusModeContinuousPicture;
	}

	public void setSupportFocusModeContinuousPicture(
			boolean supportFocusModeContinuousPicture) {
		this.supportFocusModeContinuousPicture = supportFocusModeContinuousPicture;
	}

	public boolean isSupportFocusModeMacro() {
		return supportFocusModeMacro;
	}

	public void setSupportFocusModeMacro(boolean supportFocusModeMacro) {
		this.supportFocusModeMacro = supportFocusModeMacro;
	}

	public String getWhiteBalance() {
		return whiteBalance;
	}

	public void setWhiteBalance(String whiteBalance) {
		this.whiteBalance = whiteBalance;
	}

	/**
	 * Width and height both read 0 while no preview size is set, so callers can test for 0 instead
	 * of null.
	 */
	public int getPreviewWidth() {
		if (previewSize != null) {
			return previewSize.width;
		}
		return 0;
	}

	public int getPreviewHeight() {
		if (previewSize != null) {
			return previewSize.height;
		}
		return 0;
	}

	/**
	 * Get the aspect ratio of the preview size
	 * 
	 * @return preview aspect ratio
	 */
	public double getPreviewAspectRatio() {
		// The ratio is width divided by height in floating point; for example 1280x720 gives about
		// 1.78.
		if (previewSize != null) {
			return (double) previewSize.width / previewSize.height;
		}

		// With no preview size the ratio is 1, as if the preview were square.
		return 1d;
	}

	public float getHorizontalAngle() {
		return horizontalAngle;
	}

	public void setHorizontalAngle(float horizontalAngle) {
		this.horizontalAngle = horizontalAngle;
	}

	public float getVerticalAngle() {
		return verticalAngle;
	}

	public void setVerticalAngle(float verticalAngle) {
		this.verticalAngle = verticalAngle;
	}

	@Override
	public String toString() {
		return "CameraParameters [previewSize=" + previewSize
				+ ", supportFocusModeContinuousPicture="
				+ supportFocusModeContinuousPicture + ", supportFocusModeMacro="
				+ supportFocusModeMacro + ", whiteBalance=" + whiteBalance
				+ ", horizontalAngle=" + horizontalAngle + ", verticalAngle="
				+ verticalAngle + "]";
	}

}
