/*
 * Shows a titleless "how it works" dialog whose ViewFlipper pages are changed by horizontal swipes
 * on a layout inside it. The touch listener records the x position on ACTION_DOWN and compares it
 * on ACTION_UP. A rightward swipe shows the previous page and a leftward swipe the next, and
 * nothing happens at page 0 or page 7 respectively. `viewFlipper` and `lastX` are static, so they
 * are shared by every dialog this class shows.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;

public class FragmentDialogComoFunciona {

	/**
	 * Reassigned on every showDialog call, so the touch listener always works on the most recently
	 * shown dialog's flipper.
	 */
	static ViewFlipper viewFlipper;
	/**
	 * Carries the ACTION_DOWN x position over to the ACTION_UP event.
	 */
	private static float lastX;
	public static TabletBaseActivity act;
	TextView tvTitulo;

	public static void showDialog(final Activity act) {

		final Dialog dialog = new Dialog(act);
		dialog.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.como_funciona);
		
		
		viewFlipper = (ViewFlipper) dialog.findViewById(R.id.view_flipper);
		
		
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.tentei_lay);

		layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) 
	            { 
	            
		            case MotionEvent.ACTION_DOWN:
	            
		                    lastX = event.getX(); 
	
		                    break; 
			            
		            case MotionEvent.ACTION_UP: 
		            
		                    float currentX = event.getX(); 
		                    // swipe right goes back, swipe left goes forward (pages 0 to 7)
		                   
		                    if (lastX < currentX) { 
		                    
		                    	// Example: lastX 100 and currentX 300 is a right swipe; on page 0
		                    	// the break leaves the switch without flipping.
		                    	if(viewFlipper.getDisplayedChild()== 0){
		                    		
		                    		break;
		                    	}
		                    	
		                    	viewFlipper.setInAnimation(act, R.anim.slide_in_left);
	                            viewFlipper.setOutAnimation(act, R.anim.slide_out_right);
	                            viewFlipper.showPrevious();
		                          
		                    }
		                   
		                    // A separate if rather than else-if; equal x positions match neither
		                    // branch, so a tap flips nothing.
		                    if (lastX > currentX) { 
		                    
		                    	if(viewFlipper.getDisplayedChild() == 7){
		                    		
		                    		break;
		                    	}
		                    	
		                    	viewFlipper.setInAnimation(act, R.anim.slide_in_right);
	                            viewFlipper.setOutAnimation(act, R.anim.slide_out_left);
		                            viewFlipper.showNext();
		                    } 
		                    
		                    break; 
		             
	            } 
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		
		dialog.show();
	}
}
