/*
 * Runs the main screen of a sound player. It keeps the current sound index, shows the matching
 * background and title, and drives a bound SoundPlayerService through play, stop, next and
 * previous controls. A sleep timer, SoundTimerHelper, counts down in timerView and stops playback
 * when it ends. Timer length, sound index, repeat mode, launch count and ad state are read from
 * default shared preferences in onCreate and written back in onDestroy. Menus copy the current
 * sound to public storage and register it as alarm, ringtone or notification, or set its picture
 * as wallpaper. Banner and interstitial ads show unless a remove-ads purchase is recorded under
 * the "remove_ads" key, which the billing check here or ParentsActivity writes.
 */
package com.renvovo.sounds.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.billing.inapp.util.BillingHelper;
import com.billing.inapp.util.BillingInventory;
import com.billing.inapp.util.BillingPurchase;
import com.billing.inapp.util.BillingResult;
import com.billing.inapp.util.InventoryFinishedListener;
import com.billing.inapp.util.PurchaseFinishedListener;
import com.billing.inapp.util.SetupFinishedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * All screen state lives in fields shared by the anonymous listeners below; they read soundIndex,
 * repeatMode and serviceBound, and they act on soundService, which is set only once the binding
 * completes.
 */
public class MainActivity extends Activity {
	/**
	 * Tick interval handed to each SoundTimerHelper, so timerView refreshes once a second.
	 */
	private final long tickMillis=1000;
	/**
	 * Loaded from preferences in onCreate and raised by one in onDestroy while it is zero or more,
	 * so it counts launches across restarts.
	 */
	private int launchCount = 1;
	BillingHelper billingHelper;
	AdView adView;
	private SharedPreferences preferences;
	/**
	 * Zero-based position in ArrayRes.sounds_array; resource names are one-based, so index 0 maps
	 * to raw "s1" and drawable "d1".
	 */
	int soundIndex =0;
	/**
	 * Raw resource id of the current sound, looked up from soundIndex in onCreate, nextSound and
	 * previousSound; the set-as actions copy this resource.
	 */
	int soundResId=0;
	/**
	 * Mirrors the "remove_ads" preference; updateAdVisibility reloads it from preferences before
	 * it shows or hides the banner.
	 */
	boolean removeAds=false;
	AdRequest adRequest;
	String soundTitle="";
	private Calendar calendar=Calendar.getInstance();
	private InterstitialAd interstitialAd;
	TimePickerDialog timerDialog;
	SoundTimerHelper sleepTimer;
	private int timerSeconds;
	/**
	 * Sleep timer length picked in the dialog, defaulting to 0 hours and 20 minutes from
	 * preferences; toMillis turns the pair into the countdown length.
	 */
	int timerMinutes=0;
	int timerHours=0;
	TextView timerView;
	TextView songTitleView;
	private ImageButton openButton;
	ImageButton timerButton;
	ImageButton shuffleButton;
	ImageButton playButton;
	private ImageButton forwardButton;
	private ImageButton backwardButton;
	private SeekBar volumeSeekBar;
	private IntentFilter wallpaperFilter;
	AudioManager audioManager;
	RelativeLayout mainLayout;
	/**
	 * Set in onServiceConnected and cleared on disconnect or in onDestroy; most calls on
	 * soundService check it first.
	 */
	boolean serviceBound=false;
	private IntentFilter phoneFilter;
	SoundPlayerService soundService;
	/**
	 * True means one sound repeats under the sleep timer; false is shuffle mode, where the play
	 * button toggles playback without a timer. The shuffle button flips it and onDestroy saves it.
	 */
	boolean repeatMode=true;
	/**
	 * Least difference in day of month between the last interstitial and today before onCreate
	 * loads a new interstitial.
	 */
	private final int interstitialGapDays=1;
	private BroadcastReceiver phoneStateReceiver;
	private ImageButton rateButton;

	/**
	 * Handles a finished purchase: only a successful purchase of the remove-ads SKU sets the flag,
	 * writes it to preferences and hides the banner; any other outcome is only logged.
	 */
	PurchaseFinishedListener billingListener = new PurchaseFinishedListener(){

		@Override
		public void onPurchaseFinished(BillingResult result, BillingPurchase purchase)
		{
			if(result.isSuccess() && purchase.getSku().equals(AppConstants.SKU_REMOVE_ADS)){
				Log.d(AppConstants.KEY_DEBUG_TAG,"Purchse event dectected:"+purchase.getSku());
				MainActivity.this.removeAds=true;
				saveRemoveAds();
				updateAdVisibility();
			}
			else
			{
				Log.e(AppConstants.KEY_DEBUG_TAG, String.valueOf(result));
			}
		}
	};


