package com.velriza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdvancedFeaturesImplementActivityTest {

	@Test
	public void photoContactsAndEraseFeatures() {
		PreferenceManager.getDefaultSharedPreferences(TestPhone.app()).edit().putString("functionsAdvancedTeleEmail", " ;owner@example.com;").commit();
		TestPhone.contacts().addContact("Ann Lee", "+1 (555) 123-4567");

		AdvancedFeaturesImplementActivity photo = start(0, "");
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) photo.findViewById(R.id.camera_surfaceview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Intent photoMail = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, photoMail.getAction());
		assertArrayEquals(new String[] {"owner@example.com"}, photoMail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		File jpeg = new File(((Uri) photoMail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(jpeg.exists());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "FindMyPhone"), jpeg.getParentFile());
		assertTrue(photo.isFinishing());

		AdvancedFeaturesImplementActivity contacts = start(1, "+15550001");
		Intent contactsMail = shadowOf(contacts).getNextStartedActivity();
		assertArrayEquals(new String[] {"owner@example.com"}, contactsMail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Ann Lee: +1 (555) 123-4567\n", contactsMail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("+15550001", TestPhone.lastSms().getDestinationAddress());
		assertEquals("Contacts sent", TestPhone.lastSms().getText());

		start(2, "");
		DevicePolicyManager policy = (DevicePolicyManager) TestPhone.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		assertEquals(1, shadowOf(policy).getWipeCalledTimes());
	}

	private static AdvancedFeaturesImplementActivity start(int function, String telephone) {
		Intent intent = new Intent().putExtra("function_number", function).putExtra("telephone_number", telephone);
		return Robolectric.buildActivity(AdvancedFeaturesImplementActivity.class, intent).setup().get();
	}
}
