/*
 * Each listener is built for one playback with its index and mode fixed, so a change of repeat
 * mode reaches only listeners built after it.
 */
package com.renvovo.sounds.core;

import android.media.MediaPlayer;

/**
 * In non-repeat mode a finished sound hands on to the next one: the service broadcasts the next
 * index, which MainActivity's wallpaper receiver plays. A repeating sound loops on its own.
 */
class SoundCompletionListener implements MediaPlayer.OnCompletionListener {

	private final SoundPlayerService service;
	private final int soundIndex;
	private final boolean repeat;

	SoundCompletionListener(SoundPlayerService service, int soundIndex, boolean repeat)
	{
		this.service = service;
		this.soundIndex = soundIndex;
		this.repeat = repeat;
	}

	@Override
	public void onCompletion(MediaPlayer p1)
	{
		if (!repeat)
			service.broadcastSoundIndex(soundIndex + 1);
	}
}
