package br.com.pelranix.leitorEpub;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that doesn't page by swiping: touches go to the page's own views, and pages change only
 * through setCurrentItem.
 */
public class ViewPagerNaoPaginavel extends ViewPager {

	public ViewPagerNaoPaginavel(Context context) {
		super(context);
	}

	public ViewPagerNaoPaginavel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
