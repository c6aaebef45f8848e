/*
 * Runs the app once in the Robolectric host and prints the main screen's state to standard output:
 * the title, the timer text, the background's entry name, whether the service plays, and the entry
 * names of the layout's visible children. It asserts nothing, so it passes whenever the launch
 * does.
 */
package com.renvovo.sounds.core;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host and prints what the main screen shows: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void show()
	{
		MainActivity activity = AppHost.launch().get();
		System.out.println("Title: " + activity.songTitleView.getText());
		System.out.println("Timer: " + activity.timerView.getText());
		System.out.println("Background: " + activity.getResources().getResourceEntryName(
			shadowOf(activity.mainLayout.getBackground()).getCreatedFromResId()));
		System.out.println("Playing: " + activity.soundService.isPlaying());
		ViewGroup layout = activity.mainLayout;
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			View child = layout.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE)
				System.out.println("Shown: " + activity.getResources().getResourceEntryName(child.getId()));
		}
	}
}
