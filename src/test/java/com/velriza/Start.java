package com.velriza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric plays a new phone with a location fix and an address, and the launcher
 * opens the app. It prints what the main screen shows and writes target/start.png. Not one of the
 * tests: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TestPhone.setDeviceId("5f3a9c2e71b04d86");
		TestPhone.setFix(48.8584, 2.2945);
		TestPhone.addAddress(48.8584, 2.2945, "5 Avenue Anatole France", "Paris", "Ile-de-France", "France", "75007");
		TestPhone.contacts().addContact("Ann Lee", "+1 (555) 123-4567");
		System.out.println("Phone given: fix 48.8584,2.2945; geocoder address 5 Avenue Anatole France, Paris, Ile-de-France, France, 75007");

		Activity main = TestPhone.startLauncher();
		View root = main.getWindow().getDecorView();
		System.out.println("Screen " + main.getClass().getSimpleName() + " shows:");
		printTexts(root);
		System.out.println("Map view: " + TestPhone.mapText(main).replace("\n", " | "));
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println("Next activity started: " + (next == null ? "none" : next.getComponent().getClassName()));

		Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screenshot));
		FileOutputStream out = new FileOutputStream("target/start.png");
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}

	private static void printTexts(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " | "));
		}
	}
}
