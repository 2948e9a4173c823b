/*
 * Stand-in for org.melrodex.ui.viewer.GalleryView, the thumbnail-strip plug-in point of the PDF
 * viewer engine, because that engine can't be had here. The app's GalleryViewLeitor extends it
 * and is installed with ViewerActivity.setGalleryView.
 */
package org.melrodex.ui.viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.melrodex.core.models.DocumentModel;

public abstract class GalleryView {

	/** Builds the strip into the viewer's main frame; called once from ViewerActivity.onCreate. */
	public abstract void createGallery(ViewerActivity ac, LayoutInflater layoutInflater,
			Bundle savedInstanceState, FrameLayout main);

	/** Called on a tap on the page, with the document to show the current page of. */
	public abstract void showGallery(DocumentModel dm);

	/** Called when the page is turned by a swipe. */
	public abstract void hideGallery();
}
