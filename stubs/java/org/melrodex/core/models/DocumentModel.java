/*
 * Stand-in for org.melrodex.core.models.DocumentModel of the PDF viewer engine, because that
 * engine can't be had here. The pages of the open document and which one is current
 * (0-based view index).
 */
package org.melrodex.core.models;

import org.melrodex.core.Page;

public class DocumentModel {

	private final Page[] paginas;

	private int paginaAtual;

	public DocumentModel(final Page[] paginas) {
		this.paginas = paginas;
	}

	public int getPageCount() {
		return paginas.length;
	}

	public Page getPageObject(final int viewIndex) {
		return viewIndex >= 0 && viewIndex < paginas.length ? paginas[viewIndex] : null;
	}

	public int getCurrentViewPageIndex() {
		return paginaAtual;
	}

	public Page getCurrentPageObject() {
		return getPageObject(paginaAtual);
	}

	/** Makes the given page current, kept within the document. */
	public void setCurrentPageIndex(final int viewIndex) {
		paginaAtual = Math.max(0, Math.min(viewIndex, paginas.length - 1));
	}
}
