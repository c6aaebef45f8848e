/*
 * Aliases the ids of the options menu and the context menu.
 */
package com.renvovo.sounds.core;

// Resource ids of type menu, read by the app's classes.
final class MenuRes {
	static final int context_menu = R.menu.context_menu;
	static final int main_menu = R.menu.main_menu;
}
