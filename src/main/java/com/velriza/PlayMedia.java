package com.velriza;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a raw sound once or several times in a row. A sound that can't be played plays nothing.
 */
public class PlayMedia {
	private Context context;
	private MediaPlayer player;
	private int timesLeft;

	public PlayMedia(Context context) {
		this.context = context;
	}

	public void Play(int rawId) {
		Play(rawId, 1);
	}

	public void Play(int rawId, int times) {
		Stop();
		player = MediaPlayer.create(context, rawId);
		if (player == null) {
			return;
		}
		timesLeft = times;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				timesLeft--;
				if (timesLeft > 0) {
					mp.start();
				} else {
					Stop();
				}
			}
		});
		player.start();
	}

	public void Stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
