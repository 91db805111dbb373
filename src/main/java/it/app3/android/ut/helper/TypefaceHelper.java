package it.app3.android.ut.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import it.app3.android.ut.R;

/**
 * Reads the typefaceName attribute of a TypeFace* view and applies that font, loaded from the
 * app's assets under fonts/. Without the attribute the view keeps its font.
 */
public class TypefaceHelper {

	private final Context context;
	private final String typefaceName;

	public TypefaceHelper(Context context, AttributeSet attrs) {
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypeFaceView);
		typefaceName = a.getString(R.styleable.TypeFaceView_typefaceName);
		a.recycle();
	}

	public void setTypeface(TextView view) {
		if (typefaceName != null) {
			view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName));
		}
	}

}
