/*
 * Supplies ViewPager pages from a fragment list set through setAdapterData. Until that list is
 * set, it reports no pages and getItem returns null.
 */
package com.zalrero.sh.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> mFragments;

	public TabPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	/**
	 * Kept by reference; the pager picks up changes after notifyDataSetChanged.
	 */
	public void setAdapterData(List<Fragment> fragmentList) {
		this.mFragments = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag = null;
		if (mFragments != null) {
			frag = mFragments.get(position);
		}
		return frag;
	}

	@Override
	public int getCount() {
		int listSize = 0;
		if (mFragments != null) {
			listSize = mFragments.size();
		}
		return listSize;
	}

}
