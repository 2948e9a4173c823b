/*
 * Stand-in for org.melrodex.common.settings.types.RotationType of the PDF viewer engine,
 * because that engine can't be had here. Only the constants BookRotationType uses; each gives
 * the matching ActivityInfo screen orientation.
 */
package org.melrodex.common.settings.types;

import android.content.pm.ActivityInfo;

public enum RotationType {

	LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),

	PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	private final int orientation;

	RotationType(final int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}
}
