/*
 * Lays out labelled markers for EagleEyePoint objects over a camera-style view and turns taps on
 * them into callbacks. setPoints fills a shared list of point/hit-area pairs, init and
 * onSizeChanged turn the field of view into pixels per metre, onDraw projects each point to screen
 * coordinates and stores the hit quadrilateral that EagleEyeViewPointDrawer returns, and
 * onTouchEvent tests touches against those quadrilaterals. The focal angles must be set before
 * init, since init reads them. setPoints, onDraw and onTouchEvent all lock the points list.
 */
package it.app3.android.ar.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.app3.android.ar.EagleEyePoint;
import it.app3.android.log.Log;

import java.util.ArrayList;
import java.util.List;

public class EagleEyeView extends View {
	protected static final String TAG = EagleEyeView.class.getSimpleName();

	protected double eyeAltitudeMt;
	protected double maxLatitudeMt;
	protected double maxLongitudeMt;
	protected double maxAltitudeMt;
	protected double densityH;
	protected double densityV;
	protected boolean isPortrait = false;

	protected double azimuthAngle = 0d;
	protected double rollAngle = 0d;
	protected double pitchAngle = 0d;
	protected double angleH;
	protected double angleV;

	/**
	 * Each entry pairs a point with its last drawn hit area in view pixels; the area stays null
	 * until onDraw has drawn that point.
	 */
	protected final List<EagleEyeViewPointDrawer.EagleEyePointView> points = new ArrayList<EagleEyeViewPointDrawer.EagleEyePointView>();
	protected EagleEyeViewPointDrawer pointDrawer;

	static public interface EagleEyePointClickListener {
		void onClick(EagleEyePoint point);
		void onOutsideClick();
	}
	protected EagleEyePointClickListener listener;

	public EagleEyeView(Context context) {
		super(context);
		pointDrawer = createEagleEyeViewPointDrawer(context);
	}

