package com.velriza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EULAActivityTest {

	@Test
	public void termsLinkOpensTheTermsText() {
		TestPhone.contacts();
		OnekeyActivity setup = Robolectric.setupActivity(OnekeyActivity.class);
		setup.findViewById(R.id.termsText).performClick();

		Intent next = shadowOf(setup).getNextStartedActivity();
		EULAActivity eula = (EULAActivity) Robolectric.buildActivity(EULAActivity.class, next).setup().get();
		assertEquals(eula.getString(R.string.EULA), TestPhone.text(eula, R.id.eula_textview));
	}
}
