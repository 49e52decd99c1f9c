/*
 * Stand-in for the system contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It holds the contacts given to addContact and answers the app's two queries: the
 * contacts with _id, display_name and has_phone_number, sorted by name when a sort order is asked
 * for, and the phone numbers of one contact_id. The start and the tests register it.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	private final List<String[]> contacts = new ArrayList<String[]>();

	/** Adds a contact whose first value is the name and the rest its phone numbers. */
	public void addContact(String name, String... numbers) {
		String[] contact = new String[numbers.length + 1];
		contact[0] = name;
		System.arraycopy(numbers, 0, contact, 1, numbers.length);
		contacts.add(contact);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.equals(Phone.CONTENT_URI)) {
			String id = selection.substring(selection.indexOf('=') + 1).trim();
			int index = Integer.parseInt(id.equals("?") ? selectionArgs[0] : id);
			MatrixCursor phones = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER});
			for (int i = 1; i < contacts.get(index).length; i++) {
				phones.addRow(new Object[] {index, contacts.get(index)[i]});
			}
			return phones;
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < contacts.size(); i++) {
			order.add(i);
		}
		if (sortOrder != null) {
			Collections.sort(order, new Comparator<Integer>() {
				@Override
				public int compare(Integer a, Integer b) {
					return contacts.get(a)[0].compareToIgnoreCase(contacts.get(b)[0]);
				}
			});
		}
		MatrixCursor cursor = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
		for (int i : order) {
			cursor.addRow(new Object[] {i, contacts.get(i)[0], contacts.get(i).length > 1 ? 1 : 0});
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
