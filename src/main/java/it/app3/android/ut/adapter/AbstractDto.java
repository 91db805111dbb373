/*
 * Wraps one model item so it can draw itself as a list row. SimpleDtoAdapter calls createView to
 * build a row, fillView to bind it, getId for item ids, and getViewTag to decide whether a
 * recycled row fits. The static helpers set text, images or visibility on child views and skip any
 * id the row lacks.
 */
package it.app3.android.ut.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

public abstract class AbstractDto<T extends AbstractModel> implements Serializable {

	private static final long serialVersionUID = -8778252302183746360L;

	protected T item;

	public T getItem() {
		return item;
	}

	public void setItem(T item) {
		this.item = item;
	}

	public AbstractDto(T item) {
		super();
		this.item = item;
	}

	public abstract View createView(Context context, SimpleDtoAdapter<T, AbstractDto<T>> adapter);

	public abstract void fillView(Context context, View v, SimpleDtoAdapter<T, AbstractDto<T>> adapter);

	public abstract int getId();

	protected static void fillField(View v, int id, String text) {
		TextView txt = v.findViewById(id);
		if (txt != null)
			txt.setText(text);
	}

	protected static void fillImage(View v, int imageId, int resId) {
		ImageView img = v.findViewById(imageId);
		if (img != null)
			img.setImageResource(resId);
	}

	protected static void setVisibility(View v, int viewId, int visibility) {
		View view = v.findViewById(viewId);
		if (view != null)
			view.setVisibility(visibility);
	}

	/**
	 * The default is 0. SimpleDtoAdapter rebuilds a recycled row only when the row's Integer tag
	 * differs from this value, so wrappers with other layouts override it and tag their rows to
	 * match.
	 */
	public int getViewTag() {
		return 0;
	}

}
