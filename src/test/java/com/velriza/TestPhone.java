package com.velriza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.google.android.gms.maps.MapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	static String mapText(Activity main) {
		return ((TextView) ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getView()).getText().toString();
	}
}
