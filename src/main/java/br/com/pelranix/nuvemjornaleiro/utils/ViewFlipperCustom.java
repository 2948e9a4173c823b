/*
 * Flips between children like a plain ViewFlipper, and on every draw paints one dot per child
 * along the bottom, with the displayed child in blue and the rest grey.
 */
package br.com.pelranix.nuvemjornaleiro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class ViewFlipperCustom extends ViewFlipper{
	
	 Paint paint;
	
	
	public ViewFlipperCustom(Context context) {
		super(context);
		paint = new Paint();
	}

	public ViewFlipperCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the dots land on top.
		super.dispatchDraw(canvas);
		
			// page indicator dots, centered near the bottom edge
			float w = (this.getWidth() / 2) - (this.getChildCount() * 14.0f)/ 2;
			// Sizes are raw pixels. For a width of 480 and 3 children, w starts at 240 - 21 = 219,
			// and the dots fall at 219, 233 and 247.
			float h = this.getHeight() - 15;
			
			canvas.save();
			
			for (int i = 0; i < this.getChildCount(); i++) {
				if(i == this.getDisplayedChild()){
					paint.setColor(0xff0000ff);
					canvas.drawCircle(w, h, 5, paint);
				}
				else {
					paint.setColor(0xff888888);
					canvas.drawCircle(w, h, 5, paint);
				}
				w += 14.0f;
				
			}
				
			canvas.restore();
			
	}
	

	
	
}
