package com.alvinix.pimsecure.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Finds the phone number of a contact picked from the contacts list.
 */
public class ContactPhoneResolver {

	/**
	 * @param contact the picked contact's row, moved to its first line
	 * @return the contact's first phone number, or "" when it has none
	 */
	public static String getPhoneNumber(Context context, Cursor contact) {
		String id = contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID));
		Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER }, Phone.CONTACT_ID + " = ?", new String[] { id }, null);
		String number = "";
		if (phones != null) {
			if (phones.moveToFirst()) {
				number = phones.getString(0);
			}
			phones.close();
		}
		return number;
	}
}
