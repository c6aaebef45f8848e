/*
 * Aliases the string ids the app reads, so dialogs, buttons, toasts, the timer view and store
 * links name them through StringRes. Each value is the generated R.string id, unchanged.
 */
package com.renvovo.sounds.core;

// Resource ids of type string, read by the app's classes.
final class StringRes {
	static final int adInterstetialId = R.string.adInterstetialId;
	static final int app_name = R.string.app_name;
	static final int b6_4EPK = R.string.b6_4EPK;
	static final int button_bought_text = R.string.button_bought_text;
	static final int button_buy_text = R.string.button_buy_text;
	static final int button_start_timer = R.string.button_start_timer;
	static final int button_stop_timer = R.string.button_stop_timer;
	static final int exit_dialog_text = R.string.exit_dialog_text;
	static final int exit_dialog_title = R.string.exit_dialog_title;
	static final int market_all_apps_link = R.string.market_all_apps_link;
	static final int market_rate_link = R.string.market_rate_link;
	static final int parents_main_text = R.string.parents_main_text;
	static final int parents_main_text_done = R.string.parents_main_text_done;
	static final int rate_dialog_text = R.string.rate_dialog_text;
	static final int rate_dialog_title = R.string.rate_dialog_title;
	static final int set_as_alarm_text = R.string.set_as_alarm_text;
	static final int set_as_ringtone_text = R.string.set_as_ringtone_text;
	static final int set_as_sdcard_text = R.string.set_as_sdcard_text;
	static final int set_as_wallpaper_error = R.string.set_as_wallpaper_error;
	static final int set_timer = R.string.set_timer;
	static final int text_timer_off = R.string.text_timer_off;
}
