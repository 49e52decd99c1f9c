package com.velriza;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

/**
 * Receives text messages. On the lost phone, "WORD CODE" with a word of Utility.securityCommands
 * (case ignored) and the stored security code runs that command. On the asking phone, a reply
 * holding a maps link is stored as "locationTelephone" and "locationData", and a reply holding a
 * feature keyword as "messageReturn", which MapMainActivity's waits read. Any other message is
 * left alone.
 */
public class SmsReceiver extends BroadcastReceiver {
	private static final String MAPS_LINK = "https://maps.google.com/maps?q=";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Object[] pdus = (Object[]) bundle.get("pdus");
		String sender = "";
		String body = "";
		// A long message arrives in several parts.
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, bundle.getString("format"));
			sender = message.getOriginatingAddress();
			body += message.getMessageBody();
		}
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String[] words = body.trim().split("\\s+");
		if (words.length == 2 && words[1].equals(sharedPrefs.getString("mySecurityCode", ""))) {
			for (int i = 0; i < Utility.securityCommands.length; i++) {
				if (words[0].equalsIgnoreCase(Utility.securityCommands[i])) {
					runCommand(context, sharedPrefs, i, sender);
					return;
				}
			}
		}
		SharedPreferences.Editor editor = sharedPrefs.edit();
		int[] keywords = {R.string.activemessage31, R.string.activemessage32, R.string.activemessage33};
		for (int keyword : keywords) {
			if (body.toUpperCase().contains(context.getString(keyword).toUpperCase())) {
				editor.putString("messageReturn", body);
			}
		}
		// Stored in one commit with messageReturn, so a wait that sees the location sees the reply
		// too.
		int link = body.indexOf(MAPS_LINK);
		if (link >= 0) {
			editor.putString("locationData", body.substring(link + MAPS_LINK.length()).split("\\s")[0]);
			editor.putString("locationTelephone", sender);
		}
		editor.commit();
	}

	private void runCommand(Context context, SharedPreferences sharedPrefs, int command, String sender) {
		if (command == 0) {
			Intent ringIntent = new Intent(context, ActivityRing.class);
			ringIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(ringIntent);
		}
		if (command == 1) {
			replyLocation(context, sender, "");
		}
		if (command == 2) {
			// Locking needs the device admin; without it only the location is sent.
			DevicePolicyManager policy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			boolean admin = policy.isAdminActive(new ComponentName(context, AdminReceiver.class));
			if (admin) {
				MapMainActivity.LockScreen(context);
			}
			replyLocation(context, sender, admin ? context.getString(R.string.activemessage33) + " " : "");
		}
		// Commands 3 to 5 map to entries 0 to 2 of functionsAdvanced, as on the main screen.
		if (command >= 3 && sharedPrefs.getBoolean(Utility.functionsAdvanced[command - 3], false)) {
			Intent adIntent = new Intent(context, AdvancedFeaturesImplementActivity.class);
			adIntent.putExtra("function_number", command - 3);
			adIntent.putExtra("telephone_number", sender);
			adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(adIntent);
		}
	}

	/**
	 * Texts the sender the prefix and a maps link to the last known location, GPS first. Without
	 * any fix only a non-empty prefix is sent.
	 */
	private void replyLocation(Context context, String sender, String prefix) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		String reply = fix == null ? prefix.trim() : prefix + MAPS_LINK + fix.getLatitude() + "," + fix.getLongitude();
		if (!reply.equals("")) {
			SmsManager.getDefault().sendTextMessage(sender, null, reply, null, null);
		}
	}
}
