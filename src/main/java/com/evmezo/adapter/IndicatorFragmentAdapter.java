/*
 * Supplies a ViewPager with one IndicatorFragment per ad in datas and gives each page the shared
 * click listener. notifyDataSetChanged(List) copies the new ads into the adapter's own list, and
 * getItemPosition then makes the pager rebuild every page.
 */
package com.evmezo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evmezo.model.shiyong.GoodsAdModel;
import com.evmezo.view.IndicatorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 实用达ViewPager Adapter
 *
 */
public class IndicatorFragmentAdapter extends FragmentStatePagerAdapter {
	
	private View.OnClickListener l;
	private List<GoodsAdModel> datas = new ArrayList<GoodsAdModel>();
	
	public IndicatorFragmentAdapter(FragmentManager fm, View.OnClickListener l) {
		super(fm);
		this.l = l;
	}

	@Override
	public Fragment getItem(int position) {
		GoodsAdModel adModel = datas.get(position);
		return IndicatorFragment.newInstance(adModel, l);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page that the superclass returns without calling getItem, such as one restored from
		// saved state, would otherwise have no listener, so it is set here on every page.
		IndicatorFragment fragment = (IndicatorFragment) super.instantiateItem(container, position);
		fragment.l = l;
		return fragment;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// After new ads every page is made again, so no page keeps showing an old ad.
		return POSITION_NONE;
	}
	
	/**
	 * 更新数据
	 * 
	 * @param value
	 */
	public void notifyDataSetChanged(List<GoodsAdModel> value) {
		// The ads are copied, so the caller's list can change afterward without affecting the
		// pager. A null list throws at addAll.
		datas.clear();
		datas.addAll(value);
		notifyDataSetChanged();
	}

}
