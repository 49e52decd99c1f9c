/*
 * Screen that edits four feature switches, a four-digit code and a telephone/email pair, all kept
 * in the default shared preferences. onCreate loads the stored values into the views and starts a
 * background thread that fills contactsList with one name-and-number entry per contact. The add
 * button later offers these entries in a picker that fills the telephone field. Checkbox clicks
 * write their switch at once, while the save menu item checks and stores the code and the pair and
 * then posts the email with the device ID on another thread. The backup button opens a mailto view
 * whose body holds the activation message with the code filled in.
 */
package com.velriza;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import org.apache.http.util.EntityUtils;

public class AdvancedFeaturesActivity extends Activity implements View.OnClickListener {
	/**
	 * Entries have the form "name#digits#". The readContacts thread appends them while the UI
	 * thread reads them, hence the synchronized wrapper. Entries are only ever appended, never
	 * removed or reordered.
	 */
	private List<String> contactsList;
	private SharedPreferences sharedPrefs;
	/**
	 * Box i pairs with the preference key Utility.functionsAdvanced[i]; onCreate and onClick both
	 * rely on this index order.
	 */
	private CheckBox[] menuChecks;
	private Button backupBtn;
	private EditText telephonetxt,emailtxt;
	private ImageButton addBtn;
	private EditText passwordtxt;
	private TextView activemessagetxt;
	private PlayMedia sound_play;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advancedfeatures);
		sound_play=new PlayMedia(this);
		contactsList = Collections.synchronizedList(new ArrayList<String>());
		sharedPrefs= PreferenceManager.getDefaultSharedPreferences(this);
		menuChecks = new CheckBox[4];
		menuChecks[0]=(CheckBox) findViewById(R.id.checkbox1);
		menuChecks[1]=(CheckBox) findViewById(R.id.checkbox2);
		menuChecks[2]=(CheckBox) findViewById(R.id.checkbox3);
		menuChecks[3]=(CheckBox) findViewById(R.id.checkbox4);
		backupBtn=(Button)findViewById(R.id.backupBtn);
		telephonetxt=(EditText)findViewById(R.id.telephonetxt);
		emailtxt = (EditText)findViewById(R.id.emailtxt);
		addBtn=(ImageButton)findViewById(R.id.addBtn);
		passwordtxt=(EditText)findViewById(R.id.passwordtxt);
		// Shows a phone keypad, which also offers '#', the character that saving strips before
		// counting digits.
		passwordtxt.setInputType(InputType.TYPE_CLASS_PHONE);
		passwordtxt.setText(sharedPrefs.getString("mySecurityCode", ""));
		if(!sharedPrefs.getString("functionsAdvancedTeleEmail","").equals("")){
		    telephonetxt.setText(sharedPrefs.getString("functionsAdvancedTeleEmail","").split(";")[0]);
		    emailtxt.setText(sharedPrefs.getString("functionsAdvancedTeleEmail","").split(";")[1].trim());
        }
		activemessagetxt = (TextView)findViewById(R.id.activemessagetxt);
		activemessagetxt.setText(Html.fromHtml(getResources().getString(R.string.activemessage18)));
		// A switch with no stored value shows unchecked.
		for(int i=0;i<menuChecks.length;i++){
			menuChecks[i].setChecked(sharedPrefs.getBoolean(Utility.functionsAdvanced[i],false));
			menuChecks[i].setOnClickListener(this);
		}
		addBtn.setOnClickListener(this);
	    backupBtn.setOnClickListener(this); 
		final ActionBar actionBar=getActionBar();
    	actionBar.setHomeButtonEnabled(true);
    	actionBar.setDisplayHomeAsUpEnabled(true);
		initWinFonts();
		// Returns at once; contactsList fills in the background, so the picker may show only part
		// of the contacts if the add button is pressed early.
		readContacts();
	}

	@Override
	public void onClick(View v) {
		sound_play.Play(R.raw.sound02);
		for(int i=0;i<menuChecks.length;i++){
			if(v.equals(menuChecks[i])){
				// Checkboxes 0 and 1 are saved only when the email field is not empty. Otherwise a
				// warning is shown, and the box is unchecked and its switch turned off. This tests
				// the field's current text, not the saved email.
				if(i==0 || i==1){
					// An email typed but not yet saved is enough to pass this check.
					if(!emailtxt.getText().toString().equals("")){
						sharedPrefs.edit().putBoolean(Utility.functionsAdvanced[i],menuChecks[i].isChecked()).commit();
					}else{
						String warmingText=getString(R.string.function27);
						Toast.makeText(getApplicationContext(),warmingText, Toast.LENGTH_LONG).show();
						sound_play.Play(R.raw.sound11);
						menuChecks[i].setChecked(false);
						sharedPrefs.edit().remove(Utility.functionsAdvanced[i]).commit();
					}
				}else if(i==2){
					// Switches 2 and 3 have no precondition and store the box state as clicked.
					sharedPrefs.edit().putBoolean(Utility.functionsAdvanced[i],menuChecks[i].isChecked()).commit();						
				}else if(i==3){
					sharedPrefs.edit().putBoolean(Utility.functionsAdvanced[i],menuChecks[i].isChecked()).commit();						
				}
			}
		}
		//contacts
	    if(v.equals(addBtn)){
	    	selectContacts();
	    }
		if(v.equals(backupBtn)){
			// The recipient is the email field's current text, saved or not.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("mailto:"+emailtxt.getText().toString()));
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Find My Phone Text Messages Words Backup");
			// "XXXX" in the displayed message is replaced by the raw code field text, including
			// any '#', unlike save, which strips it.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, activemessagetxt.getText().toString().replace("XXXX", passwordtxt.getText().toString())+"\n\n Please keep this mail!\n Powered By http://findphone.example/app");
			startActivity(emailIntent);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		sound_play.Play(R.raw.sound02);
	    switch(item.getItemId()){
	    	case android.R.id.home:
	    		finish();
	    	break;
	        case R.id.action_save:
			    // '#' is removed before counting, so "12#34" becomes "1234" and passes, while
			    // "123" or "12345" fall to the warning branch.
			    if(passwordtxt.getText().toString().replace("#","").length()==4){
					// The code is stored even when the email check below fails.
					sharedPrefs.edit().putString("mySecurityCode", passwordtxt.getText().toString().replace("#","")).commit();
					if(!emailtxt.getText().toString().equals("")){
						sharedPrefs.edit().putString("functionsAdvancedTeleEmail",telephonetxt.getText()+";"+emailtxt.getText()+";").commit();
						String textwarming=getString(R.string.function35);
						Toast.makeText(getApplicationContext(),textwarming, Toast.LENGTH_SHORT).show();
						//email
						emailEnroll(emailtxt.getText().toString());
				    }else{
				    	sound_play.Play(R.raw.sound11);
						String textwarming=getString(R.string.textwarming14);
						Toast.makeText(getApplicationContext(),textwarming, Toast.LENGTH_SHORT).show();
				    }
				}
				else{
			    	String textwarming=getString(R.string.textwarming3);
			    	sound_play.Play(R.raw.sound11);
				    Toast.makeText(getApplicationContext(),textwarming, Toast.LENGTH_SHORT).show();
				}
	    }
		// Returns true for every item, including ones not handled by the switch.
		return true;
	}

	/**
	 * Reads every contact in display-name order on a new thread and records the first phone number
	 * of each contact that has one.
	 */
	public void readContacts(){
		Thread th=new Thread(){
			@Override
			public void run() {
				String id ="";
				String id_field = ContactsContract.Contacts._ID;
				String name_field = ContactsContract.Contacts.DISPLAY_NAME;
				int index_id=0 ;
				int index_name=0;
				String tempname="";
				String order =name_field+" COLLATE LOCALIZED ASC";
				ContentResolver cr=getApplicationContext().getContentResolver();
				Cursor cursor=cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, order);
				// Column indexes are only looked up when the query has rows; with none,
				// moveToFirst fails and the loop is skipped.
				if(cursor.getCount()>0){
					index_id=cursor.getColumnIndex(id_field);
					index_name=cursor.getColumnIndex(name_field);
				}
				if(cursor.moveToFirst()){
					while(true){
						String phoneNumber = ""; 
						id=cursor.getString(index_id);
						// '#' in names becomes a space so the separator stays unambiguous;
						// String.valueOf turns a null name into "null".
						tempname=String.valueOf(cursor.getString(index_name)).replace("#", " ");
						if(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))>0){
							// Only the first row of this per-contact query is used, so extra
							// numbers of a contact are ignored.
							Cursor phone=getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"=?", new String[]{id}, null);
							if(phone.getCount()>0){
								int index=phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);				
								phone.moveToFirst();
								phoneNumber=phone.getString(index);
							}
							phone.close();
							// Strips formatting characters, e.g. "+1 (555) 123-4567" becomes
							// "15551234567"; numbers that end up empty are skipped.
							phoneNumber=phoneNumber.replace("(","").replace(")", "").replace("+","").replace("-", "").replace(" ", "");
							if(!phoneNumber.equals("")){
								// An identical name-and-number entry is added only once.
								if(!contactsList.contains(tempname+"#"+phoneNumber+"#")){
									contactsList.add(tempname+"#"+phoneNumber+"#");
								}
							}
						}
						if(!cursor.moveToNext()){
							break;
						}
					}
				}
				cursor.close();
			}
		};
		th.start();
	}
	private void selectContacts(){
		// Snapshot for display with '#' shown as spaces; the list may keep growing afterwards.
		String[] select= new String[contactsList.size()];
		select=contactsList.toArray(select);
		for(int i=0;i<select.length;i++){
			select[i]=select[i].replace("#"," ");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.selectContact).setItems(select, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
            	// which indexes the snapshot, but reading the live list still finds the same entry
            	// because entries are only appended after it. split("#")[1] is the digits part.
            	telephonetxt.setText(contactsList.get(which).split("#")[1]);
           }
        });
        builder.show(); 
	}
	private void initWinFonts(){
		TextView advance_menu1=(TextView)findViewById(R.id.advance_menu1);
		TextView advance_menu2=(TextView)findViewById(R.id.advance_menu2);
		TextView advance_menu3=(TextView)findViewById(R.id.advance_menu3);
		// Each heading gets the same overrideFonts call with argument 2.
		Utility.overrideFonts(getApplicationContext(),advance_menu1, 2);
		Utility.overrideFonts(getApplicationContext(),advance_menu2, 2);
		Utility.overrideFonts(getApplicationContext(),advance_menu3, 2);
	}
	/**
	 * Fires one enrollment request per successful save; the result does not affect the screen.
	 */
	private void emailEnroll(final String email){	
		  
		final String deviceID = Utility.getDeviceID(this);
		System.out.println(deviceID+email);
		   Thread th = new Thread(){
		    	
		    	HttpClient httpClient = new DefaultHttpClient();
		    	HttpResponse httpResponse;
		    	String jsonResponse = "";
		    	
		    	@Override
		    	public void run() {
		    		try{
		    			// Sends devid and email as a UTF-8 form body.
		    			HttpPost post = new HttpPost("https://api.trustlook.com/fmd/enroll/");
		    			
		    			List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		    			
		    			urlParams.add(new BasicNameValuePair("devid",deviceID));
		    			urlParams.add(new BasicNameValuePair("email",email));
		    			
		    			post.setHeader("User-Agent", System.getProperty("http.agent"));
		    			
		    			post.setHeader("Content-Type","application/x-www-form-urlencoded");
		    			
		    			
		    			post.setEntity(new UrlEncodedFormEntity(urlParams,"UTF-8"));
		    			httpClient.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
		        		// Blocks only this worker thread. The response body is printed, and any
		        		// exception is printed and dropped, so the user never learns whether
		        		// enrollment succeeded.
		        		httpResponse = httpClient.execute(post);
		        		if(httpResponse!=null){
		        			jsonResponse = EntityUtils.toString(httpResponse.getEntity());
		        			System.out.println("response="+jsonResponse);
		        		}
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
		    	}
		    	
		    };
		    th.start();
	}
}
