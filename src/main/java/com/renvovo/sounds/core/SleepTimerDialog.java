/*
 * Adds nothing to TimePickerDialog. The constructor passes the listener, the starting time and the
 * 24-hour flag straight through.
 */
package com.renvovo.sounds.core;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The sleep timer's time picker. MainActivity sets its buttons: Start is the dialog itself, so
 * that the picked time reaches the listener's onTimeSet, and Stop clears the timer.
 */
class SleepTimerDialog extends TimePickerDialog {

	SleepTimerDialog(Context context, OnTimeSetListener listener, int hour, int minute, boolean is24)
	{
		super(context, listener, hour, minute, is24);
	}
}
