/*
 * Shows one family contact as a list row with the full name, the phone number and a remove button.
 * Remove taps go to the FamilyContactListener supplied with the contact.
 */
package com.elverex.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elverex.R;
import com.elverex.model.FamilyContact;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;

public class FamilyContactDto extends AbstractDto<FamilyContact> {
	
	private static final long serialVersionUID = -1965865197439531390L;
	private FamilyContactListener listener;
				
	public FamilyContactDto(FamilyContact item, FamilyContactListener listener) {
		super(item);
		this.listener = listener;
	}

	@Override
	public View createView(final Context context, SimpleDtoAdapter<FamilyContact, AbstractDto<FamilyContact>> adapter) {
		return LayoutInflater.from(context).inflate(R.layout.dto_family_contact, null); 
	}
		
	@Override
	public void fillView(final Context context, View view, SimpleDtoAdapter<FamilyContact, AbstractDto<FamilyContact>> adapter) {
		final FamilyContact contact = getItem();
		String contact_name = (contact.getFirstname()!=null?contact.getFirstname():"");
		String space = "";
		// The space is added only after a non-empty first name. First "Ann" and last "Lee" give
		// "Ann Lee", a missing first name gives just "Lee", and a missing last name leaves "Ann "
		// with a trailing space.
		if(contact_name.length()>0) space = " ";
		contact_name = contact_name + space + (contact.getLastname()!=null?contact.getLastname():"");
		((TextView)view.findViewById(R.id.contact_name_textview)).setText(contact_name);
		((TextView)view.findViewById(R.id.contact_number_textview)).setText(contact.getPhoneNumber());
		// The click listener is set again on each fill, so a recycled row removes the contact it
		// now shows.
		view.findViewById(R.id.contact_remove_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRemoveButtonClick(contact);
			}
		});		
	}
	
	@Override
	public int getId() {
		return 0;
	}
	
	public static interface FamilyContactListener {
		public void onRemoveButtonClick(FamilyContact contact);
	}

}
