package br.com.pelranix.leitorEpub;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One fragment per page, taken from the list. Pages that leave the pager are removed rather than
 * kept, so a new adapter built after a font or mode change shows its own new fragments.
 */
public class MyPageAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}
}
