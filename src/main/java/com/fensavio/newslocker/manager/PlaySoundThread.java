/*
 * Runs SoundPlayer.playUnlockSound with the stored context, status and path on its own thread.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;

class PlaySoundThread extends Thread {
	
	final SoundPlayer owner;
	final Context context;
	final int type;
	final String name;
	
	PlaySoundThread(SoundPlayer owner, Context context, int type, String name) {
		this.owner = owner;
		this.context = context;
		this.type = type;
		this.name = name;
	}
	
	@Override
	public void run() {
		owner.playUnlockSound(context, type, name);
	}
	
}
