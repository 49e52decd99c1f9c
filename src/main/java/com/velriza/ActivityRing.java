package com.velriza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

/**	
 * 响铃界面
 *
 */
public class ActivityRing extends Activity {
	private AudioManager am;
	private PlayMedia alert;
	private int originalVolume = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ActivityRing.this);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
		// The volume is saved before the music stream is forced to its maximum. It is restored
		// on the back key and in onDestroy.
		originalVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC,am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_PLAY_SOUND);
        
        // Assigned before the flash thread starts, because both the thread and onDestroy use
        // Utility.led.
        Utility.led = new PowerLED();
        if (sharedPrefs.getBoolean("function11", false)) {
        	Utility.isLEDOpen = true;
        	LEDFlash LEDFlash = new LEDFlash();
			LEDFlash.start();
		}
        
        if (sharedPrefs.getBoolean("function12", false)) {
        	alert = new PlayMedia(this);
            alert.Play(R.raw.alert1, 3);
        }
        
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alert != null)
			alert.Stop();
		Utility.isLEDOpen = false;
		Utility.led.Destroy();
		am.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_PLAY_SOUND);
	}
	
	/**
	 * 闪烁闪光灯
	 */
	class LEDFlash extends Thread {
		@Override
		public void run() {
			// Toggles every 500 ms, one on/off cycle per second, until onDestroy clears
			// Utility.isLEDOpen. An interrupt only cuts short the current sleep.
			while (Utility.isLEDOpen) {
				Utility.led.turnOn();
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Skips turnOff once onDestroy has cleared the flag and destroyed the LED.
				if (Utility.isLEDOpen)
					Utility.led.turnOff();
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
				// restore the volume, then let the default back handling run
				am.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_PLAY_SOUND);
				return super.onKeyDown(keyCode, event);
	        case KeyEvent.KEYCODE_VOLUME_DOWN: 
	            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	            // Volume keys are consumed here, so they adjust the music stream that was raised
	            // to maximum.
	            return true;
	        case KeyEvent.KEYCODE_VOLUME_UP:
	            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	            return true;
	        default:
	            return super.onKeyDown(keyCode, event);
	    }
	}
	
}
