/*
 * Keeps one shared wrapper around the hardware camera. get() creates the single instance on first
 * use; openDriver opens the camera if it is not already open, hands it to a CameraPreview and
 * reads its viewing angles; closeDriver releases the camera and detaches it from that preview. The
 * angle getters report values from the last openDriver call, and read 0 before any call.
 */
package it.app3.android.ar.camera;

import android.hardware.Camera;

import it.app3.android.log.Log;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one
 * talking to it.
 * 
 */
public class CameraManager {

	protected static final String TAG = "CameraManager";
	
	private static CameraManager instance;
	
	private float horizontalAngle;
	private float verticalAngle;
	
	public float getHorizontalAngle() {
		return horizontalAngle;
	}

	public float getVerticalAngle() {
		return verticalAngle;
	}

	private Camera camera;

	private CameraPreview cameraPreview;

	public static synchronized CameraManager get() {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	/**
	 * Private constructor, use get() to obtain the shared instance.
	 */
	private CameraManager() {
	}

	public void openDriver(CameraPreview cameraPreview) throws IOException {

		// A repeated openDriver call reuses the open camera, only rebinding it to the given
		// preview and rereading the angles.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				Log.d(TAG, "cannot open camera");
				// Camera.open() returns null when the device has no back-facing camera, which
				// reaches the caller as an IOException.
				throw new IOException();
			}
			
			
		}

		this.cameraPreview = cameraPreview;
		this.cameraPreview.setCamera(camera);

		initCameraParameters(camera);
	}

	private void initCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		
		
		// The angles are in degrees as Camera.Parameters reports them; if reading them throws
		// anything, both axes fall back to 50 degrees.
		try {
			Log.d(TAG, "Angle View: Horizontal: "+parameters.getHorizontalViewAngle()+" - Vertical: "+parameters.getVerticalViewAngle());
			horizontalAngle = parameters.getHorizontalViewAngle();
			verticalAngle = parameters.getVerticalViewAngle();
		} catch (Exception e) {
			Log.e(TAG, "cannot get camera viewing angles. using default values: 50 degrees");
			horizontalAngle = 50f;
			verticalAngle = 50f;
		}

	}

	public void setDisplayOrientationClockwise() {
		if (camera != null) {
			camera.setDisplayOrientation(90);
		}
	}

	/**
	 * Closes the camera driver if still in use.
	 */
	public void closeDriver() {

		if (camera != null) {
			Log.d(TAG, "close driver");
			camera.release();
			// Clearing the field lets a later openDriver open the camera again, and the preview
			// drops its own reference too.
			camera = null;
			cameraPreview.setCamera(null);
		}
	}
}
