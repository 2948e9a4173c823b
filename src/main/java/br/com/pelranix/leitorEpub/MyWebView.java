/*
 * A WebView that sends each touch event through a GestureDetector before its normal handling. A
 * horizontal fling shows a toast naming the swipe direction. The overridden listener callbacks
 * return false, so events also reach the WebView's own touch handling.
 */
package br.com.pelranix.leitorEpub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Toast;

public class MyWebView extends WebView {

	GestureDetector gestureDetector;
	/**
	 * The swipe limits are raw pixel and pixel-per-second values: horizontal travel over 120,
	 * vertical drift no more than 250, and horizontal speed over 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	Context mContext;

	public MyWebView(Context context) {
		super(context);
		mContext = context;
		initGesture(context);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initGesture(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initGesture(context);
	}

	/**
	 * Calling this again replaces the detector and its listener.
	 */
	public void initGesture(Context context) {
		mContext = context;
		gestureDetector = new GestureDetector(context, new MyGestureDetector());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pass the touch event to the gesture detector.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		// Let the WebView handle all other touch events.
		return super.onTouchEvent(event);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Any exception in the checks is swallowed, and the fling reports false.
			try {

				// A fling drifting more than 250px vertically, for example 300px, is not treated
				// as a swipe.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Toast.makeText(mContext, "Left Swipe", Toast.LENGTH_SHORT).show();
				}
				// left to right swipe
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Toast.makeText(mContext, "Right Swipe", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
			return false;
		}

		/**
		 * Defers to the default listener.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
}
