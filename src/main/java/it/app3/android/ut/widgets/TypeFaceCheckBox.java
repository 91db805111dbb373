/*
 * CheckBox whose typeface is set while it is built, by a TypefaceHelper made from the same context
 * and layout attributes; both constructors repeat these steps.
 */
package it.app3.android.ut.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import it.app3.android.ut.helper.TypefaceHelper;

public class TypeFaceCheckBox extends CheckBox {

	public TypeFaceCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHelper helper = new TypefaceHelper(context, attrs);
		helper.setTypeface(this);
	}

	public TypeFaceCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefaceHelper helper = new TypefaceHelper(context, attrs);
		helper.setTypeface(this);
	}

}
