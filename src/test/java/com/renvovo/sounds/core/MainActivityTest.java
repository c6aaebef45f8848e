/*
 * Drives MainActivity through Robolectric as a user would. Each test launches through AppHost,
 * taps views or passes menu items straight to the selection callbacks, then idles the main looper
 * so that posted work runs and its fake clock advances. Checks then read the screen, the bound
 * SoundPlayerService and the default preferences. A test that needs a starting state writes
 * preferences before launching, because the launch reads its settings from them. Helpers map a
 * view's background back to the resource it came from, so icons and backgrounds compare by id or
 * entry name.
 */
package com.renvovo.sounds.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so that leave() can drive the lifecycle. launch() replaces both fields when a test
	 * relaunches.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	private void launch()
	{
		controller = AppHost.launch();
		activity = controller.get();
	}

	// Leaving the screen stops the sound and its repeat timer, which would run on into the next test
	@After
	public void leave()
	{
		// Only an activity not yet destroyed is taken down, so teardown runs at most once for each
		// activity.
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	private void click(int id)
	{
		// Idling after the tap lets the work the click posts, such as dialogs or service calls,
		// finish before the test checks.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String background()
	{
		// Returns the entry name of the layout's background resource. For sound 0 this is "d1", as
		// the launch test shows.
		return activity.getResources().getResourceEntryName(shadowOf(activity.mainLayout.getBackground()).getCreatedFromResId());
	}

	private int icon(int id)
	{
		// Buttons swap their background to show state, so the resource id it was created from
		// tells play from pause and repeat from shuffle.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private CharSequence playingTitle()
	{
		// The notification's text line carries the title of the sound that is playing.
		Notification notification = shadowOf(activity.soundService).getLastForegroundNotification();
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	// Sets the time in the timer dialog that shows, and taps Start or Stop
	private void pickTime(int hours, int minutes, int button)
	{
		// Takes the newest dialog, so after a second pick it is the second dialog's buttons that
		// get tapped.
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hours, minutes);
		// BUTTON_POSITIVE is Start and BUTTON_NEGATIVE is Stop in the timer dialog.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences preferences()
	{
		// These are the preferences the app reads at launch. Tests seed them with commit(), which
		// writes synchronously, before calling launch().
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private Intent nextStarted()
	{
		// Pops the next queued started intent, so each call sees a newer one, and null when none
		// is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launchRestoresFirstRunSettingsAndPlays()
	{
		// With empty preferences the launch falls back to sound 0, a 0 h 20 min timer and repeat
		// mode, and it starts playing at once.
		launch();
		assertEquals(0, activity.soundIndex);
		assertEquals(20, activity.timerMinutes);
		assertEquals(0, activity.timerHours);
		assertEquals("Rain", activity.songTitleView.getText().toString());
		// The 20 minutes only preset the picker. The autoplay starts no countdown, so the view
		// stays "Timer off".
		assertEquals("Timer off", activity.timerView.getText().toString());
		assertEquals("d1", background());
		assertEquals(View.VISIBLE, activity.shuffleButton.getVisibility());
		assertEquals(DrawableRes.repeat64_, icon(IdRes.button_shuffle));
		assertTrue(activity.serviceBound);
		assertTrue(activity.soundService.isPlaying());
	}

	// The mended crash: a stop after the launch's autoplay had no countdown to cancel
	@Test
	public void playStopsAutoplayThenPlaysWithCountdown()
	{
		launch();
		click(IdRes.button_play);
		assertFalse(activity.soundService.isPlaying());
		assertEquals(DrawableRes.play64_, icon(IdRes.button_play));
		assertEquals("Timer off", activity.timerView.getText().toString());
		// A play pressed by the user starts the countdown from the stored 20 minutes, shown as
		// 00:20:00.
		click(IdRes.button_play);
		assertTrue(activity.soundService.isPlaying());
		assertEquals(DrawableRes.pause64_, icon(IdRes.button_play));
		assertEquals("00:20:00", activity.timerView.getText().toString());
		// idleFor moves the looper's fake clock without real waiting: after 10 of the 20 minutes,
		// the view shows 00:10:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals("00:10:00", activity.timerView.getText().toString());
	}

	// The mended bound flag: after a launch in shuffle mode the play button toggles the sound
	@Test
	public void playTogglesAfterNonRepeatLaunch()
	{
		preferences().edit().putBoolean(AppConstants.KEY_REPEAT_MODE, false).commit();
		launch();
		// Unlike repeat mode, a launch in shuffle mode does not autoplay.
		assertFalse(activity.soundService.isPlaying());
		click(IdRes.button_play);
		assertTrue(activity.soundService.isPlaying());
		assertEquals(DrawableRes.pause64_, icon(IdRes.button_play));
		click(IdRes.button_play);
		assertFalse(activity.soundService.isPlaying());
		assertEquals(DrawableRes.play64_, icon(IdRes.button_play));
		// Stopping returns the timer view to "Timer off".
		assertEquals("Timer off", activity.timerView.getText().toString());
	}

	@Test
	public void nextAndPreviousWrapAndSwitchPlayingSound()
	{
		launch();
		// Backward from index 0 wraps to 2, and forward from 2 wraps back to 0, so three sounds
		// cycle. Index i shows background d(i+1) and plays raw s(i+1).
		click(IdRes.button_backward);
		assertEquals(2, activity.soundIndex);
		assertEquals("Birds", activity.songTitleView.getText().toString());
		assertEquals("d3", background());
		assertEquals(R.raw.s3, activity.soundResId);
		// The notification title changing shows that the service switched to the new sound while
		// playing.
		assertEquals("Birds", playingTitle());
		click(IdRes.button_forward);
		assertEquals(0, activity.soundIndex);
		assertEquals("d1", background());
		assertEquals(R.raw.s1, activity.soundResId);
		assertEquals("Rain", playingTitle());
	}

	@Test
	public void shuffleModeHandsFinishedSoundOnToTheNext()
	{
		// Starting on index 1, Waves, makes the hand-on pass from 1 to 2 and then wrap to 0.
		preferences().edit().putInt(AppConstants.KEY_SOUND_INDEX, 1).commit();
		launch();
		click(IdRes.button_shuffle);
		assertFalse(activity.repeatMode);
		assertEquals(DrawableRes.shuffle64_, icon(IdRes.button_shuffle));
		// A stop followed by a play restarts the sound, so its completion listener is built with
		// repeat off.
		click(IdRes.button_play);
		click(IdRes.button_play);
		assertEquals("Waves", playingTitle());
		// AppHost gives every sound 1500 ms, so 1600 ms lets one sound finish and its broadcast
		// move the screen on to index 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals("d3", background());
		assertEquals("Birds", playingTitle());
		// A second finish wraps from the last sound back to 0, and playback goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals("d1", background());
		assertEquals("Rain", playingTitle());
		assertTrue(activity.soundService.isPlaying());
		click(IdRes.button_shuffle);
		assertEquals(DrawableRes.repeat64_, icon(IdRes.button_shuffle));
	}

	@Test
	public void sleepTimerPlaysCountsDownAndStops()
	{
		launch();
		click(IdRes.button_play);
		click(IdRes.timer_view);
		// A pick of 0 h 0 min starts no countdown. Playback stops and the stored 20 minutes stay.
		pickTime(0, 0, DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.soundService.isPlaying());
		assertEquals(20, activity.timerMinutes);
		// The options menu opens the same picker that the timer view does.
		activity.onOptionsItemSelected(new RoboMenuItem(IdRes.menu_timer));
		// A 1-minute pick starts playback together with its countdown, shown as 00:01:00.
		pickTime(0, 1, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.soundService.isPlaying());
		assertEquals(DrawableRes.pause64_, icon(IdRes.button_play));
		assertEquals("00:01:00", activity.timerView.getText().toString());
		// 61 s of fake time run past the minute, so the countdown ends, stops the sound and resets
		// both views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(activity.soundService.isPlaying());
		assertEquals(DrawableRes.play64_, icon(IdRes.button_play));
		assertEquals("Timer off", activity.timerView.getText().toString());
	}

	// The mended crash: Stop with no countdown run yet clears the time and stops the sound
	@Test
	public void stopTimerWithoutCountdownClearsTimeAndStops()
	{
		launch();
		click(IdRes.pick_timer);
		// Stop sets both fields to 0 rather than keeping the defaults, and it stops the autoplayed
		// sound.
		pickTime(0, 0, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, activity.timerHours);
		assertEquals(0, activity.timerMinutes);
		assertFalse(activity.soundService.isPlaying());
		assertEquals("Timer off", activity.timerView.getText().toString());
	}

	// The mended double countdown: a second pick replaces the first countdown
	@Test
	public void secondPickReplacesRunningCountdown()
	{
		launch();
		click(IdRes.pick_timer);
		pickTime(0, 1, DialogInterface.BUTTON_POSITIVE);
		click(IdRes.pick_timer);
		// If the 1-minute countdown still ran, it would stop playback at 60 s. At 90 s playback
		// goes on, and the 3-minute countdown shows 180 - 90 = 90 s, that is 00:01:30.
		pickTime(0, 3, DialogInterface.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertTrue(activity.soundService.isPlaying());
		assertEquals("00:01:30", activity.timerView.getText().toString());
	}

	@Test
	public void volumeBarSetsMusicStreamVolume()
	{
		launch();
		AudioManager audioManager = activity.getSystemService(AudioManager.class);
		android.widget.SeekBar bar = activity.findViewById(IdRes.seekingBar_volume);
		// The bar spans the music stream's full range, and its progress is written to that stream
		// as the volume.
		assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		bar.setProgress(3);
		assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void setAsAlarmRingtoneAndNotificationCopyAndRegisterTheSound() throws Exception
	{
		launch();
		// Copying needs mounted external storage. The unmounted case at the end gives the
		// no-SD-card toast instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] sound;
		// Reads the raw bytes of sound 0, which each copy must match exactly.
		try (InputStream in = activity.getResources().openRawResource(R.raw.s1))
		{
			sound = in.readAllBytes();
		}
		// Both the context menu and the options menu reach the copy: the alarm and notification
		// from the context menu, the ringtone from the options menu.
		activity.onContextItemSelected(new RoboMenuItem(IdRes.context_menu_alarm));
		assertEquals("\"Rain\" is set as the alarm", ShadowToast.getTextOfLatestToast());
		activity.onOptionsItemSelected(new RoboMenuItem(IdRes.menu_ringtone));
		assertEquals("\"Rain\" is set as the ringtone", ShadowToast.getTextOfLatestToast());
		activity.onContextItemSelected(new RoboMenuItem(IdRes.context_menu_notification));
		String[] folders = { Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS };
		int[] types = { RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION };
		for (int i = 0; i < 3; i++)
		{
			// Each copy lands in its public folder as the title plus ".ogg" and becomes the
			// default sound of its type.
			File file = new File(Environment.getExternalStoragePublicDirectory(folders[i]), "Rain.ogg");
			assertArrayEquals(sound, Files.readAllBytes(file.toPath()));
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Clearing the toasts means a missing toast reads as null, not as the earlier ringtone
		// text.
		ShadowToast.reset();
		activity.onOptionsItemSelected(new RoboMenuItem(IdRes.menu_alarm));
		assertEquals("No SD card: insert one first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setAsWallpaperUsesCurrentBackground()
	{
		launch();
		// Forward moves to index 1, whose background is d2, and the wallpaper must come from that
		// resource.
		click(IdRes.button_forward);
		activity.onOptionsItemSelected(new RoboMenuItem(IdRes.menu_wallpaper));
		assertTrue(WallpaperManager.getInstance(activity).hasResourceWallpaper(R.drawable.d2));
	}

	@Test
	public void rateAndMoreAppsOpenStoreLinks()
	{
		launch();
		click(IdRes.rate_button1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button closes the rate dialog and starts nothing.
		assertNull(nextStarted());
		click(IdRes.rate_button1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the store page for this app's package, and the rate menu item
		// must open the same page.
		Intent rate = nextStarted();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.renvovo.sounds.core", rate.getDataString());
		activity.onOptionsItemSelected(new RoboMenuItem(IdRes.menu_rateus));
		assertEquals(rate.getDataString(), nextStarted().getDataString());
		activity.onOptionsItemSelected(new RoboMenuItem(IdRes.menu_more_apps));
		assertEquals("market://search?q=pub:renvovo", nextStarted().getDataString());
	}

	@Test
	public void parentsScreenOpensAndBackAsksBeforeExit()
	{
		launch();
		// The open button and the parents menu item both start ParentsActivity, checked by the
		// class name in the queued intent.
		click(IdRes.button_open);
		assertEquals(ParentsActivity.class.getName(), nextStarted().getComponent().getClassName());
		activity.onOptionsItemSelected(new RoboMenuItem(IdRes.menu_for_parents));
		assertEquals(ParentsActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Back does not finish at once: it asks first, and only the dialog's positive button
		// finishes the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerShowsAndInterstitialShowsOnceAtTheNthStep()
	{
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// today % 28 + 1 is never today, since the 5th gives 6 and the 28th gives 1. The stored
		// day therefore starts out different from today.
		preferences().edit().putInt("LAST_SHOW_INTERESTIAL", today % 28 + 1).commit();
		launch();
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		click(IdRes.button_forward);
		click(IdRes.button_backward);
		// Two steps leave the stored day alone. The third step stores today, which marks the
		// interstitial as shown.
		assertEquals(today % 28 + 1, preferences().getInt("LAST_SHOW_INTERESTIAL", 0));
		click(IdRes.button_forward);
		assertEquals(today, preferences().getInt("LAST_SHOW_INTERESTIAL", 0));
	}

	@Test
	public void unpluggedHeadsetAndRingingCallStopPlayingSound()
	{
		launch();
		// The noisy-audio broadcast reaches PhoneStateReceiver, which stops the autoplayed sound
		// by clicking play.
		activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.soundService.isPlaying());
		assertEquals(DrawableRes.play64_, icon(IdRes.button_play));
		click(IdRes.button_play);
		Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// The idle call state is not an interruption, so playback continues.
		activity.sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.soundService.isPlaying());
		// putExtra replaces EXTRA_STATE on the same intent, which now says ringing.
		activity.sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.soundService.isPlaying());
		// The receiver's click runs the play button's stop path, which also clears the countdown.
		assertEquals("Timer off", activity.timerView.getText().toString());
	}

	@Test
	public void settingsComeBackAfterDestroy()
	{
		launch();
		// Changes the index to 1, switches to shuffle mode and sets a 1 h 5 min timer, then
		// destroys the activity and launches a new one.
		click(IdRes.button_forward);
		click(IdRes.button_shuffle);
		click(IdRes.pick_timer);
		pickTime(1, 5, DialogInterface.BUTTON_POSITIVE);
		controller.pause().stop().destroy();
		launch();
		assertEquals(1, activity.soundIndex);
		assertEquals(1, activity.timerHours);
		assertEquals(5, activity.timerMinutes);
		assertFalse(activity.repeatMode);
		assertEquals("d2", background());
		// This test launches twice, so the stored launch count reads 2.
		assertEquals(2, preferences().getInt(AppConstants.KEY_LAUNCH_COUNT, 0));
	}

	@Test
	public void serviceShowsForegroundNotificationAndStops() throws InterruptedException
	{
		launch();
		SoundPlayerService service = activity.soundService;
		// Repeat mode, the launch default, plays with the MediaPlayer set to loop.
		assertTrue(service.mediaPlayer.isLooping());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Sounds", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Rain", playingTitle());
		// Tapping the notification opens MainActivity.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		service.stopPlayback();
		// The repeat timer restarts a 1.5 s sound every 600 ms: once stopped, it has no player to restart
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.isPlaying());
		// stopPlayback also takes the service out of the foreground.
		assertTrue(shadowOf(service).isForegroundStopped());
		// Nor does a service destroyed while a repeat is due
		service.playSound(0, true);
		service.onDestroy();
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.isPlaying());
	}
}
