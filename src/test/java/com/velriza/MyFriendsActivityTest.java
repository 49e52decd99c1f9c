package com.velriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyFriendsActivityTest {

	@Test
	public void friendsAreSavedOnBackRestoredAndListedOnTheMainScreen() throws Exception {
		ContactsProvider contacts = TestPhone.contacts();
		contacts.addContact("Ann Lee", "+1 (555) 123-4567");
		contacts.addContact("Lee; Bo: Jr", "5550002");
		MyFriendsActivity friends = Robolectric.setupActivity(MyFriendsActivity.class);
		TestPhone.pickContact(friends.findViewById(R.id.addBtn1), 0);
		((EditText) friends.findViewById(R.id.telephonetxt2)).setText("5559876");
		TestPhone.pickContact(friends.findViewById(R.id.addBtn3), 1);
		friends.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		MyFriendsActivity reopened = Robolectric.setupActivity(MyFriendsActivity.class);
		assertEquals("Ann Lee", TestPhone.text(reopened, R.id.contactnameText1));
		assertEquals("15551234567", TestPhone.text(reopened, R.id.telephonetxt1));
		assertEquals("5559876", TestPhone.text(reopened, R.id.telephonetxt2));
		// The separators of the saved list are kept out of a name.
		assertEquals("Lee  Bo  Jr", TestPhone.text(reopened, R.id.contactnameText3));
		assertEquals("5550002", TestPhone.text(reopened, R.id.telephonetxt3));

		MapMainActivity main = TestPhone.startMain();
		TestPhone.pickDevice(main, 1);
		assertEquals("Ann Lee", TestPhone.text(main, R.id.deviceText));
		assertEquals(View.VISIBLE, deviceList().getContentView().findViewById(R.id.friendBtn3).getVisibility());
	}

	@Test
	public void deviceListIsRebuiltAfterAddingFriends() {
		MapMainActivity main = TestPhone.startMain();
		main.findViewById(R.id.addDeviceBtn).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(MyFriendsActivity.class.getName(), request.getComponent().getClassName());
		// A name over 15 characters is cut at its first space.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("myFiends", "Maria Fernanda Gonzalez:5550001;").commit();
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);

		main.findViewById(R.id.deviceText).performClick();
		assertEquals("Maria", ((Button) deviceList().getContentView().findViewById(R.id.friendBtn2)).getText().toString());

		// The menu's My friends rebuilds it too.
		shadowOf(main).clickMenuItem(R.id.action_myfriends);
		request = shadowOf(main).getNextStartedActivity();
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("myFiends", "Bob:5550002;").commit();
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		main.findViewById(R.id.deviceText).performClick();
		assertEquals("Bob", ((Button) deviceList().getContentView().findViewById(R.id.friendBtn2)).getText().toString());
	}

	@Test
	public void leavingWhileContactsLoadClosesTheDialogAndItsTimer() {
		TestPhone.contacts();
		ActivityController<MyFriendsActivity> friends = Robolectric.buildActivity(MyFriendsActivity.class).setup();
		friends.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void emptyingAPhoneEmptiesItsName() {
		PreferenceManager.getDefaultSharedPreferences(TestPhone.app()).edit().putString("myFiends", "Bob:5550001;").commit();
		TestPhone.contacts();
		MyFriendsActivity friends = Robolectric.setupActivity(MyFriendsActivity.class);
		((EditText) friends.findViewById(R.id.telephonetxt1)).setText("");
		assertEquals("", TestPhone.text(friends, R.id.contactnameText1));
		shadowOf(friends).clickMenuItem(android.R.id.home);
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(friends).getString("myFiends", null));
	}

	private static PopupWindow deviceList() {
		return shadowOf(TestPhone.app()).getLatestPopupWindow();
	}
}
