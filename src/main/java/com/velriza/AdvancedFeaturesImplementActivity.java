package com.velriza;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs one advanced feature and finishes. function_number 0 takes a photo through the camera
 * surface and mails it, 1 mails the contacts, 2 erases the phone. The mails go to the saved email,
 * field 1 of "functionsAdvancedTeleEmail". When telephone_number is set, the photo and contacts
 * features also text that number a reply holding the feature's keyword.
 */
public class AdvancedFeaturesImplementActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
	private String telephoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advancedfeatures_implement);
		Bundle parabundle = getIntent().getExtras();
		telephoneNumber = parabundle.getString("telephone_number", "");
		switch (parabundle.getInt("function_number")) {
		case 0:
			// The photo is taken in surfaceCreated, once the preview surface exists.
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_surfaceview);
			surfaceView.getHolder().addCallback(this);
			break;
		case 1:
			mailContacts();
			finish();
			break;
		case 2:
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
			devicePolicyManager.wipeData(0);
			finish();
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Camera camera = Camera.open();
		if (camera == null) {
			finish();
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.takePicture(null, null, this);
		} catch (IOException e) {
			e.printStackTrace();
			camera.release();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		camera.release();
		File folder = new File(Environment.getExternalStorageDirectory() + "/FindMyPhone");
		folder.mkdir();
		File photo = new File(folder, "Photo" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(photo);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent mailIntent = mailIntent("Find My Phone photo");
		mailIntent.setType("image/jpeg");
		mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
		startActivity(mailIntent);
		reply(R.string.activemessage31);
		finish();
	}

	/**
	 * Mails every contact that has a phone number as "name: number" lines.
	 */
	private void mailContacts() {
		ContentResolver cr = getContentResolver();
		StringBuilder text = new StringBuilder();
		Cursor contacts = cr.query(Contacts.CONTENT_URI, null, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		while (contacts.moveToNext()) {
			if (contacts.getInt(contacts.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) > 0) {
				String id = contacts.getString(contacts.getColumnIndex(Contacts._ID));
				Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[] {id}, null);
				while (phones.moveToNext()) {
					text.append(contacts.getString(contacts.getColumnIndex(Contacts.DISPLAY_NAME))).append(": ")
							.append(phones.getString(phones.getColumnIndex(Phone.NUMBER))).append("\n");
				}
				phones.close();
			}
		}
		contacts.close();
		Intent mailIntent = mailIntent("Find My Phone contacts");
		mailIntent.setType("text/plain");
		mailIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
		startActivity(mailIntent);
		reply(R.string.activemessage32);
	}

	private Intent mailIntent(String subject) {
		String email = PreferenceManager.getDefaultSharedPreferences(this).getString("functionsAdvancedTeleEmail", " ; ;").split(";")[1].trim();
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		return mailIntent;
	}

	private void reply(int keyword) {
		if (!telephoneNumber.equals("")) {
			SmsManager.getDefault().sendTextMessage(telephoneNumber, null, getString(keyword), null, null);
		}
	}
}
