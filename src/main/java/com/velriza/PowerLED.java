package com.velriza;

import android.hardware.Camera;

/**
 * The camera's flash used as a torch. A phone with no camera does nothing.
 */
public class PowerLED {
	private Camera camera;

	public PowerLED() {
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
	}

	public synchronized void turnOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH, true);
	}

	public synchronized void turnOff() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF, false);
	}

	public synchronized void Destroy() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	private void setFlashMode(String mode, boolean on) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
			if (on) {
				camera.startPreview();
			} else {
				camera.stopPreview();
			}
		}
	}
}
