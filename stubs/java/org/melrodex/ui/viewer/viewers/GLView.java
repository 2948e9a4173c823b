/*
 * Stand-in for org.melrodex.ui.viewer.viewers.GLView, the page surface of the PDF viewer engine
 * (an OpenGL view there), because that engine can't be had here. A renderer is not rebuilt:
 * here it is a plain View that takes the viewer's touches; ScreenController reads its scroll
 * and size (inherited from View) and its base view.
 */
package org.melrodex.ui.viewer.viewers;

import android.content.Context;
import android.view.View;

import org.melrodex.ui.viewer.IView;

public class GLView extends View implements IView {

	public GLView(final Context context) {
		super(context);
	}

	@Override
	public View getBase() {
		return this;
	}
}
