/*
 * A WebView that passes each scroll-offset change to an optional listener after the normal scroll
 * handling runs.
 */
package br.com.pelranix.leitorEpub;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class MyWebSroll extends WebView{

	private OnScrollChangedCallback mOnScrollChangedCallback;
	
	
	
	public MyWebSroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyWebSroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebSroll(Context context) {
		super(context);
	}

	/**
	 * l and t are the new horizontal and vertical scroll offsets. With no listener set, only the
	 * log line and the superclass call run.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		Log.d("Tadeu", "onScrollChanged");
		super.onScrollChanged(l, t, oldl, oldt);
		if(mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t);
	}

	public OnScrollChangedCallback getOnScrollChangedCallback() {
		Log.d("Tadeu", "getOnScrollChangedCallback");
		return mOnScrollChangedCallback;
	}

	/**
	 * Replaces any earlier listener, and passing null stops the notifications.
	 */
	public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
		Log.d("Tadeu", "setOnScrollChangedCallback");
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	/**
	 * Implement in the activity/fragment/view that you want to listen to the webview
	 */
	public interface OnScrollChangedCallback {
		public void onScroll(int l, int t);
	}
}
