/*
 * When playback finishes, releases the MediaPlayer stored at construction.
 */
package com.fensavio.newslocker.manager;

import android.media.MediaPlayer;

class ReleaseOnCompletion implements MediaPlayer.OnCompletionListener {
	
	final SoundPlayer owner;
	final MediaPlayer player;
	
	ReleaseOnCompletion(SoundPlayer owner, MediaPlayer player) {
		this.owner = owner;
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		player.release();
	}
}
