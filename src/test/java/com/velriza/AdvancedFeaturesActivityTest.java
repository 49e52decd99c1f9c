package com.velriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvancedFeaturesActivityTest {

	@Test
	public void settingsSaveCodeEmailSwitchesAndMailTheBackup() throws Exception {
		TestPhone.contacts().addContact("Ann Lee", "+1 (555) 123-4567");
		AdvancedFeaturesActivity settings = Robolectric.setupActivity(AdvancedFeaturesActivity.class);
		type(settings, R.id.passwordtxt, "12#34");
		type(settings, R.id.emailtxt, "owner@example.com");
		TestPhone.pickContact(settings.findViewById(R.id.addBtn), 0);
		assertEquals("15551234567", TestPhone.text(settings, R.id.telephonetxt));
		shadowOf(settings).clickMenuItem(R.id.action_save);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		assertEquals("1234", prefs.getString("mySecurityCode", ""));
		assertEquals("15551234567;owner@example.com;", prefs.getString("functionsAdvancedTeleEmail", ""));
		assertEquals(settings.getString(R.string.function35), ShadowToast.getTextOfLatestToast());
		AdvancedFeaturesActivity reopened = Robolectric.setupActivity(AdvancedFeaturesActivity.class);
		assertEquals("15551234567", TestPhone.text(reopened, R.id.telephonetxt));
		assertEquals("owner@example.com", TestPhone.text(reopened, R.id.emailtxt));

		settings.findViewById(R.id.checkbox1).performClick();
		assertTrue(prefs.getBoolean(Utility.functionsAdvanced[0], false));

		type(settings, R.id.passwordtxt, "1234");
		settings.findViewById(R.id.backupBtn).performClick();
		Intent backup = shadowOf(settings).getNextStartedActivity();
		assertEquals("mailto:owner@example.com", backup.getDataString());
		String words = backup.getStringExtra(Intent.EXTRA_TEXT);
		for (String word : Utility.securityCommands) {
			assertTrue(words, words.contains(word + " 1234"));
		}
	}

	@Test
	public void wrongCodeEmptyEmailAndSwitchesWithoutEmailAreRefused() {
		TestPhone.contacts();
		AdvancedFeaturesActivity settings = Robolectric.setupActivity(AdvancedFeaturesActivity.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		type(settings, R.id.passwordtxt, "123");
		shadowOf(settings).clickMenuItem(R.id.action_save);
		assertEquals(settings.getString(R.string.textwarming3), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("mySecurityCode"));

		type(settings, R.id.passwordtxt, "1234");
		shadowOf(settings).clickMenuItem(R.id.action_save);
		assertEquals(settings.getString(R.string.textwarming14), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("functionsAdvancedTeleEmail"));

		for (int box : new int[] {R.id.checkbox1, R.id.checkbox2}) {
			settings.findViewById(box).performClick();
			assertFalse(((CheckBox) settings.findViewById(box)).isChecked());
			assertEquals(settings.getString(R.string.function27), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(prefs.contains(Utility.functionsAdvanced[0]) || prefs.contains(Utility.functionsAdvanced[1]));
	}

	private static void type(AdvancedFeaturesActivity settings, int id, String text) {
		((EditText) settings.findViewById(id)).setText(text);
	}
}
