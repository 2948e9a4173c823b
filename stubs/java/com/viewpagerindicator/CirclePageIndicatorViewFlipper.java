/*
 * Stand-in for com.viewpagerindicator.CirclePageIndicatorViewFlipper, a ViewFlipper variant of
 * ViewPagerIndicator's CirclePageIndicator that is not in the published library (2.4.1 has only
 * the ViewPager one), so it can't be had here. A small View that draws one dot per child of the
 * ViewFlipper, in the page colour, and the current child's dot in the fill colour.
 * Only the members the app calls; inflated from XML.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

public class CirclePageIndicatorViewFlipper extends View {

	private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewFlipper viewFlipper;

	private float radius = 3;

	private int currentChild;

	public CirclePageIndicatorViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintPage.setStyle(Paint.Style.FILL);
		paintPage.setColor(0xFFBBBBBB);
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(0xFF333333);
	}

	public void setViewFlipper(ViewFlipper viewFlipper) {
		this.viewFlipper = viewFlipper;
		this.currentChild = viewFlipper.getDisplayedChild();
		requestLayout();
		invalidate();
	}

	public void setPageColor(int pageColor) {
		paintPage.setColor(pageColor);
		invalidate();
	}

	public void setFillColor(int fillColor) {
		paintFill.setColor(fillColor);
		invalidate();
	}

	/** Dot radius in pixels, as in CirclePageIndicator. */
	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	public void setCurrentDisplayedChild(int currentChild) {
		this.currentChild = currentChild;
		invalidate();
	}

	private int quantidade() {
		return viewFlipper == null ? 0 : viewFlipper.getChildCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = quantidade();
		// Dots 2r wide with r between them, as CirclePageIndicator lays them out.
		int largura = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
		int altura = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(largura, widthMeasureSpec), resolveSize(altura, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = quantidade();
		if (count == 0) {
			return;
		}
		float passo = 3 * radius;
		float larguraDots = count * 2 * radius + (count - 1) * radius;
		float areaLargura = getWidth() - getPaddingLeft() - getPaddingRight();
		float x0 = getPaddingLeft() + (areaLargura - larguraDots) / 2 + radius;
		float areaAltura = getHeight() - getPaddingTop() - getPaddingBottom();
		float cy = getPaddingTop() + areaAltura / 2;

		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x0 + i * passo, cy, radius, paintPage);
		}
		if (currentChild >= 0 && currentChild < count) {
			canvas.drawCircle(x0 + currentChild * passo, cy, radius, paintFill);
		}
	}
}
