/*
 * Aliases every view and menu item id the app looks up, so code names them through IdRes rather
 * than R.id. Each value is the generated id itself, so IdRes.button_play and R.id.button_play find
 * the same view. Tests pass these ids to findViewById and to menu items built for
 * onOptionsItemSelected and onContextItemSelected.
 */
package com.renvovo.sounds.core;

// Resource ids of type id, read by the app's classes.
final class IdRes {
	static final int adView = R.id.adView;
	static final int button_backward = R.id.button_backward;
	static final int button_forward = R.id.button_forward;
	static final int button_open = R.id.button_open;
	static final int button_play = R.id.button_play;
	static final int button_rate = R.id.button_rate;
	static final int button_shop_buy_removeads = R.id.button_shop_buy_removeads;
	static final int button_shop_restore = R.id.button_shop_restore;
	static final int button_shuffle = R.id.button_shuffle;
	static final int button_try_more = R.id.button_try_more;
	static final int buttons_purchase_holder = R.id.buttons_purchase_holder;
	/**
	 * The context_menu_* ids reach onContextItemSelected, and the menu_* ids reach
	 * onOptionsItemSelected, as the tests drive them.
	 */
	static final int context_menu_alarm = R.id.context_menu_alarm;
	static final int context_menu_notification = R.id.context_menu_notification;
	static final int context_menu_ringtone = R.id.context_menu_ringtone;
	static final int main_layout = R.id.main_layout;
	static final int menu_alarm = R.id.menu_alarm;
	static final int menu_for_parents = R.id.menu_for_parents;
	static final int menu_more_apps = R.id.menu_more_apps;
	static final int menu_rateus = R.id.menu_rateus;
	static final int menu_ringtone = R.id.menu_ringtone;
	static final int menu_timer = R.id.menu_timer;
	static final int menu_wallpaper = R.id.menu_wallpaper;
	static final int pick_timer = R.id.pick_timer;
	static final int rate_button1 = R.id.rate_button1;
	static final int remove_ads_textview = R.id.remove_ads_textview;
	static final int seekingBar_volume = R.id.seekingBar_volume;
	static final int song_title = R.id.song_title;
	static final int timer_view = R.id.timer_view;
}
