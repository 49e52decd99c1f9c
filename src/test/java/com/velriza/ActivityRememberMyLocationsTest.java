package com.velriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ActivityRememberMyLocationsTest {

	@Test
	public void savedPlacesListNewestFirstAndShowOnTheMainScreensMap() throws Exception {
		MapMainActivity main = TestPhone.startMain();
		shadowOf(main).clickMenuItem(R.id.action_remember_location);
		Intent request = shadowOf(main).getNextStartedActivity();
		ActivityRememberMyLocations places = Robolectric.buildActivity(ActivityRememberMyLocations.class, request).setup().get();
		assertEquals("1 Main St, Seattle, 98101", TestPhone.text(places, R.id.locationtxt));

		add(places, "Home");
		Thread.sleep(1100);
		add(places, "Work");
		assertEquals("Work", rowText(places, 0, R.id.locationName));
		assertEquals("Home", rowText(places, 1, R.id.locationName));
		// The time is written year first on a 24-hour clock, so that it sorts as text.
		Date saved = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(rowText(places, 0, R.id.locationTime));
		assertTrue(Math.abs(new Date().getTime() - saved.getTime()) < 5000);

		row(places, 0).findViewById(R.id.locationBtn3).performClick();
		assertEquals(1, list(places).getAdapter().getCount());
		row(places, 0).findViewById(R.id.locationBtn1).performClick();
		assertTrue(places.isFinishing());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(places).getResultIntent());
		assertTrue(TestPhone.mapText(main), TestPhone.mapText(main).contains("Marker: Home at 47.6,-122.3"));
	}

	@Test
	public void emptyNameIsRefusedAndNavigateNeedsAnAppForTheLink() {
		Intent request = new Intent().putExtra("LocationPosition", "47.6,-122.3").putExtra("currentAddress", "");
		ActivityRememberMyLocations places = Robolectric.buildActivity(ActivityRememberMyLocations.class, request).setup().get();
		places.findViewById(R.id.addBtn).performClick();
		assertEquals(places.getString(R.string.function63), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(places).getAdapter().getCount());

		add(places, "Home");
		row(places, 0).findViewById(R.id.locationBtn2).performClick();
		assertNull(shadowOf(places).getNextStartedActivity());

		Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=47.6,-122.3"));
		ResolveInfo mapsApp = new ResolveInfo();
		mapsApp.activityInfo = new ActivityInfo();
		mapsApp.activityInfo.packageName = "com.example.maps";
		mapsApp.activityInfo.name = "Maps";
		shadowOf(places.getPackageManager()).addResolveInfoForIntent(maps, mapsApp);
		row(places, 0).findViewById(R.id.locationBtn2).performClick();
		assertEquals(maps.getData(), shadowOf(places).getNextStartedActivity().getData());
	}

	@Test
	public void aPlaceSavedWithoutPositionCanBeChosenAndTheMainScreenLeavesTheMap() {
		MapMainActivity main = TestPhone.startMain();
		Intent request = new Intent(main, ActivityRememberMyLocations.class).putExtra("currentAddress", "");
		ActivityRememberMyLocations places = Robolectric.buildActivity(ActivityRememberMyLocations.class, request).setup().get();
		add(places, "Home");
		row(places, 0).findViewById(R.id.locationBtn1).performClick();
		Intent result = shadowOf(places).getResultIntent();
		assertEquals("", result.getStringExtra("LocationPosition"));
		String map = TestPhone.mapText(main);
		main.startActivityForResult(request, 101);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(map, TestPhone.mapText(main));
	}

	private static void add(ActivityRememberMyLocations places, String name) {
		((EditText) places.findViewById(R.id.locationtxt)).setText(name);
		places.findViewById(R.id.addBtn).performClick();
	}

	private static ListView list(Activity places) {
		return (ListView) places.findViewById(R.id.locationListView);
	}

	private static View row(Activity places, int index) {
		return list(places).getAdapter().getView(index, null, list(places));
	}

	private static String rowText(Activity places, int index, int id) {
		return ((TextView) row(places, index).findViewById(id)).getText().toString();
	}
}
