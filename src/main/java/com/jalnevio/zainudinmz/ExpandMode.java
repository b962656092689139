/*
 * Holds a single constant, AUTOMATIC, and no other mode.
 */
package com.jalnevio.zainudinmz;

public enum ExpandMode {
	AUTOMATIC
}
