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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
	private static final String FRIEND = "+15551234567";

	@Test
	public void locateByTextRepliesWithTheMapsLinkOnlyForTheRightCode() {
		TestPhone.activate();
		TestPhone.setFix(47.6, -122.3);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();

		TestPhone.deliverSms(FRIEND, "LOCATE 9999");
		assertNull(TestPhone.lastSms());
		assertNull(shadowOf(TestPhone.app()).getNextStartedActivity());

		TestPhone.deliverSms(FRIEND, "locate " + TestPhone.CODE);
		assertEquals(FRIEND, TestPhone.lastSms().getDestinationAddress());
		assertTrue(TestPhone.lastSms().getText().contains("https://maps.google.com/maps?q=47.6,-122.3"));
	}

	@Test
	public void friendsLocateEndsWithTheirMarkerAndAddress() throws Exception {
		MapMainActivity main = startWithFriend();
		TestPhone.command(main.findViewById(R.id.locateBtn), "4321");
		assertEquals("15551234567", TestPhone.lastSms().getDestinationAddress());
		assertEquals("LOCATE 4321", TestPhone.lastSms().getText());

		TestPhone.deliverSms(FRIEND, "https://maps.google.com/maps?q=40.7,-74.0");
		TestPhone.waitForMap(main, "Marker: Bob at 40.7,-74.0");
		assertTrue(TestPhone.mapText(main).contains("Camera: 40.7,-74.0"));
		assertEquals("2 Broadway, New York, NY, USA, 10004", TestPhone.text(main, R.id.locationText));
	}

	@Test
	public void lockByTextLocksAndTheAskingScreenShowsTheReplyWithTheAddress() throws Exception {
		TestPhone.setFix(47.6, -122.3);
		TestPhone.activate();
		// Without the device admin the phone can't lock, and the reply doesn't say it did.
		TestPhone.setAdminActive(false);
		TestPhone.deliverSms(FRIEND, "LOCK " + TestPhone.CODE);
		assertEquals("https://maps.google.com/maps?q=47.6,-122.3", TestPhone.lastSms().getText());
		TestPhone.setAdminActive(true);
		TestPhone.deliverSms(FRIEND, "LOCK " + TestPhone.CODE);
		DevicePolicyManager policy = (DevicePolicyManager) TestPhone.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		assertEquals(TestPhone.CODE, shadowOf(policy).getLastSetPassword());
		assertTrue(((KeyguardManager) TestPhone.app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		String reply = TestPhone.lastSms().getText();
		assertEquals("Phone locked https://maps.google.com/maps?q=47.6,-122.3", reply);

		// The same reply reaches the asking phone.
		MapMainActivity main = startWithFriend();
		TestPhone.command(main.findViewById(R.id.lockBtn), "4321");
		TestPhone.deliverSms(FRIEND, reply.replace("47.6,-122.3", "40.7,-74.0"));
		TestPhone.waitForMap(main, "Marker: Bob at 40.7,-74.0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lock", TestPhone.text(dialog, R.id.titleText));
		assertTrue(TestPhone.text(dialog, R.id.returnText).endsWith("Location: 2 Broadway, New York, NY, USA, 10004"));
	}

	@Test
	public void aWaitThatEndsWithoutItsFriendsReplyLeavesAnotherFriendsReplyAlone() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(TestPhone.app()).edit().putString("myFiends", "Bob:15551234567;Amy:15559990000;").commit();
		TestPhone.addAddress(40.7, -74.0, "2 Broadway", "New York", "NY", "USA", "10004");
		MapMainActivity main = TestPhone.startMain();
		TestPhone.deliverSms("+15559990000", "https://maps.google.com/maps?q=40.7,-74.0");
		// Bob's wait times out while Amy's reply is stored, then Amy's wait ends on it.
		endLocationWait(main, 1);
		assertEquals("Can not get Bob's location!", ShadowToast.getTextOfLatestToast());
		assertFalse(TestPhone.mapText(main).contains("Bob"));
		endLocationWait(main, 2);
		assertTrue(TestPhone.mapText(main).contains("Marker: Amy at 40.7,-74.0"));
	}

	/** Sends the main screen what its location wait for a slot sends when it ends. */
	private static void endLocationWait(MapMainActivity main, int slot) throws Exception {
		Field handler = MapMainActivity.class.getDeclaredField("handler");
		handler.setAccessible(true);
		Bundle data = new Bundle();
		data.putInt("message_id", 0);
		data.putInt("friend_id", slot);
		Message end = new Message();
		end.setData(data);
		((Handler) handler.get(main)).handleMessage(end);
	}

	@Test
	public void photoAndContactsRepliesTitleTheReplyDialog() throws Exception {
		MapMainActivity main = startWithFriend();
		String[] replies = {"Photo sent", "Contacts sent"};
		String[] titles = {"Photo", "Contacts"};
		int[] buttons = {R.id.advancedBtn1, R.id.advancedBtn2};
		for (int i = 0; i < 2; i++) {
			main.findViewById(R.id.moreBtn).performClick();
			TestPhone.command(shadowOf(TestPhone.app()).getLatestPopupWindow().getContentView().findViewById(buttons[i]), "4321");
			AlertDialog commandDialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(Utility.securityCommands[3 + i] + " 4321", TestPhone.lastSms().getText());
			TestPhone.deliverSms(FRIEND, replies[i]);
			for (int wait = 0; wait < 50 && ShadowAlertDialog.getLatestAlertDialog() == commandDialog; wait++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(titles[i], TestPhone.text(dialog, R.id.titleText));
			assertEquals(replies[i], TestPhone.text(dialog, R.id.returnText));
			dialog.dismiss();
		}
	}

	@Test
	public void featureCommandsRunOnlyWhenTheirSwitchIsOn() {
		TestPhone.activate();
		TestPhone.deliverSms(FRIEND, "PHOTO " + TestPhone.CODE);
		assertNull(shadowOf(TestPhone.app()).getNextStartedActivity());

		PreferenceManager.getDefaultSharedPreferences(TestPhone.app()).edit().putBoolean(Utility.functionsAdvanced[0], true).commit();
		TestPhone.deliverSms(FRIEND, "PHOTO " + TestPhone.CODE);
		Intent started = shadowOf(TestPhone.app()).getNextStartedActivity();
		assertEquals(AdvancedFeaturesImplementActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("function_number", -1));
		assertEquals(FRIEND, started.getStringExtra("telephone_number"));
	}

	private static MapMainActivity startWithFriend() {
		PreferenceManager.getDefaultSharedPreferences(TestPhone.app()).edit().putString("myFiends", "Bob:15551234567;").commit();
		TestPhone.addAddress(40.7, -74.0, "2 Broadway", "New York", "NY", "USA", "10004");
		MapMainActivity main = TestPhone.startMain();
		TestPhone.pickDevice(main, 1);
		return main;
	}
}
