package com.velriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapMainActivityTest {

	@Test
	public void startShowsDeviceIdMarkerAndAddress() {
		MapMainActivity main = TestPhone.startMain();

		assertEquals("a1b2c3d4", TestPhone.text(main, R.id.deviceText));
		assertTrue(TestPhone.mapText(main), TestPhone.mapText(main).contains("Marker: My Location at 47.6,-122.3"));
		assertTrue(TestPhone.mapText(main).contains("Camera: 47.6,-122.3"));
		assertEquals("1 Main St, Seattle, WA, USA, 98101", TestPhone.text(main, R.id.locationText));
	}
}
