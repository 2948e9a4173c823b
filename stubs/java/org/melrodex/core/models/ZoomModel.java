/*
 * Stand-in for org.melrodex.core.models.ZoomModel of the PDF viewer engine, because that engine
 * can't be had here. The viewer stand-in does not zoom, so the zoom stays 1.
 */
package org.melrodex.core.models;

public class ZoomModel {

	private final float zoom = 1.0f;

	public float getZoom() {
		return zoom;
	}
}