	/**
	 * Writes the bar position straight to the music stream volume. Only user-made changes (third
	 * argument true) add the system feedback sound; onCreate sets the first progress before
	 * attaching this listener, so that write never reaches the stream.
	 */
	private SeekBar.OnSeekBarChangeListener volumeListener=new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar p1, int p2, boolean p3)
		{
			audioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC,
				p2,
				p3 ? AudioManager.FLAG_PLAY_SOUND : 0);
		}


		@Override
		public void onStartTrackingTouch(SeekBar p1)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar p1)
		{
		}
	};

	/**
	 * Receives the sound-index broadcast sent by SoundPlayerService.broadcastSoundIndex and
	 * switches the background and the playing sound to that index.
	 */
	private BroadcastReceiver wallpaperReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context p1, Intent p2)
		{
			// The index is wrapped by the number of sounds, e.g. with 10 sounds an extra of 10
			// becomes 0, so the "d" drawable lookup stays in range.
			soundIndex=p2.getExtras().getInt(AppConstants.EXTRA_SOUND_INDEX)%getResources().getStringArray(ArrayRes.sounds_array).length;
			mainLayout.setBackgroundResource(getResources()
											 .getIdentifier("d" + (soundIndex + 1), "drawable", getPackageName()));
			// Plays the new index only while bound; any throwable from playback is caught and
			// dropped.
			try
			{
				if (serviceBound)
				{
					soundService.playSound(soundIndex, repeatMode);
				}
			}
			catch (Throwable p4)
			{}
		}
	};

	/**
	 * In shuffle mode, restarts playback when soundIndex has moved since the last restart made
	 * here. oldSoundIndex starts at 0 and belongs to this listener only; the touch listener in
	 * onCreate calls performClick on every touch event, so this guard keeps repeated events from
	 * restarting the same sound.
	 */
	private View.OnClickListener layoutClickListener = new View.OnClickListener(){

		int oldSoundIndex=0;

		@Override
		public void onClick(View p1)
		{
			try
			{
				if (!repeatMode)
				{
					if (oldSoundIndex != soundIndex)
					{
						if (serviceBound && soundService.isPlaying())
						{
							soundService.playSound(soundIndex, repeatMode);
							oldSoundIndex = soundIndex;
						}
					}
				}
			}
			catch (Throwable p2)
			{}

		}
	};

	private View.OnClickListener rateClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View p1)
		{
			showRateDialog();
		}
	};

	/**
	 * Toggles playback; the repeat and shuffle branches differ only in how the sleep timer and
	 * errors are handled.
	 */
	private View.OnClickListener playClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View p1)
		{

			// Repeat mode: stopping cancels the countdown and shows the timer-off text; starting
			// shows the full length, e.g. 0 hours 20 minutes as "00:20:00", and starts a fresh
			// SoundTimerHelper of toMillis(timerHours, timerMinutes) ms.
			if (repeatMode)
				if (serviceBound)
				{
					if (soundService.isPlaying())
					{
						soundService.stopPlayback();
						playButton.setBackgroundResource(DrawableRes.play64_);
						// No countdown runs after a launch that autoplays.
						if (sleepTimer != null)
							sleepTimer.cancel();
						timerView.setText(StringRes.text_timer_off);
					}
					else
					{
						soundService.playSound(soundIndex, repeatMode);
						timerView.setText(twoDigits(timerHours) + ":" + twoDigits(timerMinutes) + ":00");
						playButton.setBackgroundResource(DrawableRes.pause64_);
						sleepTimer = new SoundTimerHelper(toMillis(timerHours, timerMinutes), tickMillis, timerView);
						sleepTimer.start();
					}
				}
				else
				{
					// When not yet bound, the tap only binds; onServiceConnected then decides
					// whether to play.
					bindService(
						new Intent(MainActivity.this, SoundPlayerService.class),
						MainActivity.this.playerConnection,
						Context.BIND_AUTO_CREATE);
				}
			else
				try
				{
					if (serviceBound)
					{
						if (soundService.isPlaying())
						{
							soundService.stopPlayback();
							playButton.setBackgroundResource(DrawableRes.play64_);
						}
						else
						{
							soundService.playSound(soundIndex, repeatMode);
							playButton.setBackgroundResource(DrawableRes.pause64_);
						}
					}
					else
					{
						// onServiceConnected plays nothing in shuffle mode, so here a first tap
						// only binds and a second tap starts the sound.
						bindService(
							new Intent(MainActivity.this, SoundPlayerService.class),
							MainActivity.this.playerConnection,
							Context.BIND_AUTO_CREATE);
					}
				}
				catch (Throwable p2)
				{}
		}
	};

	private View.OnClickListener forwardClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View p1)
		{
			nextSound();
		}
	};

	private View.OnClickListener backwardClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View p1)
		{
			previousSound();
		}
	};

	/**
	 * Flips repeatMode and swaps the icon. The new mode applies from the next playSound call; a
	 * sound already playing keeps the looping setting it was loaded with.
	 */
	private View.OnClickListener shuffleClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View p1)
		{
			if (repeatMode)
			{
				repeatMode = false;
				shuffleButton.setBackgroundResource(DrawableRes.shuffle64_);
			}
			else
			{
				repeatMode = true;
				shuffleButton.setBackgroundResource(DrawableRes.repeat64_);
			}
		}
	};

	private View.OnClickListener openClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View p1)
		{
			openParents();
		}
	};

	private View.OnClickListener timerClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View p1)
		{
			// Both the timer button and timerView open the managed dialog with id 0, which
			// onCreateDialog builds.
			showDialog(0);

		}
	};
	private View.OnClickListener timerViewClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View p1)
		{
			showDialog(0);

		}
	};

	/**
	 * Stop button of the timer dialog: resets the stored length to 0:00, cancels any countdown and
	 * stops playback. soundService is used without the bound check, so the service must already be
	 * connected.
	 */
	private DialogInterface.OnClickListener stopTimerListener=new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface p1, int p2)
		{
			timerMinutes = 0;
			timerHours = 0;

			if (sleepTimer != null)
				sleepTimer.cancel();
			timerView.setText(StringRes.text_timer_off);
			soundService.stopPlayback();
			playButton.setBackgroundResource(DrawableRes.play64_);
		}
	};
	/**
	 * Start result of the timer dialog. A picked time of 0:00 is ignored; otherwise the hours and
	 * minutes are stored, any running countdown is replaced and the current sound starts. This
	 * also uses soundService without the bound check.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener=new TimePickerDialog.OnTimeSetListener(){

		@Override
		public void onTimeSet(TimePicker p1, int p2, int p3)
		{
			if (p2 > 0 || p3 > 0)
			{
				timerHours = p2;
				timerMinutes = p3;

				// A new time replaces a running countdown.
				if (sleepTimer != null)
					sleepTimer.cancel();
				sleepTimer = new SoundTimerHelper(toMillis(p2, p3), tickMillis, timerView);
				sleepTimer.start();
				soundService.playSound(soundIndex, repeatMode);
				playButton.setBackgroundResource(DrawableRes.pause64_);
			}
		}
	};

	/**
	 * Converts hours p1 and minutes p2 to milliseconds as total minutes times 60 times 1000, e.g.
	 * (1, 30) gives (30 + 60) * 60 * 1000 = 5,400,000.
	 */
	final long toMillis(int p1, int p2)
	{
		return (p2 + p1 * 60) * 60 * 1000;
	}

	// Copies a raw resource into the given public storage directory
	private File copyResourceToStorage(String title, int id, String directory)
	{
		// The output is named by title inside the public directory of the given type, such as
		// alarms or ringtones.
		File directoryFile = Environment.getExternalStoragePublicDirectory(directory);
		File outputFile = new File(directoryFile, title);
		// An android.resource URI that addresses the raw resource by package and numeric id lets
		// the content resolver open it as an asset descriptor.
		Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + id);
		ContentResolver resolver = getContentResolver();
		AssetFileDescriptor assetFileDescriptor = null;
		try
		{
			assetFileDescriptor = resolver.openAssetFileDescriptor(uri, "r");
		}
		catch (FileNotFoundException e)
		{ }
		try
		{
			directoryFile.mkdirs();
			byte[] buffer = new byte[1024];
			// Both streams close even when a read or write fails; closing the input releases the
			// descriptor.
			try (FileInputStream input = assetFileDescriptor.createInputStream();
				FileOutputStream out = new FileOutputStream(outputFile))
			{
				// Copies up to 1 KB per pass until read returns -1 at the end of the stream.
				int read = input.read(buffer);
				while (read != -1)
				{
					out.write(buffer, 0, read);
					read = input.read(buffer);
				}
			}
		}
		catch (IOException p1)
		{
			// On a copy failure the message shows as a toast and the file is still returned,
			// possibly empty or partly written.
			p1.printStackTrace();
			Toast.makeText(getApplicationContext(), p1.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return outputFile;
	}

	/**
	 * Pads values below 10 with one leading zero: 7 gives "07" and 12 gives "12"; larger values
	 * are never cut.
	 */
	private static String twoDigits( int p1 )
	{
		return p1 >= 10 ? String.valueOf(p1) : "0" + String.valueOf(p1);
	}

	/**
	 * Splits a remaining time into hours, minutes and seconds and drops the part of a second:
	 * 3,725,000 ms gives 3725 s, 1 h, (3725 - 3600) / 60 = 2 min and 5 s, shown as "01:02:05".
	 */
	private String formatTime(long millis)
	{
		int sec = (int) (millis / 1000);
		int hours = sec / 3600;
		int minutes = (sec - hours * 3600) / 60;
		int seconds = sec - hours * 3600 - minutes * 60;
		return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
	}

	/**
	 * Receives the binder from SoundPlayerService and keeps the service reference for every later
	 * call.
	 */
	private ServiceConnection playerConnection=new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName p1, IBinder p2)
		{
			// The cast holds because the service runs in this process and returns its PlayerBinder
			// from onBind.
			SoundPlayerService.PlayerBinder binder = (SoundPlayerService.PlayerBinder) p2;
			soundService = binder.getService();
			// The bound flag is always set; playback starts here only when repeatMode is true.
			serviceBound = true;
			if (repeatMode)
			{
				if (!soundService.isPlaying())
					soundService.playSound(soundIndex, repeatMode);
				// onCreate's icon check runs before this bind, so the pause icon is set here.
				if (soundService.isPlaying() && getResources().getBoolean(BoolRes.play_all))
					playButton.setBackgroundResource(DrawableRes.pause64_);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName p1)
		{
			// Runs when the connection to the service is lost; an explicit unbind does not call
			// this, so onDestroy clears the flag itself.
			serviceBound = false;
		}
	};

	/**
	 * Registers a copied file in the MediaStore and makes it the system default sound for the
	 * given RingtoneManager type.
	 */
	private void registerAsSound(String title, File file, boolean isRingtone, boolean isAlarm, boolean isNotification, int type)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, AppConstants.MIME_TYPE);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
		values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		// Deletes any row that already points at the same path, so repeated use for one sound
		// leaves one entry instead of duplicates.
		getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
		Uri newUri = getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, type, newUri);
		// Any call not for an alarm, notifications included, shows the ringtone wording.
		if (isAlarm)
			Toast.makeText(getApplicationContext(), "\"" + title + "\"" + getResources().getString(StringRes.set_as_alarm_text), Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getApplicationContext(), "\"" + title + "\"" + getResources().getString(StringRes.set_as_ringtone_text), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Reads the flag from preferences instead of the field, so a purchase stored by
	 * ParentsActivity takes effect when this activity resumes. INVISIBLE keeps the banner's space
	 * in the layout.
	 */
	final void updateAdVisibility()
	{ 
		removeAds = preferences.getBoolean("remove_ads", false);
		adView.setVisibility(removeAds ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Sets the current background drawable, "d" plus the one-based index, as the system wallpaper,
	 * first suggesting the screen's pixel size as the wallpaper size; an IOException shows an
	 * error toast.
	 */
	private void setAsWallpaper()
	{
		WallpaperManager manager = WallpaperManager.getInstance(this);
		int resId = getResources().getIdentifier("d" + (1 + soundIndex), "drawable", getPackageName());
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		Log.d("debug", "widthPixels X heightPixels : " + width + "X" + height);
		try
		{
			manager.suggestDesiredDimensions(width, height);
			manager.setResource(resId);
		}
		catch (IOException p2)
		{
			Toast.makeText(getApplicationContext(), getResources().getString(StringRes.set_as_wallpaper_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Needs mounted external storage, otherwise only a toast shows. The file name is the sound
	 * title plus the separator and extension constants; the copy goes to the public alarms folder
	 * and is flagged as an alarm only.
	 */
	private void setAsAlarm()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			soundTitle = getResources().getStringArray(ArrayRes.sounds_array)[soundIndex];
			String outputPath = soundTitle + AppConstants.FILE_NAME_SEPARATOR + AppConstants.FILE_EXTENSION;
			File file = copyResourceToStorage(outputPath, soundResId, Environment.DIRECTORY_ALARMS);
			registerAsSound(soundTitle, file, false, true, false, RingtoneManager.TYPE_ALARM);
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(StringRes.set_as_sdcard_text), Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Same steps as setAsAlarm, but into the ringtones folder, flagged as a ringtone and set as
	 * the default ringtone.
	 */
	private void setAsRingtone()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			soundTitle = getResources().getStringArray(ArrayRes.sounds_array)[soundIndex];
			String outputPath = soundTitle + AppConstants.FILE_NAME_SEPARATOR + AppConstants.FILE_EXTENSION;
			File file = copyResourceToStorage(outputPath, soundResId, Environment.DIRECTORY_RINGTONES);
			registerAsSound(soundTitle, file, true, false, false, RingtoneManager.TYPE_RINGTONE);
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(StringRes.set_as_sdcard_text), Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Same steps as setAsAlarm, but into the notifications folder and set as the default
	 * notification sound.
	 */
	private void setAsNotification()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			soundTitle = getResources().getStringArray(ArrayRes.sounds_array)[soundIndex];
			String outputPath = soundTitle + AppConstants.FILE_NAME_SEPARATOR + AppConstants.FILE_EXTENSION;
			File file = copyResourceToStorage(outputPath, soundResId, Environment.DIRECTORY_NOTIFICATIONS);
			registerAsSound(soundTitle, file, false, false, true, RingtoneManager.TYPE_NOTIFICATION);
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(StringRes.set_as_sdcard_text), Toast.LENGTH_LONG).show();

		}
	}

	final void openParents()
	{
		startActivity(new Intent(this, ParentsActivity.class));
	}

	/**
	 * Moves to the next sound, wrapping the last index back to 0, then updates the resource id,
	 * titles and background; every move also reloads the banner.
	 */
	final void nextSound()
	{
		adView.loadAd(adRequest);
		soundIndex++;
		if (soundIndex >= getResources().getStringArray(ArrayRes.sounds_array).length)
			soundIndex = 0;
		soundResId = getResources().getIdentifier("s" + (soundIndex + 1), "raw", getPackageName());
		soundTitle = getResources().getStringArray(ArrayRes.sounds_array)[soundIndex];
		setTitle(soundTitle);
		songTitleView.setText(soundTitle);
		// Without play_all, timerView shows the title instead of a countdown.
		if (!getResources().getBoolean(BoolRes.play_all))
			timerView.setText(soundTitle);
		mainLayout.setBackgroundResource(getResources()
				.getIdentifier("d" + (1 + soundIndex), "drawable", getPackageName()));

		// A stopped player stays stopped; only a sound already playing switches to the new index.
		if (serviceBound && soundService.isPlaying())
			soundService.playSound(soundIndex, repeatMode);
		// playCount is shared with previousSound; the interstitial is tried only when the count
		// equals the number of sounds, e.g. on the 10th move with 10 sounds, and later moves in
		// this activity never match again.
		playCount++;
		if (playCount == getResources().getStringArray(ArrayRes.sounds_array).length)
		{

			showInterstitial();
		}
	}

	/**
	 * Mirror of nextSound: index 0 wraps to the last sound, length - 1.
	 */
	final void previousSound()
	{

		adView.loadAd(adRequest);
		soundIndex--;
		if (soundIndex < 0)
			soundIndex = getResources().getStringArray(ArrayRes.sounds_array).length - 1;
		soundResId = getResources().getIdentifier("s" + (soundIndex + 1), "raw", getPackageName());
		soundTitle = getResources().getStringArray(ArrayRes.sounds_array)[soundIndex];
		setTitle(soundTitle);
		songTitleView.setText(soundTitle);
		if (!getResources().getBoolean(BoolRes.play_all))
			timerView.setText(soundTitle);
		mainLayout.setBackgroundResource(getResources()
										 .getIdentifier("d" + (1 + soundIndex), "drawable", getPackageName()));
		if (serviceBound && soundService.isPlaying())
			soundService.playSound(soundIndex, repeatMode);
		playCount++;
		if (playCount == getResources().getStringArray(ArrayRes.sounds_array).length)
		{

			showInterstitial();
		}
	}

	/**
	 * Day of month, 1 to 31, of the last shown interstitial, read from and saved to
	 * "LAST_SHOW_INTERESTIAL".
	 */
	private int lastAdDay=1;
	final void updateTimerView()
	{
		timerView.setText(twoDigits(timerHours) + ":" + twoDigits(timerMinutes) + ":" + twoDigits(timerSeconds));
	}

	/**
	 * commit writes the flag synchronously before returning.
	 */
	void saveRemoveAds()
	{
		preferences.edit().putBoolean("remove_ads", removeAds).commit();
	}
	/**
	 * Counts next and previous moves for the interstitial trigger.
	 */
	private int playCount=0;
	public void showError(String p1)
	{
		showMessage("Error: " + p1);
	}

	boolean onPurchaseVerified(BillingPurchase purchase)
	{
		return true;
	}

	/**
	 * Shows the interstitial only if one has loaded, which onCreate requests only when the day gap
	 * is met and ads are not removed. The day of showing is saved at once so a later launch can
	 * compare against it.
	 */
	public void showInterstitial()
	{
		if (interstitialAd.isLoaded())
		{
			lastAdDay = calendar.get(Calendar.DAY_OF_MONTH);
			preferences.edit().putInt("LAST_SHOW_INTERESTIAL", lastAdDay).commit();

			interstitialAd.show();

		}
	}

	public void showMessage(String p1)
	{
		AlertDialog.Builder b=new AlertDialog.Builder(this);
		b.setMessage(p1);
		b.setNeutralButton("OK", null);
		b.create().show();
	}


	/**
	 * On yes, opens the store rating page built from market_rate_link followed by this package
	 * name.
	 */
	public void showRateDialog()
	{
		new AlertDialog.Builder(this)
			.setTitle(StringRes.rate_dialog_title)
			.setMessage(StringRes.rate_dialog_text)
			.setNegativeButton(android.R.string.no, null)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					String rateLink="";
					rateLink+=getResources().getString(StringRes.market_rate_link); 
					rateLink+=getPackageName();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(rateLink));
					startActivity(intent);
				}
			})
			.create().show();
			
	}
	
	
	/**
	 * Asks before leaving; only yes finishes the activity, after which onDestroy stops playback
	 * and unbinds.
	 */
	@Override
	public void onBackPressed()
	{	
		new AlertDialog.Builder(this)
		.setTitle(StringRes.exit_dialog_title)
		.setMessage(StringRes.exit_dialog_text)
		.setNegativeButton(android.R.string.no, null)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				MainActivity.this.finish();
			}
		})
		.create().show();

	}
	
	

	/**
	 * The context menu on the main layout offers alarm, ringtone and notification; handled items
	 * return true and any other item goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{ 
		if (item.getItemId() == IdRes.context_menu_alarm)
			setAsAlarm();
		else if (item.getItemId() == IdRes.context_menu_ringtone)
			setAsRingtone();
		else if (item.getItemId() == IdRes.context_menu_notification)
			setAsNotification();
		else
			return super.onContextItemSelected(item);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Orientation is fixed from a resource flag before the superclass call and the content
		// view.
		if (getResources().getBoolean(BoolRes.portrait_only))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.main);

		audioManager = (AudioManager)(getSystemService(Context.AUDIO_SERVICE));
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Restores saved state; repeatMode falls back to the play_all flag when nothing is saved.
		timerMinutes = preferences.getInt(AppConstants.KEY_TIMER_MINUTES, 20);
		timerHours = preferences.getInt(AppConstants.KEY_TIMER_HOURS, 0);
		soundIndex = preferences.getInt(AppConstants.KEY_SOUND_INDEX, 0);
		launchCount = preferences.getInt(AppConstants.KEY_LAUNCH_COUNT, 1);
		repeatMode = preferences.getBoolean(AppConstants.KEY_REPEAT_MODE, getResources().getBoolean(BoolRes.play_all));
		removeAds = preferences.getBoolean("remove_ads", false);
		lastAdDay= preferences.getInt("LAST_SHOW_INTERESTIAL", 1);
		// The billing check runs only while ads are not removed: setup, then an inventory query
		// for the remove-ads SKU, and if it is owned the flag is saved and the banner hidden. A
		// purchase owned but not yet recorded in preferences is picked up this way.
		if(!removeAds){
			String licenseKey=getResources().getString(StringRes.b6_4EPK);
			billingHelper=new BillingHelper(this, licenseKey);
			billingHelper.startSetup(new SetupFinishedListener(){

				@Override
				public void onSetupFinished(BillingResult result)
				{ 
					if(result.isSuccess()){
						InventoryFinishedListener inventoryHandler=new InventoryFinishedListener(){

							@Override
							public void onInventoryFinished(BillingResult result, BillingInventory inventory)
							{

								if (result.isSuccess())
								{
									if (inventory.hasPurchase(AppConstants.SKU_REMOVE_ADS))
									{
										MainActivity.this.removeAds = true;
										preferences.edit().putBoolean("remove_ads", removeAds).commit();

										updateAdVisibility();
									}
								}
							}
						};
						billingHelper.queryInventory(true, new ArrayList<String>(Arrays.asList(AppConstants.SKU_REMOVE_ADS)), inventoryHandler);
					}
				}
			});

		}
		// soundResId follows the restored index, e.g. index 2 loads raw "s3".
		soundResId = getResources().getIdentifier("s" + (soundIndex + 1), "raw", getPackageName());
		// One request serves the banner, its reloads in nextSound and previousSound, and the
		// interstitial.
		adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice(AppConstants.TEST_DEVICE_ID)
			.build();
		adView = (AdView) findViewById(IdRes.adView);
		adView.setVisibility(removeAds ? View.INVISIBLE : View.VISIBLE);
		adView.loadAd(adRequest);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(StringRes.adInterstetialId)); 

		// Compares days of month, not full dates: a last day of 31 and today 1 give |1 - 31| = 30,
		// which passes the gap of 1; the same day gives 0, so nothing loads and showInterstitial
		// finds no ad.
		int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
		int daysPassed = Math.abs(todayDay - lastAdDay);
		if (daysPassed >= interstitialGapDays && !removeAds)
		{
			interstitialAd.loadAd(adRequest);
		}

		AppBrain.init(this);
		if (launchCount == 3)
		{ 

			new Handler().postDelayed(new Runnable(){

					@Override
					public void run()
					{
					} 
				}, 2500l);
		}
		playButton = (ImageButton) findViewById(IdRes.button_play);
		playButton.setOnClickListener(playClickListener);
		shuffleButton = (ImageButton) findViewById(IdRes.button_shuffle);
		shuffleButton.setOnClickListener(shuffleClickListener);
		// The icon shows the current mode. The shuffle and timer buttons appear only with
		// play_all; the timer button turns INVISIBLE instead of GONE, so it keeps its place.
		if (repeatMode)
		{
			shuffleButton.setBackgroundResource(DrawableRes.repeat64_);
		}
		else
		{
			
			shuffleButton.setBackgroundResource(DrawableRes.shuffle64_);
		}
		shuffleButton.setVisibility(getResources().getBoolean(
										BoolRes.play_all) ? View.VISIBLE
									: View.GONE);
		openButton = (ImageButton) findViewById(IdRes.button_open);
		openButton.setOnClickListener(openClickListener);
		forwardButton = (ImageButton) findViewById(IdRes.button_forward);
		forwardButton.setOnClickListener(forwardClickListener);
		backwardButton = (ImageButton) findViewById(IdRes.button_backward);
		backwardButton.setOnClickListener(backwardClickListener);
		timerButton = (ImageButton) findViewById(IdRes.pick_timer);
		timerButton.setOnClickListener( timerClickListener);
		timerButton.setVisibility(getResources().getBoolean(
									  BoolRes.play_all) ? View.VISIBLE
								  : View.INVISIBLE);
		rateButton=(ImageButton) findViewById(IdRes.rate_button1);
		rateButton.setOnClickListener(rateClickListener);
		volumeSeekBar = (SeekBar) findViewById(IdRes.seekingBar_volume);
		// The bar range is the music stream's own maximum, so each progress step is one volume
		// step.
		volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setOnSeekBarChangeListener(volumeListener);
		songTitleView = (TextView) findViewById(IdRes.song_title);
		if (getResources().getBoolean(BoolRes.show_song_title))
		{
			songTitleView.setVisibility(View.VISIBLE);
			songTitleView.setText(getResources().getStringArray(ArrayRes.sounds_array)[soundIndex]);
		}
		timerView = (TextView) findViewById(IdRes.timer_view);

		// With play_all, timerView shows the countdown and opens the timer dialog on tap;
		// otherwise it shows the sound title.
		if (getResources().getBoolean(BoolRes.play_all))
		{
			timerView.setText(StringRes.text_timer_off);
			timerView.setOnClickListener(timerViewClickListener);
		}
		else
		{
			timerView.setText(getResources().getStringArray(ArrayRes.sounds_array)[soundIndex]);
		}
		mainLayout = (RelativeLayout) findViewById(IdRes.main_layout);
		mainLayout.setBackgroundResource(getResources().getIdentifier("d" + (1 + soundIndex), "drawable", getPackageName()));
		// Forwards every touch event to performClick and returns false, so the layout still
		// handles the touch itself and a long press can open the context menu registered below.
		mainLayout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View p1, MotionEvent p2)
			{
				mainLayout.performClick();
				return false;
			}
		});
		mainLayout.setOnClickListener(layoutClickListener);
		registerForContextMenu(mainLayout);
		// Uses the same action string that SoundPlayerService sends as an ordered broadcast;
		// priority 5 places this receiver among others for that action.
		wallpaperFilter = new IntentFilter("com.example.soundapp.WALLPAPER_UPDATE_EVENT");
		wallpaperFilter.setPriority(5);
		this.registerReceiver(wallpaperReceiver, wallpaperFilter);
		// PhoneStateReceiver is given this activity and gets audio-becoming-noisy and phone-state
		// broadcasts.
		phoneFilter = new IntentFilter();
		phoneFilter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		phoneStateReceiver = new PhoneStateReceiver(this);
		registerReceiver(phoneStateReceiver, phoneFilter);
		bindService(new Intent(this, SoundPlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);
		if (serviceBound && soundService.isPlaying())
		{
			if(getResources().getBoolean(BoolRes.play_all))
				playButton.setBackgroundResource(DrawableRes.pause64_);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.context_menu, menu);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog r = null;

		switch (id)
		{
			case 0:
				// The dialog starts at the stored hours and minutes in 24-hour mode; other ids
				// return null. Activity keeps managed dialogs, so this runs on the first
				// showDialog(0) and later calls show the same dialog.
				timerDialog = new SleepTimerDialog(this, timeSetListener, timerHours, timerMinutes, true);
				timerDialog.setTitle(StringRes.set_timer);
				r = timerDialog;
				// The dialog is its own listener for the start button, which passes the picked
				// time to timeSetListener; the stop button goes to stopTimerListener.
				timerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringRes.button_start_timer), timerDialog);
				timerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.button_stop_timer), stopTimerListener);
				timerDialog.setCanceledOnTouchOutside(true);

				break;

			default:
				break;
		}
		return r;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.main_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		adView.destroy();
		super.onDestroy();
		// Counts this run; the count is saved with the other settings below, each through its own
		// commit.
		if (launchCount >= 0)
			launchCount++;
		preferences.edit().putInt(AppConstants.KEY_TIMER_MINUTES, timerMinutes).commit();
		preferences.edit().putInt(AppConstants.KEY_TIMER_HOURS, timerHours).commit();
		preferences.edit().putInt(AppConstants.KEY_SOUND_INDEX, soundIndex).commit();
		preferences.edit().putInt(AppConstants.KEY_LAUNCH_COUNT, launchCount).commit();
		preferences.edit().putBoolean(AppConstants.KEY_REPEAT_MODE, repeatMode).commit();
		preferences.edit().putInt("LAST_SHOW_INTERESTIAL", lastAdDay).commit();
		// Stops the sound before unbinding, so the sound does not go on after the activity is
		// gone.
		if (serviceBound)
		{
			soundService.stopPlayback();
			unbindService(playerConnection);
			serviceBound = false;
		}
		// Clearing the drawable's callback detaches the background from the layout being torn
		// down.
		if (mainLayout.getBackground() != null)
			mainLayout.getBackground().setCallback(null);
		mainLayout.removeAllViews();
		// Both receivers registered in onCreate are unregistered here.
		unregisterReceiver(wallpaperReceiver);
		unregisterReceiver(phoneStateReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each known item runs its action and returns true; the timer item goes through
		// timerButton's click, so it opens the same dialog, and unknown items go to the
		// superclass.
		if (item.getItemId() == IdRes.menu_for_parents)
		{
			openParents();
		}
		else if (item.getItemId() == IdRes.menu_alarm)
			setAsAlarm();
		else if (item.getItemId() == IdRes.menu_ringtone)
			setAsRingtone();
		else if (item.getItemId() == IdRes.menu_wallpaper)
			setAsWallpaper();
		else if (item.getItemId() == IdRes.menu_timer)
			timerButton.performClick();
		else if (item.getItemId() == IdRes.menu_more_apps)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(StringRes.market_all_apps_link))); 
			startActivity(intent);
		}
		else if (item.getItemId() == IdRes.menu_rateus) 
		{
			String rateLink="";
			rateLink+=getResources().getString(StringRes.market_rate_link); 
			rateLink+=getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(rateLink));
			startActivity(intent);
		}
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onPause()
	{ 
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume()
	{ 
		super.onResume();
		adView.resume(); 
		// Picks up a "remove_ads" change written while another activity, such as ParentsActivity,
		// was in front.
		updateAdVisibility();

	}
	
	/**
	 * The sleep timer's countdown. Each tick shows the time left in the given view; at the end the
	 * sound stops, the play icon comes back and the view shows that the timer is off.
	 */
	class SoundTimerHelper extends CountDownTimer {

		private final TextView view;

		SoundTimerHelper(long millis, long tickMillis, TextView view)
		{
			super(millis, tickMillis);
			this.view = view;
		}

		@Override
		public void onTick(long p1)
		{
			view.setText(formatTime(p1));
		}

		@Override
		public void onFinish()
		{
			// Uses the activity's soundService directly, so the service is expected to be bound
			// when the countdown ends.
			soundService.stopPlayback();
			playButton.setBackgroundResource(DrawableRes.play64_);
			view.setText(StringRes.text_timer_off);
		}
	}
}
