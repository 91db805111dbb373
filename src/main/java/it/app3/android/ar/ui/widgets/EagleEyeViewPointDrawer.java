/*
 * Renders one point as a bitmap of an inflated balloon layout, draws it rotated by the device
 * roll, and returns its outline for hit-testing. A single inflated view and Paint are reused for
 * every point, so prepareContents sets the text, getDrawing measures and renders, and drawPoint
 * places the result, one point at a time.
 */
package it.app3.android.ar.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.app3.android.ar.EagleEyePoint;
import it.app3.android.ar.R;
import it.app3.android.log.Log;

public class EagleEyeViewPointDrawer {
	protected static final String TAG = EagleEyeViewPointDrawer.class.getSimpleName();
	protected View view;
	protected TextView name;
	protected Paint paint;

	public EagleEyeViewPointDrawer(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(R.layout.ar_balloon, null);
		name = view.findViewById(R.id.balloon_item_name);
	}

	/**
	 * Unspecified specs let the balloon take its natural size, so the bitmap fits the current
	 * text.
	 */
	protected Bitmap getDrawing() {
		// Measure
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		// Draw the balloon
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	protected void prepareContents(EagleEyePoint p)  {
		try {
	        name.setText(p.getName());
        }catch (Exception e) {
        	Log.e(TAG, e);
        }
	}

	protected EagleEyePointView drawPoint(Canvas canvas, EagleEyePoint p, int bx, int by, float rollAngle) {
		prepareContents(p);
		Bitmap bitmap = getDrawing();
		if (bitmap!=null) {
			RectF rect = new RectF();
			// Anchors the bitmap's bottom-centre at (bx, by), so the balloon sits above its point.
			rect.left = bx - bitmap.getWidth()/2;
			rect.top = by - bitmap.getHeight();
			rect.bottom = by;
			rect.right = bx + bitmap.getWidth()/2;

			// Corners in bitmap coordinates, clockwise from top-left; mapPoints below turns them
			// into canvas coordinates for the touch test.
			float area[] = new float[8];
			area[0] = 0;	// x0
			area[1] = 0;	// y0
			area[2] = bitmap.getWidth();	// x1
			area[3] = 0;	// y1
			area[4] = bitmap.getWidth();	// x2
			area[5] = bitmap.getHeight();	// y2
			area[6] = 0;	// x3
			area[7] = bitmap.getHeight();	// y3

			Matrix matrix = new Matrix();
			// Rotates about the bottom-centre by -(roll - 90°), so a roll of PI/2 gives no
			// rotation, then shifts to rect's corner, which puts the pivot on (bx, by).
			matrix.preRotate(- (float) Math.toDegrees(rollAngle - Math.PI / 2), bitmap.getWidth() / 2, bitmap.getHeight());
			matrix.postTranslate(rect.left, rect.top);

			canvas.drawBitmap(bitmap, matrix, paint);
			matrix.mapPoints(area);
			// Each call renders a new bitmap, so this one is freed once drawn.
			bitmap.recycle();

			return new EagleEyePointView(p, area);
		} else {
			return new EagleEyePointView(p, null);
		}
	}

	/**
	 * Pairs a point with its drawn outline; area is null when nothing was drawn.
	 */
	public static class EagleEyePointView {
		EagleEyePoint point;
		float area[];

		public EagleEyePointView(EagleEyePoint point, float[] area) {
			this.point = point;
			this.area = area;
		}
	}
}
