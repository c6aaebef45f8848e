/*
 * Aliases drawable ids. Tests compare a button's background with these to tell play from pause and
 * repeat from shuffle.
 */
package com.renvovo.sounds.core;

// Resource ids of type drawable, read by the app's classes.
final class DrawableRes {
	static final int ic_launcher = R.drawable.ic_launcher;
	static final int pause64_ = R.drawable.pause64_;
	static final int play64_ = R.drawable.play64_;
	static final int repeat64_ = R.drawable.repeat64_;
	static final int shuffle64_ = R.drawable.shuffle64_;
}
