/*
 * Holds four int constants, each named after its own hex value, for code that needs fixed ids.
 */
package com.kotlin.trivialdrive;

// Raw Android resource identifiers.
public final class ResourceIds {
    /**
     * These are compile-time constants, so callers inline the values and must be recompiled after
     * any change.
     */
    public static final int resourceId7f0800ab = 0x7f0800ab;
    public static final int resourceId7f0800ad = 0x7f0800ad;
    public static final int resourceId7f0800b2 = 0x7f0800b2;
    public static final int resourceId7f0800fa = 0x7f0800fa;
}
