/*
 * Stand-in for org.melrodex.core.EventGLDraw, the page-drawing event of the PDF viewer engine,
 * because that engine (and its OpenGL renderer) can't be had here. Only the members
 * ScreenController.processPage uses; the drawing itself belongs to a renderer, which is not
 * rebuilt, so process is left to a subclass.
 */
package org.melrodex.core;

public abstract class EventGLDraw {

	public final ViewState viewState;

	protected EventGLDraw(final ViewState viewState) {
		this.viewState = viewState;
	}

	/** Draws one page; true when it was drawn. */
	public abstract boolean process(Page page);
}
