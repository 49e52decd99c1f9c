package com.velriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnekeyActivityTest {

	@Test
	public void setupActivatesWithCodeAdminAndAccount() throws Exception {
		TestPhone.contacts().addContact("Ann Lee", "+1 (555) 123-4567");
		Activity main = TestPhone.startLauncher();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(OnekeyActivity.class.getName(), opened.getComponent().getClassName());
		OnekeyActivity setup = Robolectric.buildActivity(OnekeyActivity.class, opened).setup().get();

		TestPhone.pickContact(setup.findViewById(R.id.addBtn2), 0);
		assertEquals("15551234567", TestPhone.text(setup, R.id.telephonetxt2));

		Intent askAdmin = activate(setup, "1234");
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, askAdmin.getAction());
		shadowOf(AccountManager.get(setup)).addAccount(new Account("owner@gmail.com", "com.google"));
		TestPhone.setAdminActive(true);
		shadowOf(setup).receiveResult(askAdmin, Activity.RESULT_OK, null);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(setup);
		assertEquals("1234", prefs.getString("mySecurityCode", ""));
		assertTrue(prefs.getBoolean("function11", false) && prefs.getBoolean("function12", false));
		assertTrue(prefs.getBoolean("function2", false) && prefs.getBoolean("function3", false));
		assertEquals("1234# # #", prefs.getString("function21", ""));
		assertEquals(" ;owner@gmail.com;", prefs.getString("functionsAdvancedTeleEmail", ""));
		assertTrue(prefs.getBoolean(Utility.functionsAdvanced[0], false) && prefs.getBoolean(Utility.functionsAdvanced[2], false));
		assertTrue(setup.isFinishing());
	}

	@Test
	public void wrongCodeLengthAndDeclinedAdminKeepSetupOpen() {
		TestPhone.contacts();
		OnekeyActivity setup = Robolectric.setupActivity(OnekeyActivity.class);
		activate(setup, "123");
		assertEquals(setup.getString(R.string.textwarming3), ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(setup).contains("mySecurityCode"));

		Intent askAdmin = activate(setup, "1234");
		shadowOf(setup).receiveResult(askAdmin, Activity.RESULT_CANCELED, null);
		assertEquals(setup.getString(R.string.textwarming10), ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(setup).contains("function21"));
		assertFalse(setup.isFinishing());
	}

	private static Intent activate(OnekeyActivity setup, String code) {
		((EditText) setup.findViewById(R.id.passwordtxt)).setText(code);
		setup.findViewById(R.id.activateBtn).performClick();
		return shadowOf(setup).getNextStartedActivity();
	}
}
