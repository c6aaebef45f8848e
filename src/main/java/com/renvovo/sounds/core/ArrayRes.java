/*
 * Aliases one array id so that code names it through ArrayRes.
 */
package com.renvovo.sounds.core;

// Resource ids of type array, read by the app's classes.
final class ArrayRes {
	static final int sounds_array = R.array.sounds_array;
}
