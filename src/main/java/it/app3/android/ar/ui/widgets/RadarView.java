/*
 * Draws a round radar of nearby points that turns against the device roll. setPoints replaces a
 * shared list, init and onSizeChanged set the scale so the radar's radius matches maxLatitude, and
 * onDraw draws the background disc, crosshair and rings, then a dot for each point that passes the
 * range checks.
 */
package it.app3.android.ar.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import it.app3.android.ar.EagleEyePoint;

import java.util.ArrayList;
import java.util.List;

public class RadarView extends View {
	protected static final String TAG = RadarView.class.getSimpleName();

	protected Paint paint = new Paint();
	
	protected boolean isPortrait = false;
    protected boolean useInfiniteRadius = false;

	protected List<EagleEyePoint> points = new ArrayList<EagleEyePoint>();
	
	protected double maxLatitude;
	protected float rollAngle;
	protected double density; // so much pixels in one meter

    public RadarView(Context context) {
        super(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enablePortraitMode() {
    	isPortrait = true;
    }
    
    public void init(double maxLatitude) {
    	this.maxLatitude = maxLatitude;
    	// Width is 0 before layout, giving density 0 until onSizeChanged recomputes it; width 200
    	// with maxLatitude 50 gives 2 pixels per unit.
    	this.density = getWidth() / (maxLatitude*2d);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
		this.density = w / (maxLatitude*2d);
    }
    
    public void setPoints(List<EagleEyePoint> points) {
    	synchronized(this.points) {
	    	this.points.clear();
	    	this.points.addAll(points);
    	}
    }
    
    public void setRollAngle(double angle) {
    	// Stored in degrees because Canvas.rotate takes degrees.
    	this.rollAngle = (float)Math.toDegrees(angle);
    }
    
    public void setUseInfiniteRadius(boolean useInfiniteRadius) {
        this.useInfiniteRadius = useInfiniteRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rotating the whole canvas about its centre turns rings and dots together against the
        // roll.
        canvas.rotate(-rollAngle, getWidth()/2f, getHeight()/2f);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.argb(140, 0, 0, 0));
        canvas.drawCircle(getWidth()/2f, getHeight()/2f, getWidth()/2f-2, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(140, 0, 0, 0));
        paint.setStrokeWidth(2);
        canvas.drawLine(0, getHeight()/2f, getWidth(), getHeight()/2f, paint);
        canvas.drawLine(getWidth()/2f, 0, getWidth()/2f, getHeight(), paint);
        // Ring radii are 0.5, 0.33 and 0.165 of the width; the outer one traces the edge of the
        // background disc.
        canvas.drawCircle(getWidth()/2f, getHeight()/2f, getWidth()*0.5f - 2, paint);
        canvas.drawCircle(getWidth()/2f, getHeight()/2f, getWidth()*0.33f - 2, paint);
        canvas.drawCircle(getWidth()/2f, getHeight()/2f, getWidth()*0.165f - 2, paint);

        paint.setStyle(Paint.Style.FILL);

        synchronized(points) {
            for (EagleEyePoint p : points) {
                // Skips a point beyond its own maximum distance, unless infinite radius is on or
                // that maximum is 0, in which case no limit applies.
                if (!useInfiniteRadius && p.getMaxDistanceMt()!=0 && p.getEyeDistanceMt()>p.getMaxDistanceMt()) continue;
                // A point whose planar distance reaches maxLatitude less a small margin would land
                // on or past the rim, so it is not drawn.
                if (Math.sqrt(Math.pow(p.getEyeLatitude(), 2)+Math.pow(p.getEyeLongitude(), 2))>=maxLatitude-0.02) continue;
                if (p.isVisible()) {
                    paint.setColor(p.getColor());
                } else {
                    paint.setColor(Color.LTGRAY);
                }
                int bx=0;
                int by=0;
                // Landscape mirrors both axes: width 200, density 2, latitude 10 and longitude 5
                // give eyeLongitude 10 + 100 = 110, so bx = 90, and eyeLatitude 20 + 100 = 120, so
                // by = 80.
                if (isPortrait) {
                    bx = (int)(p.getEyeLatitude()*density)+getWidth()/2;
                    by = (int)(p.getEyeLongitude()*density)+getHeight()/2;
                } else {
                    int eyeLongitude = (int)(p.getEyeLongitude()*density)+getWidth()/2;
                    int eyeLatitude = (int)(p.getEyeLatitude()*density)+getHeight()/2;

                    bx = getWidth()-eyeLongitude;
                    by = getHeight()-eyeLatitude;
                }
                canvas.drawCircle(bx, by, 3, paint);
            }
        }
    }
}
