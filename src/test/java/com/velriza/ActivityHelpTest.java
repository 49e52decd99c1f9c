package com.velriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelpTest {

	@Test
	public void feedbackMailsTheDeviceIdAndUninstallWaitsForDeactivation() {
		TestPhone.setDeviceId("a1b2c3d4");
		TestPhone.setAdminActive(true);
		ActivityHelp help = Robolectric.setupActivity(ActivityHelp.class);
		((EditText) help.findViewById(R.id.feedbackEdit)).setText("Works well");
		help.findViewById(R.id.sendBtn).performClick();
		Intent feedback = shadowOf(help).getNextStartedActivity();
		assertEquals("mailto", feedback.getData().getScheme());
		assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).startsWith("Works well\n\na1b2c3d4"));

		help.findViewById(R.id.uninstallBtn).performClick();
		assertEquals(help.getString(R.string.textwarming29), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(help).getNextStartedActivity());

		help.findViewById(R.id.deactivateBtn).performClick();
		help.findViewById(R.id.uninstallBtn).performClick();
		Intent uninstall = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.velriza"), uninstall.getData());
	}
}
