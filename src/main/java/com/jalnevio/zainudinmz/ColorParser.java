package com.jalnevio.zainudinmz;

import android.graphics.Color;

/**
 * Parses "#rrggbb" or "#aarrggbb" colours; an unknown form throws IllegalArgumentException.
 */
final class ColorParser {

	static int parse(String color) {
		// For example "#ff0000" gives opaque red, 0xFFFF0000; "#80ff0000" the same at half alpha.
		return Color.parseColor(color);
	}
}
