/*
 * Adds, lists and removes family contacts on the stored user, treating the phone number as a
 * contact's identity. Each change loads the user, edits its contact list and writes the user back
 * with storeUser. Guests and a missing user get false or an empty list, and a duplicate on add or
 * a miss on delete is reported with a long Toast.
 */
package com.elverex.helper;

import android.content.Context;
import android.widget.Toast;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.model.FamilyContact;
import com.elverex.model.User;

import java.util.ArrayList;
import java.util.List;

public class FamilyContactHelper {
	
	public static boolean addContactToUser(Context context, FamilyContact familyContact) {
		if (ElverexApp.isGuest())
			return false;
		
		User user = ElverexApp.loadUser(context);
		if (user == null)
			return false;
		
		// Phone numbers must match exactly; a stored contact with a null number throws here.
		for (FamilyContact fc : user.getFamilyContacts()) {
			if (fc.getPhoneNumber().equals(familyContact.getPhoneNumber())) {
				Toast.makeText(context, String.format(context.getString(R.string.contact_already_added), familyContact.getPhoneNumber()), Toast.LENGTH_LONG).show();
				return false;
			}
		}
		user.getFamilyContacts().add(familyContact);
		
		ElverexApp.storeUser(context, user);
		return true;
	}
	
	public static List<FamilyContact> getUserFamilyContacts(Context context) {
		if (ElverexApp.isGuest())
			return new ArrayList<FamilyContact>();
		
		User user = ElverexApp.loadUser(context);
		if (user == null)
			return new ArrayList<FamilyContact>();
		
		return user.getFamilyContacts();
	}
	
	public static boolean deleteContactFromUser(Context context, FamilyContact contactToDelete) {
		if (ElverexApp.isGuest())
			return false;
		
		User user = ElverexApp.loadUser(context);
		if (user == null)
			return false;
		
		// Scans from the end and returns on the first match, so at most one contact is removed:
		// the last one with that number.
		for (int i = user.getFamilyContacts().size() - 1; i >= 0; i--) {
			FamilyContact fc = user.getFamilyContacts().get(i);
			if (fc.getPhoneNumber().equals(contactToDelete.getPhoneNumber())) {
				user.getFamilyContacts().remove(i);
				ElverexApp.storeUser(context, user);
				return true;
			} 
		}
		
		Toast.makeText(context, String.format(context.getString(R.string.contact_error_delete), contactToDelete.getPhoneNumber()), Toast.LENGTH_LONG).show();
		return false;
	}

}
