/*
 * Shows a list of tracking entries, one row per model with its time and its text, reusing recycled
 * rows through a holder kept in each view's tag.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.wode.WuliuxinxiModel;

import java.util.ArrayList;
import java.util.List;

public class WuliuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Empty until notifyDataSetChanged(List) replaces it with the caller's list, which is kept,
	 * not copied.
	 */
	private List<WuliuxinxiModel.Model> data;

	public WuliuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		data = new ArrayList<WuliuxinxiModel.Model>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WuliuxinxiModel.Model model = data.get(position);
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.activity_wuliuxinxi_child, null);
			holder.time = (TextView) convertView.findViewById(R.id.wuliu_child_time);
			holder.context = (TextView) convertView.findViewById(R.id.wuliu_child_context);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		holder.time.setText(model.getTime());
		holder.context.setText(model.getContext());
		return convertView;
	}

	/**
	 * A null list would make getCount throw on the next layout pass.
	 */
	public void notifyDataSetChanged(List<WuliuxinxiModel.Model> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public class ChildHolder {
		TextView time, context;
	}
}
