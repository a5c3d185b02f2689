/*
 * Backs a ListView of topic groups, drawing the row at selectIndex white with pink text and the
 * others grey with dark text. Each row's click passes its position to the ItemOnClickListener. A
 * click does not change selectIndex, so the highlight moves only when notifyDataSetChanged(List,
 * int) is called with a new index.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.meirenbang.HuatiZuModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题组左侧分组菜单Adapter：选中的分组高亮，点击某组时回调其序号
 */
public class HuatizuMenuAdapter extends BaseAdapter {

	private List<HuatiZuModel> data = new ArrayList<HuatiZuModel>();
	private LayoutInflater inflater;
	private ItemOnClickListener l;
	/**
	 * Position of the highlighted row; defaults to 0, so the first group is highlighted until set.
	 */
	private int selectIndex;

	public HuatizuMenuAdapter(Context context, ItemOnClickListener l) {
		this.l = l;
		inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_huatizu_menu_child, parent, false);
		}
		TextView txt = (TextView) convertView.findViewById(R.id.txt);
		txt.setText(data.get(position).getTitle());
		// Both branches set both colours because a recycled view keeps the previous row's colours.
		if (position == selectIndex) {
			convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			txt.setTextColor(Color.parseColor("#E8457A"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#F0F0F0"));
			txt.setTextColor(Color.parseColor("#333333"));
		}
		// A fresh listener on every bind lets a recycled view report its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onClick(position);
			}
		});
		return convertView;
	}

	/**
	 * 换数据并选中第 selectIndex 组
	 */
	public void notifyDataSetChanged(List<HuatiZuModel> data, int selectIndex) {
		// The caller's list is kept, not copied, so later changes to it show on the next redraw.
		this.data = data;
		this.selectIndex = selectIndex;
		notifyDataSetChanged();
	}

	public interface ItemOnClickListener {
		public void onClick(int index);
	}
}
