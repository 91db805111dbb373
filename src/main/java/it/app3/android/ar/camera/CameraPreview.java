/*
 * Lays out one SurfaceView for the camera preview and keeps the camera's preview size in step with
 * the layout. setCamera stores the camera and its supported preview sizes. Then onMeasure picks
 * the size whose width is nearest the measured width, reports it to the OnSizeChangeListener, and
 * onLayout sizes the child to it. The surface callbacks attach the camera to the surface when it
 * is created, apply the chosen size and start the preview when it changes, and stop the preview
 * when it is destroyed.
 */
package it.app3.android.ar.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import it.app3.android.log.Log;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	private final String TAG = "CameraPreview";

	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private Camera.Size mPreviewSize;
	private List<Camera.Size> mSupportedPreviewSizes;
	private Camera mCamera;
	private boolean mSurfaceCreated = false;

	private OnSizeChangeListener mSizeListener;

	public CameraPreview(Context context) {
		super(context);
		init(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView);

		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		// Push buffers are what older Android versions need for a camera preview surface; newer
		// versions set this on their own.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;

		if (getChildCount() > 0) {
			View child = getChildAt(0);

			// Until a preview size is chosen the child fills the view; after that it takes the
			// camera's preview dimensions from the top-left corner, which may be bigger or smaller
			// than the view.
			int previewWidth = width;
			int previewHeight = height;
			if (mPreviewSize != null) {
				previewWidth = mPreviewSize.width;
				previewHeight = mPreviewSize.height;
			}
			Log.d(TAG, "width: "+width);
			Log.d(TAG, "height: "+height);
			Log.d(TAG, "previewWidth: "+previewWidth);
			Log.d(TAG, "previewHeight: "+previewHeight);
			
			child.layout(0, 0, previewWidth, previewHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = resolveSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);

		if (mSupportedPreviewSizes != null) {
			mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width,
					height);
		}

		if (null != mCamera) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters
					.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

			// set picture size max
			List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
			// The largest picture size is picked by width alone, starting from the first entry;
			// for widths 640, 2048 and 1280 it picks 2048.
			Camera.Size maxSize = sizes.get(0);
			for (int i = 0; i < sizes.size(); i++) {
				if (sizes.get(i).width > maxSize.width) {
					maxSize = sizes.get(i);
				}
			}

			parameters.setPictureSize(maxSize.width, maxSize.height);
			// The listener hears the chosen size on every measure pass while a camera is attached,
			// so it may be called many times.
			if (mPreviewSize != null && mSizeListener != null) {
				mSizeListener.onSizeChange(mPreviewSize.width, mPreviewSize.height);
			}
		}
	}

	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {

		Log.d(TAG,"getOptimalPreviewSize for "+w+"x"+h);
		
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Pick the size whose width is closest to the requested width
		for (Camera.Size size : sizes) {

			Log.d(TAG, "size "+size.width+"x"+size.height);
			
			Log.d(TAG, "diff "+Math.abs(size.width - w));
			
			
			// Only widths are compared; height and aspect ratio play no part. For w=1080 and
			// widths 1280, 960 and 1920, the differences are 200, 120 and 840, so 960 wins.
			// Because the test is strict, the earlier of two equal differences is kept.
			if (minDiff > Math.abs(size.width - w)) {
				optimalSize = size;
				minDiff = Math.abs(size.width - w);
			}
		}

		return optimalSize;
	}

	public void setCamera(Camera camera) {
		mCamera = camera;
		if (mCamera != null) {
			mSupportedPreviewSizes = mCamera.getParameters()
					.getSupportedPreviewSizes();
			// When the surface already exists, a new layout pass lets onMeasure choose a size for
			// this camera; before that, surfaceCreated asks for layout itself while no size is
			// chosen.
			if (mSurfaceCreated)
				requestLayout();
		}
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		mSizeListener = listener;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, tell the camera where to draw.
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (IOException exception) {
			// The failure is only logged, so the preview stays blank and nothing is thrown.
			Log.e(TAG, "IOException caused by setPreviewDisplay()");
		}

		if (mPreviewSize == null) {
			requestLayout();
		}

		// Set last so that a setCamera call after this point knows it must request a layout
		// itself.
		mSurfaceCreated = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Now that the size is known, set up the camera parameters and begin
		// the preview.
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();

			if (parameters != null) {
				// The preview starts only once onMeasure has chosen a size; if none is chosen yet,
				// this callback does nothing.
				if (mPreviewSize != null) {
					parameters.setPreviewSize(mPreviewSize.width,
							mPreviewSize.height);
					requestLayout();

					mCamera.setParameters(parameters);
					mCamera.startPreview();
				}
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// Only the preview stops here; the camera stays open until CameraManager.closeDriver
			// releases it.
			mCamera.stopPreview();
		}
	}

	/**
	 * Receives the chosen preview width and height as the camera reports them, not the view's
	 * size.
	 */
	public interface OnSizeChangeListener {
		public void onSizeChange(int width, int height);
	}
}
