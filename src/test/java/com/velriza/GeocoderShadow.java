package com.velriza;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's geocoder for the tests: it answers with the given addresses that stand at the
 * asked position. Robolectric's own shadow keeps its answers per Geocoder, and the app makes a
 * new Geocoder for each look-up.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
	static final List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address address : addresses) {
			if (address.getLatitude() == latitude && address.getLongitude() == longitude && found.size() < maxResults) {
				found.add(address);
			}
		}
		return found;
	}

	@Resetter
	public static void reset() {
		addresses.clear();
	}
}