	public EagleEyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointDrawer = createEagleEyeViewPointDrawer(context);
	}

	public EagleEyeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pointDrawer = createEagleEyeViewPointDrawer(context);
	}
	/**
	 * Called from every constructor, so an override runs before the subclass constructor body has
	 * set its own fields.
	 */
	protected EagleEyeViewPointDrawer createEagleEyeViewPointDrawer(Context context) {
		return new EagleEyeViewPointDrawer(context);
	}

	public void enablePortraitMode() {
		isPortrait = true;
	}

	/**
	 * Keeps the hit area of any incoming point equal to one already shown, so taps work before the
	 * next draw. Matched entries are removed from pPoints itself, so the caller's list shrinks;
	 * walking it backwards keeps the unvisited indices valid. The result holds matched points in
	 * reverse input order, then the new points with a null area.
	 */
	public synchronized void setPoints(List<EagleEyePoint> pPoints, EagleEyePointClickListener listener) {
		this.listener = listener;
		List<EagleEyeViewPointDrawer.EagleEyePointView> newPoints = new ArrayList<EagleEyeViewPointDrawer.EagleEyePointView>();
		synchronized(points) {
			for(int i=pPoints.size()-1; i>=0; i--) {
				EagleEyePoint ep = pPoints.get(i);
				for(EagleEyeViewPointDrawer.EagleEyePointView epv : points) {
					if (epv.point.equals(ep)) {
						newPoints.add(new EagleEyeViewPointDrawer.EagleEyePointView(ep, epv.area));
						pPoints.remove(i);
						break;
					}
				}
			}

			points.clear();
			points.addAll(newPoints);
			for(int i=0; i<pPoints.size(); i++) {
				points.add(new EagleEyeViewPointDrawer.EagleEyePointView(pPoints.get(i), null));
			}
		}
	}

	public void setHorizontalFocal(double angle) {
		angleH = angle;
	}

	public void setVerticalFocal(double angle) {
		angleV = angle;
	}

	public void setAzimuthAngle(double angle) {
		azimuthAngle = angle;
	}

	public void setRollAngle(double angle) {
		rollAngle = angle;
	}

	public void setPitchAngle(double angle) {
		pitchAngle = angle;
	}

	public void init(double pMaxLatitudeMt, double pEyeAltitudeMt) {
		maxLatitudeMt = pMaxLatitudeMt;
		// Half-width in metres of the horizontal field of view at distance pMaxLatitudeMt; angleH
		// = PI/2 gives tan(PI/4) = 1, so 100 m yields 100 m.
		maxLongitudeMt = Math.tan(angleH/2) * pMaxLatitudeMt;
		maxAltitudeMt = Math.tan(angleV/2) * pMaxLatitudeMt;
		eyeAltitudeMt = pEyeAltitudeMt;

		// Pixels per metre along the long screen axis: a 400 px width with maxLongitudeMt 100
		// gives 400 / 200 = 2; the vertical scale is tied to it.
		if (isPortrait) {
			densityH = getHeight() / (maxLongitudeMt * 2);
		} else {
			densityH = getWidth() / (maxLongitudeMt * 2);
		}
		densityV = densityH;

		Log.d(TAG, "maxLatitudeMt: " + maxLatitudeMt);
		Log.d(TAG, "maxLongitudeMt: " + maxLongitudeMt);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// maxLongitudeMt is 0 until init runs, so this density is not finite before then.
		if (isPortrait) {
			densityH = getHeight() / (maxLongitudeMt * 2);
		} else {
			densityH = getWidth() / (maxLongitudeMt * 2);
		}
		densityV = densityH;

		Log.d(TAG, "density Horizontal: " + densityH);
		Log.d(TAG, "density Vertical: " + densityV);
		Log.d(TAG, "Width: " + getWidth());
		Log.d(TAG, "Height: " + getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.INTERSECT);
	    synchronized(points) {
		    for(int i=0; i<points.size(); i++) {
		    	EagleEyePoint e = points.get(i).point;
		        int bx = 0;
			    int by = 0;

		    	// Portrait maps altitude to x and longitude to y. Landscape mirrors both axes:
		    	// width 400, densityH 2 and longitude 10 give 20 + 200 = 220, then 400 - 220 =
		    	// 180.
		    	if (isPortrait) {
		    		bx = (int) (densityH * e.getEyePrjAltitudeMt()) + getWidth()/2;
		    		by = (int) (densityV * e.getEyePrjLongitudeMt()) + getHeight()/2;
		    	} else {
		    		bx = (int) (densityH * e.getEyePrjLongitudeMt()) + getWidth()/2;
		    		bx = getWidth() - bx;
				    by = (int) (densityV * e.getEyePrjAltitudeMt()) + getHeight()/2;
				    by = getHeight() - by;
		    	}

		    	// Replacing at the same index keeps the list size and loop index steady while
		    	// storing the freshly drawn hit area.
		    	points.remove(i);
		    	points.add(i, pointDrawer.drawPoint(canvas, e, bx, by, (float) rollAngle));
		    }
	    }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only finger-down is handled; returning false when nothing was hit means the rest of that
		// gesture is not delivered here.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			synchronized(points) {
				// Later entries are drawn on top, so walking backwards lets the topmost balloon
				// win where areas overlap.
				for(int i=points.size()-1; i>=0; i--) {
					float area[] = points.get(i).area;
					if (area==null) continue;

					if (isInsidePolygon(4,
							new float[] { area[0], area[2], area[4], area[6] },
							new float[] { area[1], area[3], area[5], area[7] },
							event.getX(), event.getY()
							)) {
						pointClicked(points.get(i).point);
						return true;
					}
				}
			}

			if (listener!=null) listener.onOutsideClick();
			return false;
		}
		return false;
	}

	/**
	 * Even-odd ray test: for each edge j to i that straddles the horizontal line at testy, the
	 * crossing x is computed, and if it lies right of testx the flag flips. The straddle check
	 * also keeps the division away from equal y values.
	 */
	private boolean isInsidePolygon(int nvert, float[] vertx, float[] verty, float testx, float testy) {  
		int i, j;
		boolean c = false;
		for (i = 0, j = nvert-1; i < nvert; j = i++) {
			if ( ((verty[i]>testy) != (verty[j]>testy)) &&
					(testx < (vertx[j]-vertx[i]) * (testy-verty[i]) / (verty[j]-verty[i]) + vertx[i]) )
				c = !c;
		}

		return c;
	}

	/**
	 * callback called when the point  is tapped
	 * override this method
	 * @param evtPoint
	 */
	protected void pointClicked(EagleEyePoint evtPoint) {
		// Forwards to the listener given to setPoints; subclasses may override this to handle taps
		// themselves.
		listener.onClick(evtPoint);
	}
}
