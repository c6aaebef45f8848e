/*
 * Plays one sound at a time from raw resources named "s" plus a one-based index, for clients in
 * this process that bind through PlayerBinder. playSound loads a fresh MediaPlayer, starts it and
 * puts the service in the foreground with an ongoing notification that opens MainActivity;
 * stopPlayback stops and releases the player and leaves the foreground. In repeat mode a Timer
 * restarts the sound from its start shortly before each end, posting the restart to the handler's
 * thread. broadcastSoundIndex sends an index as the ordered broadcast MainActivity's receiver
 * listens for.
 */
package com.renvovo.sounds.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SoundPlayerService extends Service {
	MediaPlayer mediaPlayer;
	private final IBinder binder = new PlayerBinder(this);
	private Timer timer;
	final Handler handler = new Handler();
	/**
	 * Lead time in milliseconds: each restart fires this long before the sound would end.
	 */
	private long loopOffsetMillis = 900;

	public SoundPlayerService()
	{
		timer = new Timer();
	}
  

	final void broadcastSoundIndex( int index )
	{
		// An index past the last sound wraps to 0 before it is sent.
		if ( index >= getResources().getStringArray( ArrayRes.sounds_array ).length )
			index = 0;
		Intent intent = new Intent( "com.example.soundapp.WALLPAPER_UPDATE_EVENT" );
		intent.putExtra( AppConstants.EXTRA_SOUND_INDEX, index );
		sendOrderedBroadcast( intent, null );
	}

	/**
	 * Runs on the Timer's own thread, so it posts the seek and start to the service's handler,
	 * created on the thread that built the service; the weak reference keeps the task from holding
	 * the service.
	 */
	static class PlaybackTimerTask extends TimerTask {

		private WeakReference<SoundPlayerService> serviceWeakReference;

		public PlaybackTimerTask(SoundPlayerService sound)
		{
			this.serviceWeakReference = new WeakReference<SoundPlayerService>(sound);
		}

		@Override
		public void run()
		{
			serviceWeakReference.get().handler.post(new Runnable() { 
					@Override
					public void run()
					{ 
						try
						{
							// A failing seekTo is ignored, so start is still tried.
							serviceWeakReference.get().mediaPlayer.seekTo(0);
						}
						catch (Throwable e)
						{}
						serviceWeakReference.get().mediaPlayer.start();
					}
				});
		}
	}


	/**
	 * Releases any previous player before creating the next, so at most one MediaPlayer exists.
	 * MediaPlayer.create returns null when the resource cannot be prepared, and then no player is
	 * set; a partial wake lock keeps the CPU running while it plays.
	 */
	private void loadSound(int soundIndex , boolean repeat)
	{
		int resId = getResources().getIdentifier("s" + (soundIndex+1), "raw", getPackageName());
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = MediaPlayer.create(getApplicationContext(), resId);
		if (mediaPlayer != null)
		{
			mediaPlayer.setLooping(repeat);
			mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

			mediaPlayer.setOnCompletionListener(new SoundCompletionListener(this,soundIndex, repeat));
		}
	}

	public void stopPlayback()
	{
		// The repeat timer goes too, or its next restart would find no player.
		timer.cancel();
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			stopForeground(true);
		}
	}

	public void playSound(int soundIndex, boolean repeat)
	{
		String soundTitle;
		// An index past the end wraps to 0, e.g. index 10 of 10 sounds plays the first.
		if ( soundIndex >= getResources().getStringArray( ArrayRes.sounds_array ).length )
			soundIndex = 0;
		soundTitle = getResources().getStringArray( ArrayRes.sounds_array )[soundIndex];
		loadSound(soundIndex,repeat);
		// A cancelled Timer takes no new tasks, so repeat mode below builds a new one; without
		// repeat the cancelled timer simply stays.
		timer.cancel();
		timer.purge();
		if (mediaPlayer != null)
		{
			mediaPlayer.start();
			if (repeat)
			{
				// Restart the sound shortly before it ends
				TimerTask task = new PlaybackTimerTask(this);
				// For a 5,000 ms sound the first restart comes at 4,100 ms and then every 4,100 ms
				// after that.
				long delay = mediaPlayer.getDuration() - loopOffsetMillis;
				timer = new Timer();
				timer.schedule(task, delay, delay);
			}
			Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
			builder.setContentTitle(getResources().getString(StringRes.app_name)).setContentText(soundTitle).setSmallIcon(DrawableRes.ic_launcher).setOngoing(true).setContentIntent(pendingIntent);
			Notification notification = builder.build();
			// The ongoing notification keeps the service in the foreground while a sound plays;
			// stopPlayback removes it.
			startForeground(1955, notification);
		}
	}

	public boolean isPlaying()
	{
		// No player, as after stopPlayback or a failed load, counts as not playing.
		return mediaPlayer == null ? false : mediaPlayer.isPlaying();
	}

	@Override
	public IBinder onBind(Intent p1)
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		// A scheduled restart would otherwise run on and find no player.
		timer.cancel();
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to recreate the service after it is killed while started.
		return START_STICKY;
	}

	/**
	 * Hands bound clients the service instance itself, which only works for clients in the same
	 * process.
	 */
	class PlayerBinder extends Binder {

		private SoundPlayerService service;

		public PlayerBinder(SoundPlayerService service)
		{
			this.service = service;
		}

		public SoundPlayerService getService()
		{
			return service;
		}
	}
}
