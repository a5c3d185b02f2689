/*
 * Lists exchange options, each showing an amount and a price in points or in score, with a radio
 * icon marking one selected row. The selection is a single index held here. setIndex changes it,
 * getView compares each position against it, and getSelectModel returns the model at that index.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.shiyong.ExchangeModel;

import java.util.ArrayList;
import java.util.List;

public class YouhuiquanJidianAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ExchangeModel.Model> data;
	/**
	 * Defaults to 0, so the first row shows as selected before any setIndex call.
	 */
	private long index = 0;

	public YouhuiquanJidianAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		data = new ArrayList<ExchangeModel.Model>();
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
		ExchangeModel.Model model = data.get(position);

		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.activity_youhuiquan_jidian_child, null);
			holder.title_txt = (TextView) convertView.findViewById(R.id.youhuiquan_jidian_child_title);
			holder.detail_txt = (TextView) convertView.findViewById(R.id.youhuiquan_jidian_child_detail);
			holder.line = (TextView) convertView.findViewById(R.id.youhuiquan_jidian_child_line);
			holder.endLine = (TextView) convertView.findViewById(R.id.youhuiquan_jidian_child_end_line);
			holder.redioBtn = (RelativeLayout) convertView.findViewById(R.id.youhuiquan_jidian_child_redio_btn);
			holder.redioIcon = (ImageView) convertView.findViewById(R.id.youhuiquan_jidian_child_redio);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		if (position == data.size() - 1) {
			holder.line.setBackgroundColor(Color.parseColor("#ffffffff"));
			holder.endLine.setVisibility(View.VISIBLE);
		} else {
			holder.line.setBackgroundColor(Color.parseColor("#999999"));
			holder.endLine.setVisibility(View.GONE);
		}

		// The title adds a currency suffix to the amount, and the detail gives the exchange price
		// in points or in score.
		holder.title_txt.setText(model.getMoney() + "元");
		holder.detail_txt.setText("兑换价  " + model.getPoints() + "积点  或  " + model.getScores() + "积分");
		// The long index is compared with the int position, so at most one row shows the selected
		// icon, and none does when index is out of range.
		if (position == index) {
			holder.redioIcon.setImageResource(R.drawable.redio_select);
		} else {
			holder.redioIcon.setImageResource(R.drawable.redio_no_select);
		}

		return convertView;
	}

	/**
	 * Null when the list is empty or index is at or past its end. Replacing the list does not
	 * reset index.
	 */
	public ExchangeModel.Model getSelectModel() {
		// A negative index passes the bound check and makes data.get throw.
		return index < data.size() ? data.get((int) index) : null;
	}

	/**
	 * Does not redraw; the radio icons change only after notifyDataSetChanged or another rebind.
	 */
	public void setIndex(long index) {
		this.index = index;
	}

	/**
	 * Replaces the list but keeps index, so the selection points at the same position in the new
	 * list.
	 */
	public void notifyDataSetChanged(List<ExchangeModel.Model> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public class ChildHolder {
		TextView title_txt, detail_txt, line, endLine;
		RelativeLayout redioBtn;
		ImageView redioIcon;
	}
}
