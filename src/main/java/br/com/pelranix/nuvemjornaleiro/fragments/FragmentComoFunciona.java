/*
 * Swipe-driven walkthrough in which a ViewFlipper holds the pages and a circle indicator mirrors
 * the displayed one. The touch listener records x on ACTION_DOWN and compares it on ACTION_UP: a
 * rightward swipe shows the previous page and a leftward one the next, each with animations
 * matching its direction. After every touch event the indicator is set to the flipper's current
 * child and redrawn.
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;

import com.viewpagerindicator.CirclePageIndicatorViewFlipper;

public class FragmentComoFunciona extends Fragment {

	ViewFlipper viewFlipper;

	TextView tvTitulo;

	public static BaseActivity act;

	CirclePageIndicatorViewFlipper cpIndicator;

	
	/**
	 * X position of the last ACTION_DOWN, kept between events so ACTION_UP can tell the swipe
	 * direction.
	 */
	private float lastX;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.como_funciona, container, false);
		viewFlipper = (ViewFlipper) v.findViewById(R.id.view_flipper);
		
		cpIndicator = (CirclePageIndicatorViewFlipper) v.findViewById(R.id.cpIndicator);
		cpIndicator.setViewFlipper(viewFlipper);
		cpIndicator.setPageColor(getResources().getColor(R.color.azul_claro_novo));
		cpIndicator.setFillColor(getResources().getColor(com.jornaleiro.leitor.R.color.cinza));
		cpIndicator.setRadius(8);
	
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					lastX = event.getX();
					// Returning true claims the gesture; without it the view would not receive the
					// following ACTION_UP.
					return true;
				}
				case MotionEvent.ACTION_UP: {
					float tmp = event.getX();
					// se o tmp for maior , o lastX ta para esquerda
					if (lastX < tmp) {

						// This break leaves only the switch, so the indicator update below still
						// runs; on the first page a rightward swipe does nothing.
						if (viewFlipper.getDisplayedChild() == 0)
							break;

						// define animacao de entrada
						viewFlipper.setInAnimation(getActivity(),
								R.anim.slide_in_left);
						// define animacao de saida
						viewFlipper.setOutAnimation(getActivity(),
								R.anim.slide_out_right);
						viewFlipper.showPrevious();
					}

					// Equal positions, as in a tap without movement, match neither branch and
					// leave the page unchanged.
					if (lastX > tmp) {
						if (viewFlipper.getDisplayedChild() == 9)
							break;
						viewFlipper.setInAnimation(getActivity(),
								R.anim.slide_in_right);

						viewFlipper.setOutAnimation(getActivity(),
								R.anim.slide_out_left);
						viewFlipper.showNext();
					}
				}
					break;
				}

				// Runs for every action, moves included, and the false result lets those events
				// pass on.
				int item = viewFlipper.getDisplayedChild();
				cpIndicator.setCurrentDisplayedChild(item);
				cpIndicator.invalidate();
				return false;
			}

		});
		
		return v;
	}

	

}
