package com.velriza;

import android.app.ActionBar;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 帮助界面
 *
 */
public class ActivityHelp extends Activity implements View.OnClickListener {
	// buttons
	private Button sendBtn;
	private Button deactivateBtn;
	private Button uninstallBtn;
	private PlayMedia sound_play;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sound_play = new PlayMedia(this);
		setContentView(R.layout.activity_help);
		
		// Initialize text view
		TextView helpTxt1 = (TextView) findViewById(R.id.helpTxt1);
		
		// Initializing button
		sendBtn = (Button) findViewById(R.id.sendBtn);
		deactivateBtn = (Button) findViewById(R.id.deactivateBtn);
		uninstallBtn  = (Button) findViewById(R.id.uninstallBtn);
		
		// add click listener
		sendBtn.setOnClickListener(this);
		deactivateBtn.setOnClickListener(this);
		uninstallBtn.setOnClickListener(this);
		// Gray marks uninstall as unavailable. It turns white only when the device admin is
		// inactive, because Android will not uninstall an app whose device admin is still active.
		uninstallBtn.setTextColor(Color.GRAY);

		if(!this.isEnabledDeviceAdmin())
			uninstallBtn.setTextColor(Color.WHITE) ;
		
		// add text description with HTML
		helpTxt1.setText(Html.fromHtml( getResources().getString(R.string.action_help_detail1)));
		
		// Set font type
		initWinFonts();
		
		// Show the Up button in the action bar & add event.
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * 加载字体
	 */
	void initWinFonts() {		
		TextView helpTxt1 = (TextView) findViewById(R.id.helpTxt1);
		TextView action_help_title1 = (TextView) findViewById(R.id.action_help_title1);
		TextView action_help_title2 = (TextView) findViewById(R.id.action_help_title2);
		Utility.overrideFonts(getApplicationContext(),action_help_title1,2);
		Utility.overrideFonts(getApplicationContext(),action_help_title2,2);
		Utility.overrideFonts(getApplicationContext(),helpTxt1,1);
	}
	
	/**
	 * Handles the feedback, deactivate and uninstall buttons
	 * @param v the clicked view
	 */
	@Override
	public void onClick(View v) {
		// The click sound plays for every button before the click is dispatched.
		sound_play.Play(R.raw.sound02);
		if (v.equals(sendBtn)) {
			EditText feedbackEdit = (EditText) findViewById(R.id.feedbackEdit);
			Intent feedbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@mail.example"));
			feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
			// The body is the typed feedback, then a blank line, then the ID from
			// Utility.getDeviceIDSDK.
			feedbackIntent.putExtra(Intent.EXTRA_TEXT, feedbackEdit.getText().toString()+"\n\n"+"" + Utility.getDeviceIDSDK(this));
			startActivity(feedbackIntent);
		}

		if (v.equals(deactivateBtn)) {
			disableDeviceAdmin();
			// Uninstall is marked available right after removal, without rechecking
			// isEnabledDeviceAdmin.
			uninstallBtn.setTextColor(Color.WHITE) ;
		}
		
		if (v.equals(uninstallBtn)) {
			// The uninstall screen opens only while the admin is inactive. Otherwise only a
			// warning sound and a toast are shown.
			if(!isEnabledDeviceAdmin()) {
				Uri packageURI = Uri.parse("package:" + getApplicationContext().getPackageName());
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				startActivity(uninstallIntent);
			}else {
				sound_play.Play(R.raw.sound11);
				Toast.makeText(getApplicationContext(), getString(R.string.textwarming29), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			sound_play.Play(R.raw.sound02);
			finish();
			break;
		}
		// Returns true for every item, so no menu selection reaches the default handling.
		return true;
	}

	/**
	 * Disable the Admin Receiver
	 */
	void disableDeviceAdmin() {
		DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		ComponentName cmpName = new ComponentName(getApplicationContext(), AdminReceiver.class);
		policyManager.removeActiveAdmin(cmpName);
	}

	/**
	 * Check if Admin Receiver is active?
	 * @return boolean
	 */
	boolean isEnabledDeviceAdmin() {
		DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		ComponentName cmpName = new ComponentName(getApplicationContext(), AdminReceiver.class);
		return policyManager.isAdminActive(cmpName);
	}
}
