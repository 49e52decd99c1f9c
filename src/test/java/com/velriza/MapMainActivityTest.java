package com.velriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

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

	@Test
	public void commandsOnThisPhoneRingLockAndTakeAPhoto() {
		MapMainActivity main = TestPhone.startMain();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		TestPhone.command(main.findViewById(R.id.ringBtn), TestPhone.CODE);
		Intent ringIntent = shadowOf(main).getNextStartedActivity();
		ActivityController<ActivityRing> ring = Robolectric.buildActivity(ActivityRing.class, ringIntent).setup();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		ring.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		ring.destroy();
		// Closed any other way, the ring screen restores the volume too.
		Robolectric.buildActivity(ActivityRing.class, ringIntent).setup().destroy();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		TestPhone.command(main.findViewById(R.id.lockBtn), TestPhone.CODE);
		DevicePolicyManager policy = (DevicePolicyManager) main.getSystemService(Context.DEVICE_POLICY_SERVICE);
		assertEquals(TestPhone.CODE, shadowOf(policy).getLastSetPassword());
		assertTrue(((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(Utility.functionsAdvanced[0], true).commit();
		main.findViewById(R.id.moreBtn).performClick();
		TestPhone.command(shadowOf(TestPhone.app()).getLatestPopupWindow().getContentView().findViewById(R.id.advancedBtn1), TestPhone.CODE);
		Intent photo = shadowOf(main).getNextStartedActivity();
		assertEquals(AdvancedFeaturesImplementActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(0, photo.getIntExtra("function_number", -1));
		assertEquals("", photo.getStringExtra("telephone_number"));
	}

	@Test
	public void wrongCodeRunsNothingAndAnOffSwitchOpensSettings() {
		MapMainActivity main = TestPhone.startMain();
		TestPhone.command(main.findViewById(R.id.ringBtn), "9999");
		assertEquals(main.getString(R.string.textwarming28), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.moreBtn).performClick();
		TestPhone.command(shadowOf(TestPhone.app()).getLatestPopupWindow().getContentView().findViewById(R.id.advancedBtn3), TestPhone.CODE);
		assertEquals(AdvancedFeaturesActivity.class.getName(), shadowOf(TestPhone.app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(main.getString(R.string.activemessage26), ShadowToast.getTextOfLatestToast());

		TestPhone.setAdminActive(false);
		TestPhone.command(main.findViewById(R.id.lockBtn), TestPhone.CODE);
		assertEquals(main.getString(R.string.textwarming10), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareMyLocationSavesTheMapAndSharesItWithTheLink() throws Exception {
		TestPhone.activate();
		MapMainActivity main = TestPhone.startLauncher();
		shadowOf(main).clickMenuItem(R.id.action_share_location);
		assertEquals(main.getString(R.string.textwarming12), ShadowToast.getTextOfLatestToast());

		TestPhone.setFix(47.6, -122.3);
		TestPhone.idle(1);
		shadowOf(main).clickMenuItem(R.id.action_share_location);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://maps.google.com/maps?q=47.6,-122.3"));
		File png = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "FindMyPhone"), png.getParentFile());
		assertTrue(png.getName().matches("MyLocation\\d+\\.png"));
		byte[] header = new byte[4];
		FileInputStream in = new FileInputStream(png);
		in.read(header);
		in.close();
		assertEquals("PNG", new String(header, 1, 3));
	}

	@Test
	public void menuItemsStartTheirScreensAndIntents() {
		MapMainActivity main = TestPhone.startMain();
		int[] screens = {R.id.action_myfriends, R.id.action_settings, R.id.action_help};
		Class<?>[] classes = {MyFriendsActivity.class, AdvancedFeaturesActivity.class, ActivityHelp.class};
		for (int i = 0; i < screens.length; i++) {
			shadowOf(main).clickMenuItem(screens[i]);
			assertEquals(classes[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		shadowOf(main).clickMenuItem(R.id.action_like);
		assertEquals(Uri.parse("market://details?id=com.velriza"), shadowOf(main).getNextStartedActivity().getData());
		shadowOf(main).clickMenuItem(R.id.action_share);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.velriza"));
	}

	@Test
	public void doubleBackShowsTheRateDialogOnceThenLeaves() {
		MapMainActivity main = TestPhone.startMain();
		// Back with an open device list only closes it.
		main.findViewById(R.id.deviceText).performClick();
		back(main);
		assertFalse(shadowOf(TestPhone.app()).getLatestPopupWindow().isShowing());
		assertNull(ShadowToast.getLatestToast());

		back(main);
		assertEquals(main.getString(R.string.textwarming11), ShadowToast.getTextOfLatestToast());
		back(main);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		rate.findViewById(R.id.yesBtn).performClick();
		assertEquals(Uri.parse("market://details?id=com.velriza"), shadowOf(main).getNextStartedActivity().getData());
		assertTrue(main.isFinishing());

		MapMainActivity later = TestPhone.startLauncher();
		back(later);
		back(later);
		assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rateTitleText));
	}

	private static void back(MapMainActivity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
