/*
 * Stand-in for the page index of the PDF viewer engine (the type of Page.index), because that
 * engine can't be had here. Only the view index ScreenController reads.
 */
package org.melrodex.core;

public class PageIndex {

	/** 0-based position of the page in the viewer. */
	public final int viewIndex;

	public PageIndex(final int viewIndex) {
		this.viewIndex = viewIndex;
	}
}
