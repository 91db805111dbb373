/*
 * Renders a navigation menu entry with an icon, a title, an optional counter and a bottom divider
 * styled by the item's getLineBottom value. MenuItemSectionDto extends it with a different layout
 * and view tag.
 */
package com.elverex.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverex.R;
import com.elverex.model.MenuItem;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;

public class MenuItemDto extends AbstractDto<MenuItem> {

	private static final String TAG = MenuItemDto.class.getSimpleName();

	public MenuItemDto(MenuItem mainMenuItem) {
		super(mainMenuItem);
	}

	@Override
	public View createView(Context context, SimpleDtoAdapter<MenuItem, AbstractDto<MenuItem>> adapter) {
		View view = LayoutInflater.from(context).inflate(R.layout.dto_menu_item, null);
		// The tag comes from getViewTag(), which MenuItemSectionDto overrides to 1, so rows of the
		// two layouts carry different tags.
		view.setTag(getViewTag());
		return view;
	}

	@Override
	public void fillView(Context context, View view, SimpleDtoAdapter<MenuItem, AbstractDto<MenuItem>> adapter) {
		MenuItem mainMenuItem = getItem();
		((ImageView) view.findViewById(R.id.menu_icon_imageview)).setImageResource(mainMenuItem.getIconResId());
		((TextView) view.findViewById(R.id.menu_title_textview)).setText(mainMenuItem.getTitle());
		((TextView) view.findViewById(R.id.menu_number_textview)).setText(String.valueOf(mainMenuItem.getNumber()));
		// The counter shows only for numbers above zero; 0 or a negative number hides it, though
		// its text is still set.
		view.findViewById(R.id.menu_number_textview).setVisibility(mainMenuItem.getNumber()>0? View.VISIBLE: View.GONE);
		View menuLine = view.findViewById(R.id.menu_line_bottom);
		switch (getItem().getLineBottom()) {
		case NONE:
			menuLine.setVisibility(View.GONE);
			break;
		case FULL:
			menuLine.setVisibility(View.VISIBLE);
			// A recycled row may still hold the left margin of a partial line.
			((LinearLayout.LayoutParams) menuLine.getLayoutParams()).setMargins(0, 0, 0, 0);
			menuLine.requestLayout();
			break;
		case PARTIAL:
			menuLine.setVisibility(View.VISIBLE);
			//margin left
			int margin = (int) context.getResources().getDimension(R.dimen.menu_line_margin);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuLine.getLayoutParams();
			params.setMargins(margin, 0, 0, 0);
			// Setting the params back makes the view re-measure with the new left margin.
			menuLine.setLayoutParams(params);
			break;
		}
	}

	@Override
	public int getId() {
		return 0;
	}

}
