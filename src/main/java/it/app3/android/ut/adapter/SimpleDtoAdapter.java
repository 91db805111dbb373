/*
 * Keeps an ordered list of AbstractDto wrappers and lets each wrapper build and bind its own row.
 * getView reuses a recycled row unless its Integer tag differs from the wrapper's view tag, asks
 * the wrapper to fill the row, and calls the end-reached listener on the last row. add, insert,
 * remove and clear do not notify the list, so callers follow them with notifyDataSetChanged or
 * postNotifyDataSetChanged. Rows report taps through performClick to the registered
 * OnClickListener.
 */
package it.app3.android.ut.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.app3.android.ut.helper.UiThread;

import java.util.ArrayList;

public class SimpleDtoAdapter<T extends AbstractModel, TDto extends AbstractDto<T>> extends BaseAdapter {

	public interface OnEndReachedListener {
		void onEndReached();
	}

	public interface OnClickListener {
		void onClick(AbstractDto<?> dto, SimpleDtoAdapter<?, ?> adapter, View view);
	}

	protected final Context context;
	protected final ArrayList<TDto> items;
	protected OnEndReachedListener endReachedListener;
	protected OnClickListener clickListener;
	protected boolean editMode;

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {

		// Only a real change invalidates the list, so setting the same mode again causes no
		// redraw.
		if (this.editMode != editMode) {
			this.editMode = editMode;
			notifyDataSetInvalidated();
		}

	}

	public SimpleDtoAdapter(Context context) {
		super();
		this.context = context;
		items = new ArrayList<TDto>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	public void add(TDto item) {
		items.add(item);
	}

	public void insert(TDto item, int position) {
		items.add(position, item);
	}

	public void remove(TDto item) {
		items.remove(item);
	}

	public void clear() {
		items.clear();
	}

	/**
	 * Scans the list in order and returns the first wrapper whose getId matches, or null if none
	 * does. When ids repeat, only the first match is found, and removeItemById removes only that
	 * one.
	 */
	public TDto getItemById(int id) {
		for (int i = 0; i < getCount(); i++) {
			if (items.get(i).getId() == id)
				return items.get(i);
		}
		return null;
	}

	public void removeItemById(int id) {
		TDto item = getItemById(id);
		if (item != null)
			items.remove(item);
	}

	/**
	 * Returns a new list, so editing it leaves the adapter's contents unchanged, although the
	 * wrapper objects are shared.
	 */
	public ArrayList<TDto> getItems() {
		ArrayList<TDto> itms = new ArrayList<TDto>();
		for (int i = 0; i < items.size(); i++)
			itms.add(items.get(i));

		return itms;
	}

	public ArrayList<T> getModels() {
		ArrayList<T> models = new ArrayList<T>();
		for (int i = 0; i < items.size(); i++)
			models.add(items.get(i).getItem());

		return models;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AbstractDto dto = items.get(position);

		if (convertView == null)
			convertView = dto.createView(context, this);
		else {
			// A recycled row with no Integer tag is reused as it is. A row tagged 1 shown for a
			// wrapper whose view tag is 0 is replaced by a fresh view.
			if (convertView.getTag() instanceof Integer && (Integer) convertView.getTag() != dto.getViewTag())
				convertView = dto.createView(context, this);
		}

		dto.fillView(context, convertView, this);

		// This fires on every draw of the last row, including redraws, so the listener must guard
		// against fetching the same data twice.
		if (position == getCount() - 1 && endReachedListener != null)
			endReachedListener.onEndReached();

		return convertView;
	}

	public void setOnEndReachedListener(OnEndReachedListener endReachedListener) {
		this.endReachedListener = endReachedListener;
	}

	public void setOnClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void performClick(AbstractDto<?> dto, View view) {
		if (clickListener != null)
			clickListener.onClick(dto, this, view);
	}

	public void postNotifyDataSetChanged(Activity activity) {
		UiThread.run(activity, new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

}
