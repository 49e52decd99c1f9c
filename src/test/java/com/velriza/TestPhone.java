package com.velriza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.google.android.gms.maps.MapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

/**
 * What the tests give the phone that Robolectric plays, and what they read off its screens.
 */
final class TestPhone {
	static final String CODE = "1234";

	private TestPhone() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void setDeviceId(String id) {
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	static void setFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	static void addAddress(double latitude, double longitude, String line, String city, String area, String country, String postalCode) {
		Address address = new Address(Locale.US);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		address.setAddressLine(0, line);
		address.setLocality(city);
		address.setAdminArea(area);
		address.setCountryName(country);
		address.setPostalCode(postalCode);
		GeocoderShadow.addresses.add(address);
	}

	static ContactsProvider contacts() {
		return Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	static void setAdminActive(boolean active) {
		DevicePolicyManager manager = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app(), AdminReceiver.class);
		if (active) {
			shadowOf(manager).setActiveAdmin(admin);
		} else {
			manager.removeActiveAdmin(admin);
		}
	}

	/** The state that setup leaves: activated with CODE, device admin on. */
	static void activate() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("quickactivate", true).putBoolean("function11", true)
				.putString("mySecurityCode", CODE).commit();
		setAdminActive(true);
	}

	/** A phone with a fix and its address, activated, its main screen started as a launcher does. */
	static MapMainActivity startMain() {
		setDeviceId("a1b2c3d4");
		setFix(47.6, -122.3);
		addAddress(47.6, -122.3, "1 Main St", "Seattle", "WA", "USA", "98101");
		activate();
		return startLauncher();
	}

	/** Starts the activity that the manifest names as launcher, as a launcher does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T startLauncher() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		try {
			Class<T> launcher = (Class<T>) Class.forName(launch.getComponent().getClassName());
			T activity = Robolectric.buildActivity(launcher, launch).setup().get();
			idle(1);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static String mapText(Activity main) {
		return ((TextView) ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getView()).getText().toString();
	}

	/** Taps a device in the main screen's device list: 0 this phone, 1 to 5 the friends. */
	static void pickDevice(MapMainActivity main, int slot) {
		main.findViewById(R.id.deviceText).performClick();
		int[] buttons = {R.id.friendBtn1, R.id.friendBtn2, R.id.friendBtn3, R.id.friendBtn4, R.id.friendBtn5, R.id.friendBtn6};
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(buttons[slot]).performClick();
	}

	/** Taps a command button, types the code in the command dialog and confirms. */
	static void command(View button, String code) {
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.securityCodeText)).setText(code);
		dialog.findViewById(R.id.yesBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers a text message as the phone does: an SMS_RECEIVED broadcast of a GSM deliver PDU. */
	static void deliverSms(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		String digits = from.replace("+", "");
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		for (int i = 0; i < digits.length(); i += 2) {
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | (digits.charAt(i) - '0'));
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // UCS-2 text
		pdu.write(new byte[] {0x62, 0x21, 0x61, 0x21, 0x03, 0x04, 0x00}, 0, 7); // time stamp
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
		sms.putExtra("format", "3gpp");
		app().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** Runs the main looper until the map shows the text, or fails after ten seconds. */
	static void waitForMap(Activity main, String text) throws InterruptedException {
		for (int i = 0; i < 100 && !mapText(main).contains(text); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!mapText(main).contains(text)) {
			throw new AssertionError("map never showed " + text + ": " + mapText(main));
		}
	}

	/** Taps a contact-picking button until the contacts have loaded, then picks the item. */
	static void pickContact(View addButton, int item) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			addButton.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (shadowOf(dialog).getItems().length > item) {
				shadowOf(dialog).clickOnItem(item);
				return;
			}
			dialog.dismiss();
			Thread.sleep(100);
		}
		throw new AssertionError("the contacts never loaded");
	}
}
