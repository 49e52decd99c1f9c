/*
 * Provides a one-screen setup in which activation needs a security code of exactly four characters
 * once any "#" is removed. Activation stores flags and the code in the default shared preferences,
 * then asks the system to make AdminReceiver a device administrator. onActivityResult checks that
 * the admin is active, writes default settings, and if a "com.google" account exists, stores its
 * name and posts it with the device ID to an enroll endpoint on a background thread. At creation,
 * readContacts fills contactsList on its own thread, so the three add buttons can offer a picker
 * that fills the matching phone field.
 */
package com.velriza;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class OnekeyActivity extends Activity implements View.OnClickListener{

    private EditText telephonetxt;
    private EditText telephonetxt2;
    private EditText telephonetxt3;
    private EditText securityCodeTxt;
    private EditText emailtxt;
    private Button activateBtn;
	private TextView termsText;
	private List<String> contactsList;
	private ImageButton[] addBtns;
	private SharedPreferences sharedPrefs;
	private PlayMedia sound_play;
	
	private String [] activefunctions = {"function22","function31"};
	/**
	 * These preference keys are both set to true when the code passes the length check.
	 */
	private String [] checkValues = {"function11","function12"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onekey);
		contactsList = Collections.synchronizedList(new ArrayList<String>());
		sound_play= new PlayMedia(this);
		sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		addBtns = new ImageButton[3];
		addBtns[0] = (ImageButton) findViewById(R.id.addBtn1);
		addBtns[1] = (ImageButton) findViewById(R.id.addBtn2);
		addBtns[2] = (ImageButton) findViewById(R.id.addBtn3);
		
        telephonetxt=(EditText)findViewById(R.id.telephonetxt);
        telephonetxt2=(EditText)findViewById(R.id.telephonetxt2);
        telephonetxt3=(EditText)findViewById(R.id.telephonetxt3);
        securityCodeTxt=(EditText)findViewById(R.id.passwordtxt);
        emailtxt=(EditText)findViewById(R.id.emailtxt);
        activateBtn = (Button) findViewById(R.id.activateBtn);
        termsText = (TextView) findViewById(R.id.termsText);

    	telephonetxt.setInputType(InputType.TYPE_CLASS_PHONE);
    	telephonetxt2.setInputType(InputType.TYPE_CLASS_PHONE);
    	securityCodeTxt.setInputType(InputType.TYPE_CLASS_PHONE);
       
        
		for (int i = 0; i < addBtns.length; i++) {
			addBtns[i].setOnClickListener(this); 
		}
		activateBtn.setOnClickListener(this); 
		termsText.setOnClickListener(this);
		

		
		// The whole terms text is underlined, and tapping it opens EULAActivity.
		String string = getString(R.string.terms);
		SpannableString content = new SpannableString(string);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		termsText.setText(content);

        // The scan starts at creation with no dialog, so the picker shows whatever has been
        // collected so far.
        readContacts();	
        
        TextView activemessage = (TextView) findViewById(R.id.activemessage);
		activemessage.setText(Html.fromHtml(this.getResources()
				.getString(R.string.activemessage_securitycode)));
		
		// Pre-fills the code saved by an earlier activation, or leaves the field empty.
		securityCodeTxt.setText(sharedPrefs.getString("mySecurityCode",""));
	}

	@Override
	public void onClick(View v) {
		sound_play.Play(R.raw.sound02);
		switch (v.getId()) {
		case R.id.addBtn1:
			selectContacts(0);
			break;

		case R.id.addBtn2:
			selectContacts(1);
			break;

		case R.id.addBtn3:
			selectContacts(2);
			break;

		case R.id.activateBtn:
			
			// the security code must have exactly four characters once "#" is removed
			if(securityCodeTxt.getText().toString().replace("#", "").length() != 4){
				// An invalid code gives a toast and a warning sound and saves nothing. For example
				// "12#34" becomes "1234" and passes, while "123" fails.
				String warmingText = getString(R.string.textwarming3);
				Toast.makeText(getApplicationContext(),
						warmingText, Toast.LENGTH_LONG).show();	
				sound_play.Play(R.raw.sound11);	
				return;
			}
			
			// These flags are set before the admin request, so they stay true even if the user
			// declines it.
			sharedPrefs
			.edit()
			.putBoolean(checkValues[0], true).commit();
			sharedPrefs
			.edit()
			.putBoolean(checkValues[1], true).commit();
		
		
	// The code is stored with every "#" removed.
	sharedPrefs
				.edit()
				.putString("mySecurityCode", securityCodeTxt.getText().toString().replace("#", ""))
				.commit();

		// The outcome arrives in onActivityResult under request code 2.
		activateDeviceAdmin();
		break;

		case R.id.termsText:
			Intent intent = new Intent(getApplicationContext(),EULAActivity.class);
			startActivity(intent);
			break;
		}

		
	}

	
	
	/**
	 * Uses the same contact scan and number cleanup as the friends screen, but shows no dialog and
	 * sends no completion message. The synchronized list makes each single call atomic, though not
	 * the contains and add pair.
	 */
	public void readContacts() {

		new Thread() {
			public void run() {
				ContentResolver cr = getApplicationContext().getContentResolver();

				String sort = Contacts.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC";

				Cursor contacts = cr.query(Contacts.CONTENT_URI, null,
						null, null, sort);

				int ID = 0;
				int NAME = 0;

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

						telephone = telephone.replace("(", "");
						telephone = telephone.replace(")", "");
						telephone = telephone.replace("+", "");
						telephone = telephone.replace("-", "");
						telephone = telephone.replace(" ", "");
						if(!telephone.equals("") && !contactsList.contains(name + "#"+telephone+"#")){
							contactsList.add(name + "#"+telephone+"#");	
						}

					}

				} while (contacts.moveToNext());
				contacts.close();
			}
		}.start();
	}
	
	/**
	 * teleNo 0 to 2 picks the phone field to fill. Only the phone part of "name#phone#" is used.
	 */
	private void selectContacts(final int teleNo) {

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
						if(teleNo == 0){
						telephonetxt.setText(contactsList.get(which).split("#")[1]);
						}
						if(teleNo == 1){
							telephonetxt2.setText(contactsList.get(which).split("#")[1]);	
						}
						if(teleNo == 2){
							telephonetxt3.setText(contactsList.get(which).split("#")[1]);	
						}
					}
				}).show();

	}
	
	void activateDeviceAdmin() {
		// Names AdminReceiver as the admin component, which the system consent screen asks the
		// user to enable.
		ComponentName mDeviceAdminSample = new ComponentName(
				getApplicationContext(), AdminReceiver.class);

		Intent intent = new Intent();
		intent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
				mDeviceAdminSample);

		startActivityForResult(intent, 2);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 2 matches activateDeviceAdmin. Success is judged by DevicePolicyManager's
		// admin state rather than by resultCode.
		case 2:
			if (isEnabledDeviceAdmin()) {
				// Starts as " ; ;". When a Google account is found below, it is overwritten with
				// the account name between the semicolons.
				sharedPrefs.edit().putString("functionsAdvancedTeleEmail", " ; ;").commit();
				String teleString=securityCodeTxt.getText().toString().replace("#", "");
				// Appends a fixed suffix to the code, so "1234" is stored as "1234# # #".
				teleString+="# # #";
				sharedPrefs.edit().putString("function21", teleString).commit();
				sharedPrefs.edit().putBoolean("function3", true).commit();
			
				sharedPrefs.edit()
				.putBoolean("function2", true).commit();
				
				// Index 2 is set whether or not an account exists, while indices 0 and 1 are set
				// only when a Google account is found.
				sharedPrefs.edit().putBoolean(Utility.functionsAdvanced[2], true).commit();
	        	AccountManager manager = (AccountManager) getSystemService(ACCOUNT_SERVICE); 
	        	Account[] list = manager.getAccounts();
	        	if(list !=null){
		        	// Only the first account of type "com.google" is used, because the loop breaks
		        	// after it.
		        	for(Account account: list)  
		        	{  
		        	    if(account.type.equalsIgnoreCase("com.google"))  
		        	    {  
		        	        String gmail = account.name;  
		        	        sharedPrefs.edit().putBoolean(Utility.functionsAdvanced[0], true).commit();
		        	        sharedPrefs.edit().putBoolean(Utility.functionsAdvanced[1], true).commit();
		        	        sharedPrefs.edit().putString("functionsAdvancedTeleEmail", " ;"+gmail+";").commit();
		        	        emailEnroll(gmail);
		        	        break;  
		        	    }   
		        	} 
	        	}
	        	// The activity finishes once the admin is active, whether or not an account was
	        	// found.
	        	finish();
			} else {
				// If the admin is not active, a warning plays and the activity stays open so the
				// user can try again.
				String warmingText = getString(R.string.textwarming10);
				Toast.makeText(getApplicationContext(),
						warmingText, Toast.LENGTH_LONG).show();
				sound_play.Play(R.raw.sound11);
			}
		}
	}

	boolean isEnabledDeviceAdmin() {
		DevicePolicyManager adminmanager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);

		ComponentName componentName = new ComponentName(
				getApplicationContext(), AdminReceiver.class);
		// Asks DevicePolicyManager whether the AdminReceiver component is currently an active
		// admin.
		return adminmanager.isAdminActive(componentName);
	}
 
	 
	/**
	 * Posts devid and email as a UTF-8 form to the enroll endpoint on a new thread. The response
	 * is only printed, and any exception is printed and then ignored.
	 */
	private void emailEnroll(final String email){
		
		final String deviceID = Utility.getDeviceID(OnekeyActivity.this);
		System.out.println(deviceID+email);
		new Thread() {
			// Each call builds its own thread and its own client.
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse;
			String jsonResponse = "";

			public void run() {
				HttpPost httpPost;
				try {
					httpPost = new HttpPost("https://api.findphone.example/fmd/enroll/");
					List<NameValuePair> sl = new ArrayList<NameValuePair>();
					sl.add(new BasicNameValuePair("devid", deviceID));
					sl.add(new BasicNameValuePair("email", email));

					httpPost.setHeader("User-Agent",
							System.getProperty("http.agent"));
					// HTTP HEADER
					httpPost.setHeader("Content-Type",
							"application/x-www-form-urlencoded");
					httpPost.setEntity(new UrlEncodedFormEntity(sl, HTTP.UTF_8));

					httpClient.getParams().setParameter("http.useragent",
							System.getProperty("http.agent"));
					// This call blocks, but only this background thread waits on it.
					httpResponse = httpClient.execute(httpPost);
					if (httpResponse != null) {
						jsonResponse = EntityUtils.toString(httpResponse
								.getEntity());
						System.out.println("response=" + jsonResponse);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
