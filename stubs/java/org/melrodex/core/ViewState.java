/*
 * Stand-in for the view state of the PDF viewer engine (the type of EventGLDraw.viewState),
 * because that engine can't be had here. Only the two fields ScreenController reads.
 */
package org.melrodex.core;

import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.ViewerActivityController;

public class ViewState {

	public final ViewerActivityController ctrl;

	public final DocumentModel model;

	public ViewState(final ViewerActivityController ctrl, final DocumentModel model) {
		this.ctrl = ctrl;
		this.model = model;
	}
}
