/*
 * Aliases bool resources, which the app reads as flags that can differ by resource configuration.
 */
package com.renvovo.sounds.core;

// Resource ids of type bool, read by the app's classes.
final class BoolRes {
	static final int play_all = R.bool.play_all;
	static final int portrait_only = R.bool.portrait_only;
	static final int show_song_title = R.bool.show_song_title;
}
