package com.elverex.adapter;

import android.content.Context;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.AbstractModel;
import it.app3.android.ut.adapter.SimpleDtoAdapter;

/**
 * SimpleDtoAdapter whose getItem gives the DTO at that position, typed.
 */
public class SimpletDtoAdapter<T extends AbstractModel, TDto extends AbstractDto<T>> extends SimpleDtoAdapter<T, TDto> {

	public SimpletDtoAdapter(Context context) {
		super(context);
	}

	@Override
	public TDto getItem(int position) {
		return items.get(position);
	}
}
