/*
 * One receiver serves both phone-state and noisy-audio broadcasts. It reads the call-state extra,
 * which is null on the noisy intent, so the constant-first equals checks return false there, and
 * it tests the action for the headset case. It acts only while the activity is bound and the
 * service plays, and it stops playback by clicking the play button so that the activity's own stop
 * path runs.
 */
package com.renvovo.sounds.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Stops a playing sound, as the play button stops it, when headphones are unplugged or a call
 * rings or is taken. Other phone states change nothing.
 */
class PhoneStateReceiver extends BroadcastReceiver {

	private final MainActivity activity;

	PhoneStateReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context p1, Intent p2)
	{
		String state = p2.getStringExtra(TelephonyManager.EXTRA_STATE);
		boolean interrupted = TelephonyManager.EXTRA_STATE_RINGING.equals(state)
			|| TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)
			|| android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(p2.getAction());
		// The bound check comes first so that soundService is used only after a bind.
		if (interrupted && activity.serviceBound && activity.soundService.isPlaying())
			activity.playButton.performClick();
	}
}
