/*
 * Holds static, process-wide viewer state: the journal flag, the flipping and zooming flags, the
 * current GLView with its zoom and document models, and a zoom anchor point. setView must run
 * before any coordinate method, because those read page bounds at the current zoom and the view's
 * scroll and size. setCenter records an anchor as a screen position plus page fractions, and
 * getCenter and getP later turn it back into page coordinates or a scroll offset. isLandScape
 * decides whether processPage also handles the following page.
 */
package org.melrodex.core;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.melrodex.core.models.DocumentModel;
import org.melrodex.core.models.ZoomModel;
import org.melrodex.ui.viewer.IView;
import org.melrodex.ui.viewer.viewers.GLView;

public class ScreenController {
	public static boolean inZoom = false;
	public static boolean isLandScape(IView view) {
		return isLandScape(view.getBase().getContext());
	}
	public static boolean isLandScape() {
		return isLandScape(view.getBase().getContext());
	}
	/**
	 * While this is true, isLandScape reports portrait without querying the display; it starts out
	 * true.
	 */
	private static boolean isJornal = true;
	private static boolean naturallandscape = true;
	public static boolean isJornal() {
		return isJornal;
	}
	public static void setIsJornal(boolean isJornal) {
		ScreenController.isJornal = isJornal;
	}
	/**
	 * Outside journal mode the two branches reduce to width > height for any of the four
	 * rotations. For example, 1920x1080 at ROTATION_90 sets naturallandscape false, and the
	 * portrait branch then returns true; 1080x1920 at ROTATION_90 sets it true, and that branch
	 * returns false.
	 */
	public static boolean isLandScape(Context context) {
		if (isJornal) {
			return false;
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			Display getOrient = ((WindowManager) context
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE)).getDefaultDisplay();
			getOrient.getMetrics(metrics);
			int screenwidth = metrics.widthPixels;
			int screenheight = metrics.heightPixels;
			int orientation = ((WindowManager) context
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			if (screenwidth > screenheight) {// Referencia Landscape
				if (orientation == Surface.ROTATION_0) {
					naturallandscape = true;
				} else if (orientation == Surface.ROTATION_180) {
					naturallandscape = true;
				} else {
					naturallandscape = false;
				}
			} else {// Referencia Portrait
				if (orientation == Surface.ROTATION_0) {
					naturallandscape = false;
				} else if (orientation == Surface.ROTATION_180) {
					naturallandscape = false;
				} else {
					naturallandscape = true;
				}
			}
			if (naturallandscape) {// Referencia Landscape
				if (orientation == Surface.ROTATION_0) {
					return true;
				}
				if (orientation == Surface.ROTATION_180) {
					return true;
				}
				if (orientation == Surface.ROTATION_90) {
					return false;
				}
				if (orientation == Surface.ROTATION_270) {
					return false;
				}
			} else {// Referencia Portrait
				if (orientation == Surface.ROTATION_0) {
					return false;
				}
				if (orientation == Surface.ROTATION_180) {
					return false;
				}
				if (orientation == Surface.ROTATION_90) {
					return true;
				}
				if (orientation == Surface.ROTATION_270) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * These three are set together by setView and read by every page-coordinate method below.
	 */
	private static GLView view;
	private static ZoomModel zoomModel;
	private static DocumentModel documentModel;
	public static DocumentModel getDocumentModel() {
		return documentModel;
	}
	public static void setView(GLView view, ZoomModel zoomModel, DocumentModel documentModel) {
		ScreenController.view = view;
		ScreenController.zoomModel = zoomModel;
		ScreenController.documentModel = documentModel;
	}
	private static boolean isflipping = false;
	private static boolean zooming = false;
	private static PointF centerPercent;
	private static PointF realCenter;
	public static void setIsFlipping(boolean isflipping) {
		ScreenController.isflipping = isflipping;
	}
	public static boolean isFlipping() {
		return isflipping;
	}
	/**
	 * Leaving zoom drops the page-fraction anchor, so getCenter and getP need a fresh setCenter
	 * afterwards.
	 */
	public static void setIsZooming(boolean zooming) {
		
		if (!zooming) {
			centerPercent = null;
		}
		ScreenController.zooming = zooming;
	}
	public static boolean isZooming() {
		return zooming;
	}
	/**
	 * Converts a view x to a fraction of the current page width at the current zoom: a scroll of
	 * 500, x 300 and a width of 2000 give 0.4.
	 */
	public static float screenToPagePercent(float x) {
		RectF bounds = documentModel.getCurrentPageObject().getBounds(zoomModel.getZoom());
		return (view.getScrollX() + x) / (bounds.right - bounds.left);
	}
	/**
	 * Scales a fraction back to a page-space length; the scroll is not subtracted.
	 */
	public static float pagePercentToScreen(float p) {
		RectF bounds = documentModel.getCurrentPageObject().getBounds(zoomModel.getZoom());
		return  p*(bounds.right - bounds.left);
	}
	public static float screenToPagePercentY(float y) {
		RectF bounds = documentModel.getCurrentPageObject().getBounds(zoomModel.getZoom());
		return (view.getScrollY() + y) / (bounds.bottom - bounds.top);
	}
	public static float pagePercentToScreenY(float p) {
		RectF bounds = documentModel.getCurrentPageObject().getBounds(zoomModel.getZoom());
		return p*(bounds.bottom - bounds.top);
	}
	/**
	 * This is integer division, so a width of 1083 gives 216.
	 */
	public static float getMargem() {
		return view.getWidth()/5;
	}
	
	/**
	 * Keeps both the raw screen point and its page fractions, which are computed against the zoom
	 * in effect at this moment.
	 */
	public static void setCenter(PointF center) {
		realCenter = new PointF(center.x, center.y);
		
		Log.d("SetCenter", "("+String.valueOf(center.x)+","+ String.valueOf(center.y)+")");
		centerPercent = new PointF(screenToPagePercent(center.x), screenToPagePercentY(center.y));
		Log.d("SetCenter2", "("+String.valueOf(centerPercent.x)+","+ String.valueOf(centerPercent.y)+")");
	}
	public static PointF getP() {
		PointF p = new PointF();
		RectF bounds = documentModel.getCurrentPageObject().getBounds(zoomModel.getZoom());
		
		// The view-size factors cancel, leaving page width times fraction minus screen x: a width
		// of 2000, fraction 0.5 and x 300 give 700, the scroll that puts that page point back at
		// the same screen x.
		p.x = ((bounds.right - bounds.left))*centerPercent.x - view.getWidth()*(realCenter.x/view.getWidth());
		p.y = ((bounds.bottom - bounds.top))*centerPercent.y - view.getHeight()*(realCenter.y/view.getHeight());
		return p;
	}
	public static void processPage(EventGLDraw process, Page page) {
		if (isLandScape(process.viewState.ctrl.getView())) {
			// This runs only when a next page exists: with 10 pages, view index 9 is skipped.
			if(page.index.viewIndex + 1 <= process.viewState.model.getPageCount() - 1 ){
				process.process(process.viewState.model.getPageObject(page.index.viewIndex + 1));	
			}
		}
	}
	public static PointF getCenter() {
		Log.d("getCenter", "("+String.valueOf(centerPercent.x)+","+ String.valueOf(centerPercent.y)+")");
		return new PointF(pagePercentToScreen(centerPercent.x), pagePercentToScreenY(centerPercent.y));
	}

}
