/*
 * Scales bitmaps so they cover a target size, center-crops the excess and can round the corners.
 * The file variants first decode only the image bounds to pick a power-of-two sample size, decode
 * the smaller bitmap, and then share the private worker with the bitmap variants.
 * resizeAndFitImage instead scales to a given width and keeps the aspect ratio.
 */
package it.app3.android.ut.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapHelper {

	private static final String TAG = "BitmapHelper";

	public static Bitmap resizeAndCropImage(Bitmap b, int targetWidth, int targetHeight) {
		return resizeAndCropImage(b, targetWidth, targetHeight, 0);
	}

	public static Bitmap resizeAndCropImage(Bitmap b, int targetWidth, int targetHeight, int cornerRadius) {

		if (b == null)
			return null;

		return resizeAndCropImage(b, targetWidth, targetHeight, cornerRadius, b.getWidth() < targetWidth || b.getHeight() < targetHeight);
	}

	public static Bitmap resizeAndCropImage(String imageFile, int targetWidth, int targetHeight) {
		return resizeAndCropImage(imageFile, targetWidth, targetHeight, 0);
	}

	public static Bitmap resizeAndCropImage(String imageFile, int targetWidth, int targetHeight, int cornerRadius) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile, opts);
		opts.inSampleSize = 1;
		// This value becomes the filter flag of createScaledBitmap, so filtering is on only when
		// the source is smaller than the target in either dimension.
		boolean upscale = opts.outWidth < targetWidth || opts.outHeight < targetHeight;
		// Devo effettuare lo scaling
		while (targetHeight < opts.outHeight / (2 * opts.inSampleSize) && targetWidth < opts.outWidth / (2 * opts.inSampleSize)) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;

		Bitmap b = BitmapFactory.decodeFile(imageFile, opts);

		if (b == null)
			return null;

		return resizeAndCropImage(b, targetWidth, targetHeight, cornerRadius, upscale);
	}

	private static Bitmap resizeAndCropImage(Bitmap b, int targetWidth, int targetHeight, int cornerRadius, boolean upscale) {

		if (b.getWidth() == targetWidth && b.getHeight() == targetHeight && cornerRadius == 0) 
			return b;

		// Picks the scale that covers the whole target. For example, 1000x750 aimed at 500x400
		// gives newWidth 533, which is at least 500, so the image is scaled to 533x400 and the
		// crop starts at x = 16.
		int newWidth = b.getWidth() * targetHeight / b.getHeight();
		int newHeight = b.getHeight() * targetWidth / b.getWidth();
		if (newWidth >= targetWidth)
			b = Bitmap.createScaledBitmap(b, newWidth, targetHeight, upscale);
		else
			b = Bitmap.createScaledBitmap(b, targetWidth, newHeight, upscale);

		if (b.getWidth() == targetWidth && b.getHeight() == targetHeight && cornerRadius == 0)
			return b;

		int xstart = b.getWidth() / 2 - targetWidth / 2;
		int ystart = b.getHeight() / 2 - targetHeight / 2;

		if (xstart < 0)
			xstart = 0;
		if (ystart < 0)
			ystart = 0;

		if (cornerRadius == 0)
			return Bitmap.createBitmap(b, xstart, ystart, targetWidth, targetHeight);

		// An opaque rounded rectangle is drawn first. The cropped bitmap is then drawn with
		// SRC_IN, so its pixels land only inside the rectangle and the corners stay transparent.
		Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();

		paint.setAntiAlias(true);
		final RectF rectF = new RectF(0, 0, targetWidth, targetHeight);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		final Rect src = new Rect(xstart, ystart, xstart + targetWidth, ystart + targetHeight);
		final Rect dst = new Rect(0, 0, targetWidth, targetHeight);

		canvas.drawBitmap(b, src, dst, paint);

		return output;

	}

	public static Bitmap resizeAndFitImage(Bitmap b, int targetWidth) {
		if (b.getWidth() == targetWidth)
			return b;

		// The height is computed in float to keep the aspect ratio; for example, 800x600 scaled to
		// width 400 gives height 300.
		int newHeight = (int) ((float) b.getHeight() / b.getWidth() * targetWidth);

		return Bitmap.createScaledBitmap(b, targetWidth, newHeight, false);
	}
}
