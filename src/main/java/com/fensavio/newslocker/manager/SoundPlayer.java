/*
 * Singleton that plays an unlock sound from sound.mp3 in the app's files directory. init copies
 * the asset there if needed and loads it into a SoundPool. playDefaultSound plays it on the ring
 * stream, or falls back to a one-shot MediaPlayer when the pool does not play it. playSoundAsync
 * runs playUnlockSound on a new PlaySoundThread, and release frees the pool so that init can build
 * it again.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import com.fensavio.newslocker.util.FileUtils;
import com.fensavio.newslocker.keyguard.LockScreenController;

import java.io.File;

public class SoundPlayer {

	private static SoundPlayer instance = null;
	public static SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}
	private SoundPlayer() {

	}
	private SoundPool soundPool = null;
	private AudioManager audioManager = null;
	/**
	 * -1 means no sound is loaded; playDefaultSound and release both check it.
	 */
	private int soundId = -1;
	private SharedPreferences preferences = null;
	private int loopMode = 0;
	private int priority = 1;
	public void init(Context context) {
		if (context != null && this.soundPool == null) {
			// Allows up to two simultaneous streams on the ring stream; the null check above makes
			// repeated init calls do nothing until release.
			this.soundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
			this.audioManager = (AudioManager) context.getSystemService("audio");
			try {
				final File file = new File(context.getFilesDir() + "/sound.mp3");
				if (!file.exists()) {
					FileUtils.copyAsset("sound.mp3", file);
				}
				this.soundId = this.soundPool.load(context.getFilesDir() + "/sound.mp3", 1);
				System.out.println("get soundId:" + this.soundId);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed copy or load resets all three fields, after which playDefaultSound does
				// nothing.
				this.soundPool = null;
				this.audioManager = null;
				this.soundId = -1;
			}
		}
	}
	public void release() {
		// The pool is unloaded and released only when a sound was loaded.
		if (this.soundId != -1) {
			this.soundPool.unload(this.soundId);
			this.soundPool.release();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer = null;
		}
		this.soundPool = null;
		this.audioManager = null;
		this.soundId = -1;
	}
	
	public void playDefaultSound() {
		int tmpPlayId = 0;
		System.out.println("playDefaultSound");
		if (this.soundPool != null && this.audioManager != null && this.soundId != -1) {
			try {
				// With music active, nothing is played through the pool and tmpPlayId stays 0, so
				// the MediaPlayer fallback below runs.
				if (!this.audioManager.isMusicActive()) {
					System.out.println("mAudioManager start");
					// Volume is the ring stream's level as a fraction of its maximum: level 5 of 7
					// gives about 0.71 for both channels.
					float currentVolume = ((float)this.audioManager.getStreamVolume(AudioManager.STREAM_RING)) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
					// Loop 0 plays once at normal rate 1.0; play returns 0 when the pool does not
					// start the sound.
					tmpPlayId = this.soundPool.play(this.soundId, currentVolume, currentVolume, 0, 0, 1.0F);
				}
				System.out.println("mAudioManager over" + tmpPlayId);
				if (tmpPlayId == 0) {
					playFallbackSound(LockScreenController.appContext);
				}
			} catch (Exception e) {
			}
		}
	}
	private void playFallbackSound(Context context) {
		if (context != null) {
			MediaPlayer mp = null;
			try {
				mp = MediaPlayer.create(context, Uri.parse(context.getFilesDir() + "/sound.mp3"));
				if (mp != null) {
					// Frees the player once playback ends.
					mp.setOnCompletionListener(new ReleaseOnCompletion(this, mp));
					mp.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void playSoundAsync(Context context, int status, String audioPath) {
		if (context != null) {
			new PlaySoundThread(this, context, status, audioPath).start();
		}
	}
	public void playUnlockSound(Context context, int status, String audioPath) {
		if (context != null) {
			// Only status 1 plays anything; both branches reach playDefaultSound through
			// playSound.
			if (status == 1) {
				if (audioPath == null) {
					playSound(context, "app_unlock_sound");
				} else {
					playSound(context, audioPath);
				}
			}
		}
	}
	private void playSound(Context context, String audioPath) {
		if (context != null) {
			playDefaultSound();
		}
	}
	private MediaPlayer mediaPlayer = null;
}
