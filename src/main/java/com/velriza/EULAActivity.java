package com.velriza;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the terms of use.
 */
public class EULAActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eula);
		((TextView) findViewById(R.id.eula_textview)).setText(R.string.EULA);
	}
}
