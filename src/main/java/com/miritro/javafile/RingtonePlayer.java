package com.miritro.javafile;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * Plays one raw resource and releases the player when the sound ends.
 */
public class RingtonePlayer {
	private int rawId;
	private Activity a;

	public RingtonePlayer(int rawId, Activity activity) {
		this.rawId = rawId;
		this.a = activity;
	}

	public void startPlaying() {
		MediaPlayer mediaPlayer = MediaPlayer.create(a, rawId);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}
}
