/*
 * Must run before any activity is built, because MainActivity binds and plays during setup and
 * reads the media info provider and bind mapping set here. The service is created outside any
 * activity, and that one instance answers every bind in the test. Idling the looper at the end
 * lets the queued service connection and the autoplay run before callers inspect the activity.
 */
package com.renvovo.sounds.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the host's part, as a device would: the media decoder knows every sound (1.5 s long) and
 * binding reaches a created SoundPlayerService. Then MainActivity starts as the launcher starts it.
 */
final class AppHost {

	static ActivityController<MainActivity> launch()
	{
		// MediaInfo(1500, 0) gives every source a 1500 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(application, SoundPlayerService.class);
		// create() runs onCreate, so the service is ready before onBind hands out its binder.
		SoundPlayerService service = Robolectric.buildService(SoundPlayerService.class, intent).create().get();
		shadowOf(application).setComponentNameAndServiceForBindService(
			new ComponentName(application, SoundPlayerService.class), service.onBind(intent));
		// setup() takes the activity through create, start, postCreate and resume, as a normal
		// launch would.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
}
