/*
 * Stand-in for org.melrodex.ui.viewer.ViewerActivityController of the PDF viewer engine, because
 * that engine can't be had here. ViewerActivity.getController() returns it; jumpToPage moves the
 * viewer's current page (the thumbnail strip calls it).
 */
package org.melrodex.ui.viewer;

public class ViewerActivityController {

	private final ViewerActivity activity;

	ViewerActivityController(final ViewerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Makes page viewIndex (0-based) current. The stand-in shows whole pages without zoom or
	 * history, so the offsets and addToHistory have nothing to act on.
	 */
	public void jumpToPage(final int viewIndex, final float offsetX, final float offsetY, final boolean addToHistory) {
		activity.irParaPagina(viewIndex);
	}

	/** The page view (read through ViewState.ctrl by ScreenController). */
	public IView getView() {
		return activity.getPageView();
	}
}
