/*
 * Aliases the layout ids of the main screen and the parents screen.
 */
package com.renvovo.sounds.core;

// Resource ids of type layout, read by the app's classes.
final class LayoutRes {
	static final int main = R.layout.main;
	static final int parents = R.layout.parents;
}
