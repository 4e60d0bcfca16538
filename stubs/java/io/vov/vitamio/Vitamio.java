// Stands in for Vitamio's set-up (not served): the stand-in player is the platform's VideoView, which
// needs no native library unpacked, so initialize only records that it ran.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	private static boolean initialized;

	/**
	 * Vitamio checks for its unpacked native libraries; this flag is only set by initialize in the
	 * same process.
	 */
	public static boolean isInitialized(Context context) {
		return initialized;
	}

	public static boolean initialize(Context context, int rawId) {
		initialized = true;
		return true;
	}
}
