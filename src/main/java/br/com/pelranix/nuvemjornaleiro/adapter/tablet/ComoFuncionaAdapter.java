/*
 * Pages a ViewPager through eight fixed tutorial images. Each page is a new ImageView added to the
 * pager when the page is instantiated and removed in destroyItem. The view itself is returned as
 * the page key, which is why isViewFromObject compares by identity.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelranix.nuvemjornaleiro.activity.R;

public class ComoFuncionaAdapter extends PagerAdapter {


	/**
	 * Array order is page order, and getCount returns its length, so adding a drawable here adds a
	 * page.
	 */
	private static final int[] imgs = { R.drawable.como_funciona_tablet_android_01, R.drawable.como_funciona_tablet_android_02,
										R.drawable.como_funciona_tablet_android_03, R.drawable.como_funciona_tablet_android_04,
										R.drawable.como_funciona_tablet_android_05, R.drawable.como_funciona_tablet_android_06,
										R.drawable.como_funciona_tablet_android_07, R.drawable.como_funciona_tablet_android_08};
	
	TextView tv;
	
	public ComoFuncionaAdapter(TextView tv) {
		this.tv = tv;
	}
	

	@Override
	public int getCount() {
		return imgs.length;
	}


	@Override
	public View instantiateItem(ViewGroup container, int position) {
		ViewPager vPager = ((ViewPager) container);
		ImageView im = new ImageView(vPager.getContext());
		im.setImageResource(imgs[position]);
		vPager.addView(im);
		return im;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
