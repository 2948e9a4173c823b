/*
 * Stand-in for org.melrodex.ui.viewer.IView, the page-view interface of the PDF viewer engine,
 * because that engine can't be had here. Only getBase, which ScreenController uses.
 */
package org.melrodex.ui.viewer;

import android.view.View;

public interface IView {

	/** The Android view behind this page view. */
	View getBase();
}
