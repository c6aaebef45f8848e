/*
 * Holds strings that several classes must spell the same way: intent and preference keys, the
 * remove-ads SKU and its payload, and the parts that build a copied sound's file name.
 */
package com.renvovo.sounds.core;

// Keys and fixed values shared by the app's classes.
final class AppConstants {
	static final String KEY_DEBUG_TAG = "sounds";
	static final String SKU_REMOVE_ADS = "remove_ads";
	static final String DEBUG_PAYLOAD = "remove_ads_payload";
	static final String TEST_DEVICE_ID = "TEST_DEVICE_ID";
	static final String EXTRA_SOUND_INDEX = "sound_index";
	// The raw sounds are Ogg Vorbis files, copied out as "<title>.ogg".
	static final String MIME_TYPE = "audio/ogg";
	static final String FILE_NAME_SEPARATOR = ".";
	static final String FILE_EXTENSION = "ogg";
	// Preference keys
	static final String KEY_TIMER_HOURS = "timer_hours";
	static final String KEY_TIMER_MINUTES = "timer_minutes";
	/**
	 * Has the same text as EXTRA_SOUND_INDEX, so an intent extra and a preference share one key.
	 */
	static final String KEY_SOUND_INDEX = "sound_index";
	static final String KEY_LAUNCH_COUNT = "launch_count";
	static final String KEY_REPEAT_MODE = "repeat_mode";
}
