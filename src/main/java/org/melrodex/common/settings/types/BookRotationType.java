/*
 * Lists the book rotation preference choices, each pairing a label string resolved once from
 * resources with an optional RotationType.
 */
package org.melrodex.common.settings.types;

import org.melrodex.R;
import org.emdev.BaseDroidApp;
import org.emdev.utils.enums.ResourceConstant;

public enum BookRotationType implements ResourceConstant {
    UNSPECIFIED(R.string.pref_rotation_unspecified, null),
    LANDSCAPE(R.string.pref_rotation_land, RotationType.LANDSCAPE),
    PORTRAIT(R.string.pref_rotation_port, RotationType.PORTRAIT);

    private final String resValue;

    private final RotationType orientation;

    BookRotationType(final int id, final RotationType orientation) {
        // Resolved when the enum class loads, so BaseDroidApp.context must already be set by then.
        this.resValue = BaseDroidApp.context.getString(id);
        this.orientation = orientation;
    }

    @Override
    public String getResValue() {
        return resValue;
    }

    /**
     * UNSPECIFIED holds no orientation, so it yields the fallback's value; the other constants
     * ignore the fallback.
     */
    public int getOrientation(final RotationType fallback) {
        return (orientation != null ? orientation : fallback).getOrientation();
    }
}
