package com.velriza;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Values and helpers shared by the screens and the SMS receiver.
 */
public class Utility {
	/**
	 * The flash light of the ring screen, and whether its flashing thread should go on.
	 */
	public static PowerLED led;
	public static volatile boolean isLEDOpen = false;

	/**
	 * Preference keys of the four switches on the settings screen: 0 photo, 1 contacts, 2 erase,
	 * 3 a switch that is only saved.
	 */
	public static final String[] functionsAdvanced = {
			"functionsAdvanced1", "functionsAdvanced2", "functionsAdvanced3", "functionsAdvanced4"
	};

	/**
	 * The six commands, in this order everywhere: 0 ring, 1 locate, 2 lock, 3 photo, 4 contacts,
	 * 5 erase. A command goes out by text message as "WORD CODE".
	 */
	public static final String[] securityCommands = {"RING", "LOCATE", "LOCK", "PHOTO", "CONTACTS", "ERASE"};
	public static final int[] commandDialogTitles = {
			R.string.main_function1, R.string.main_function2, R.string.main_function3,
			R.string.advance_menu1, R.string.advance_menu2, R.string.advance_menu3
	};
	public static final int[] commandDialogDetails = {
			R.string.activemessage1, R.string.activemessage2, R.string.activemessage3,
			R.string.activemessage4, R.string.activemessage5, R.string.activemessage6
	};
	public static final int[] commandDialogTexts = {
			R.string.commandtext1, R.string.commandtext2, R.string.commandtext3,
			R.string.commandtext4, R.string.commandtext5, R.string.commandtext6
	};

	/**
	 * Marker hue of each device slot, slot 0 being this phone.
	 */
	public static final float[] locationMarkers = {
			BitmapDescriptorFactory.HUE_RED, BitmapDescriptorFactory.HUE_AZURE, BitmapDescriptorFactory.HUE_GREEN,
			BitmapDescriptorFactory.HUE_ORANGE, BitmapDescriptorFactory.HUE_VIOLET, BitmapDescriptorFactory.HUE_YELLOW
	};

	/**
	 * Sets the typeface of a TextView, or of every TextView inside a ViewGroup: style 1 regular,
	 * 2 bold.
	 */
	public static void overrideFonts(Context context, View v, int style) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				overrideFonts(context, group.getChildAt(i), style);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(style == 2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The device ID with the Android SDK level, for feedback mails.
	 */
	public static String getDeviceIDSDK(Context context) {
		return getDeviceID(context) + " SDK " + Build.VERSION.SDK_INT;
	}
}
