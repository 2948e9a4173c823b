/*
 * Stand-in for org.melrodex.core.Page of the PDF viewer engine, because that engine can't be
 * had here. A page of the open document: its index and its size (PDF points at zoom 1).
 */
package org.melrodex.core;

import android.graphics.RectF;

public class Page {

	public final PageIndex index;

	private final float largura;

	private final float altura;

	public Page(final int viewIndex, final float largura, final float altura) {
		this.index = new PageIndex(viewIndex);
		this.largura = largura;
		this.altura = altura;
	}

	/** The page rectangle at the given zoom. */
	public RectF getBounds(final float zoom) {
		return new RectF(0, 0, largura * zoom, altura * zoom);
	}
}
