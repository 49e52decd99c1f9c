/*
 * Lets the user pick up to five friends' phone numbers from the device contacts, shows each with
 * its name, and keeps them in the default shared preferences under the key "myFiends". onCreate
 * wires five rows, each made of a phone field, a name label and an add button, then restores saved
 * rows through readMyFriends. onResume scans the contacts into contactsList on a background thread
 * behind a progress dialog. A handler message at the end of the scan dismisses the dialog, and so
 * does a runnable posted with a 2-second delay. The add buttons then offer that list in a picker,
 * the rows are saved on Back or on the action bar home item, and the send button shares a fixed
 * plain-text invitation.
 */
package com.velriza;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyFriendsActivity extends Activity implements View.OnClickListener {

	private Button sendbtn;
	/**
	 * These three arrays run in parallel: the same index 0 to 4 ties together a phone field, its
	 * name label and its add button.
	 */
	private EditText telephonetxts[];
	private TextView contactnameTexts[];
	private ImageButton[] addBtns;
	private PlayMedia sound_play;
	private ProgressDialog dialog;
	/**
	 * Holds entries shaped "name#phone#", such as "Ann#5551234#". It is filled by the readContacts
	 * thread and read on the UI thread by selectContacts.
	 */
	private List<String> contactsList;
	private SharedPreferences sharedPrefs;
	private Handler myfriends_handler;
	private Runnable myfriends_runnable;
	
	/**
	 * Runs on the thread that built the activity, so the scan thread's message dismisses the
	 * dialog on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfriends);
		contactsList = Collections.synchronizedList(new ArrayList<String>());
		telephonetxts = new EditText[5];
		contactnameTexts = new TextView[5];
		addBtns = new ImageButton[5];
		sound_play = new PlayMedia(this);
		sendbtn = (Button) findViewById(R.id.sendbtn);

		telephonetxts[0] = (EditText) findViewById(R.id.telephonetxt1);
		telephonetxts[1] = (EditText) findViewById(R.id.telephonetxt2);
		telephonetxts[2] = (EditText) findViewById(R.id.telephonetxt3);
		telephonetxts[3] = (EditText) findViewById(R.id.telephonetxt4);
		telephonetxts[4] = (EditText) findViewById(R.id.telephonetxt5);
		
		contactnameTexts[0] = (TextView) findViewById(R.id.contactnameText1);
		contactnameTexts[1] = (TextView) findViewById(R.id.contactnameText2);
		contactnameTexts[2] = (TextView) findViewById(R.id.contactnameText3);
		contactnameTexts[3] = (TextView) findViewById(R.id.contactnameText4);
		contactnameTexts[4] = (TextView) findViewById(R.id.contactnameText5);
		

		addBtns[0] = (ImageButton) findViewById(R.id.addBtn1);
		addBtns[1] = (ImageButton) findViewById(R.id.addBtn2);
		addBtns[2] = (ImageButton) findViewById(R.id.addBtn3);
		addBtns[3] = (ImageButton) findViewById(R.id.addBtn4);
		addBtns[4] = (ImageButton) findViewById(R.id.addBtn5);

		for (ImageButton addbtn : addBtns) {
			addbtn.setOnClickListener(this);
		}

		sendbtn.setOnClickListener(this);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Runs before the TextWatchers are attached, so restoring the saved phones never triggers
		// the name-clearing logic below.
		readMyFriends();
		
		for (int i = 0; i < telephonetxts.length; i++) {
			final int number = i;
	        telephonetxts[i].addTextChangedListener(new TextWatcher(){
	            @Override
	            public void afterTextChanged(Editable s){}
	 
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	 
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count){
	                // Emptying a phone field also blanks its name label, so the row is not left
	                // showing a name with no number.
	                if(s.toString().equals("")){
	                    contactnameTexts[number].setText("");
	                }
	            }
	        });			
		}

		final ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		myfriends_handler = new Handler();
		// This is the timed dismissal that onResume posts. It closes the dialog after 2 seconds
		// even if the scan is still running.
		myfriends_runnable = new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		};
		
	}

	public void readContacts() {
		// A fresh dialog is made on every call, and the dismiss paths act on whichever dialog was
		// created last.
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.show();
		new Thread() {
			public void run() {
				ContentResolver cr = getApplicationContext().getContentResolver();

				String sort = Contacts.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC";

				Cursor contacts = cr.query(Contacts.CONTENT_URI, null,
						null, null, sort);

				int ID = 0;
				int NAME = 0;
				 
				// Column indices are looked up only when rows exist. On an empty cursor
				// moveToFirst fails, so the zero defaults are never used.
				if (contacts.getCount() > 0) {

					ID = contacts
							.getColumnIndex(Contacts._ID);
					NAME = contacts
							.getColumnIndex(Contacts.DISPLAY_NAME);
				}

				if (contacts.moveToFirst())
				do {

					String contact_id = contacts.getString(ID);

					String name = String.valueOf(contacts.getString(NAME)).replace("#", " ");

					String telephone = "";

					int HAS_NUM = contacts
							.getInt(contacts
									.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

					if (HAS_NUM > 0) {

						// The selection is built from the contact id, and only the first phone row
						// is kept.
						Cursor phones = getApplicationContext()
								.getContentResolver()
								.query(Phone.CONTENT_URI,
										null,
										Phone.CONTACT_ID
												+ "=" + contact_id, null,
										null);
						if (phones.getCount() > 0) {
							int TELEPHONE = phones
									.getColumnIndex(Phone.NUMBER);
							phones.moveToFirst();
							telephone = phones.getString(TELEPHONE);
						}

						phones.close();

						// Formatting is stripped so that only the bare number is stored, for
						// example "+1 (555) 123-4567" becomes "15551234567".
						telephone = telephone.replace("(", "");
						telephone = telephone.replace(")", "");
						telephone = telephone.replace("+", "");
						telephone = telephone.replace("-", "");
						telephone = telephone.replace(" ", "");
						// contains and add run under one lock. Because of the contains check,
						// repeated scans from later onResume calls add no duplicate entries.
						synchronized (contactsList) {
							if(!telephone.equals("") && !contactsList.contains(name + "#"+telephone+"#")){
								contactsList.add(name + "#"+telephone+"#");	
							}
						}

					}

				} while (contacts.moveToNext());
				contacts.close();
				
				// Tells the handler the scan is done so it can dismiss the dialog.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void selectContacts(final int number) {

		// The display copy replaces "#" with a space, so "Ann#5551234#" is shown as "Ann 5551234
		// ". The name already had any "#" replaced during the scan, so "#" only ever appears as
		// the separator.
		String[] contactArray = new String[contactsList.size()];
		contactArray = contactsList.toArray(contactArray);
		for (int i = 0; i < contactArray.length; i++) {
			contactArray[i] = contactArray[i].replace("#", " ");
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.selectContact)
				.setItems(contactArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// split("#") on "Ann#5551234#" gives ["Ann", "5551234"]. Index 1 fills the
						// phone field and index 0 fills the name. The phone is set first, and
						// being non-empty it leaves the name watcher idle.
						telephonetxts[number].setText(contactsList.get(which).split("#")[1]);
						contactnameTexts[number].setText(contactsList.get(which).split("#")[0]);
					}
				}).show();

	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every click, including clicks on the send button.
		sound_play.Play(R.raw.sound02);
		for (int i = 0; i < addBtns.length; i++) {
			// The index of the button that matches picks which row the chosen contact fills.
			if (v.equals(addBtns[i])) {
				selectContacts(i);
			}
		}

		if (v.equals(sendbtn)) {

			Intent sendIntent = new Intent();
			// ACTION_SEND with type text/plain lets the system offer any app that can share text.
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Find My Phone");
			sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							"Find My Phone helps you to find,locate and lock your mobile easily by simple phone calls and text message. To protect your phone, please install it from Google Play Store https://play.google.com/store/apps/details?id=com.velriza");
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posts the fallback dismissal before readContacts creates and shows the dialog.
		myfriends_handler.postDelayed(myfriends_runnable, 2000);

		readContacts();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending runnable so it cannot fire after the activity is gone.
		myfriends_handler.removeCallbacks(myfriends_runnable);
		dialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and the action bar home item both save in the same format, and readMyFriends parses
		// it back. All three must change together. Example: "Ann:5551234;Bob:5559876;". A ";" or
		// ":" in a name is saved as a space.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// save the friends as "name:phone;" entries
			String myFriends = "";
			for (int i = 0; i < telephonetxts.length; i++) {
				// Only rows with a phone are saved, so gaps close up. If rows 0 and 2 are filled,
				// they come back as rows 0 and 1.
				if(!telephonetxts[i].getText().toString().equals("")){
					myFriends += contactnameTexts[i].getText().toString().replaceAll("[;:]", " ")+":"+telephonetxts[i].getText().toString()+";";	
				}
			}
			// commit writes synchronously, before super.onKeyDown lets Back finish the activity.
			sharedPrefs.edit().putString("myFiends", myFriends)
			.commit();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Splits the saved value on ";" and each entry at its first ":". "Ann:5551234;Bob:5559876;"
	 * gives ["Ann:5551234", "Bob:5559876"], because String.split drops the trailing empty piece,
	 * and entry i fills row i. An empty value leaves every row blank.
	 */
	private void readMyFriends() {
		String myFriends = sharedPrefs.getString("myFiends",
				"");
		if(!myFriends.equals("")){
			String[] myFriendsInfo=myFriends.split(";");
			for (int i = 0; i < myFriendsInfo.length; i++) {
				contactnameTexts[i].setText(myFriendsInfo[i].substring(0, myFriendsInfo[i].indexOf(":")));
				telephonetxts[i].setText(myFriendsInfo[i].substring(myFriendsInfo[i].indexOf(":")+1, myFriendsInfo[i].length()));
			}	
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		sound_play.Play(R.raw.sound02);
		// Only the home item is handled, and every item still returns true.
		switch (item.getItemId()) {
		case android.R.id.home:
			// save the friends as "name:phone;" entries
			String myFriends = "";
			for (int i = 0; i < telephonetxts.length; i++) {
				if(!telephonetxts[i].getText().toString().equals("")){
					myFriends += contactnameTexts[i].getText().toString().replaceAll("[;:]", " ")+":"+telephonetxts[i].getText().toString()+";";	
				}
			}
			sharedPrefs.edit().putString("myFiends", myFriends)
			.commit();
			// Finishes only after the rows have been committed.
			finish();
		}
		return true;
	}
}
