/*
 * Renders a menu section header: the same item type as MenuItemDto, but with its own layout,
 * showing only the icon and title.
 */
package com.elverex.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverex.R;
import com.elverex.model.MenuItem;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;

public class MenuItemSectionDto extends MenuItemDto {

	private static final String TAG = MenuItemSectionDto.class.getSimpleName();

	public MenuItemSectionDto(MenuItem mainMenuItem) {
		super(mainMenuItem);
	}

	@Override
	public View createView(Context context, SimpleDtoAdapter<MenuItem, AbstractDto<MenuItem>> adapter) {
		View view = LayoutInflater.from(context).inflate(R.layout.dto_menu_item_section, null);
		view.setTag(getViewTag());
		return view;
	}

	@Override
	public void fillView(Context context, View view, SimpleDtoAdapter<MenuItem, AbstractDto<MenuItem>> adapter) {
		// Unlike the parent, this touches no counter or bottom line, so only the icon and title
		// views are looked up in the section layout.
		MenuItem mainMenuItem = getItem();
		((ImageView) view.findViewById(R.id.menu_icon_imageview)).setImageResource(mainMenuItem.getIconResId());
		((TextView) view.findViewById(R.id.menu_title_textview)).setText(mainMenuItem.getTitle());
	}

	@Override
	public int getId() {
		return 0;
	}
	
	@Override
	public int getViewTag() {
		// A tag of 1, set in the inherited createView pattern, marks views from this layout apart
		// from plain menu rows.
		return 1;
	}

}
