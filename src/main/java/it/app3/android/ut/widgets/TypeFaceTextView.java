/*
 * TextView that gets its typeface from a TypefaceHelper built from its layout attributes.
 */
package it.app3.android.ut.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import it.app3.android.ut.helper.TypefaceHelper;

public class TypeFaceTextView extends TextView {

	public TypeFaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHelper helper = new TypefaceHelper(context, attrs);
		helper.setTypeface(this);
		// OR keeps the paint flags already set and only adds subpixel text positioning.
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

}
