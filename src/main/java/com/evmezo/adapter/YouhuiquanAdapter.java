/*
 * Lists coupons with a title of amount and code, an expiry line, and a button whose look and
 * action follow each coupon's status. Only status 0 wires the button to the listener passed in,
 * with the coupon as the button's tag. The type given at construction changes only that button's
 * label.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.shiyong.CouponModel;

import java.util.ArrayList;
import java.util.List;

public class YouhuiquanAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CouponModel> data;
	private View.OnClickListener l;
	/**
	 * Set once in the constructor: 0 labels usable coupons with the shiyong string, and any other
	 * value uses keyong.
	 */
	private int type = 0;

	public YouhuiquanAdapter(Context context, int type, View.OnClickListener l) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<CouponModel>();
		this.l = l;
		this.type = type;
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
		CouponModel model = data.get(position);

		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.activity_youhuiquan_child, null);
			holder.title_txt = (TextView) convertView.findViewById(R.id.youhuiquan_child_title);
			holder.detail_txt = (TextView) convertView.findViewById(R.id.youhuiquan_child_detail);
			holder.line = (TextView) convertView.findViewById(R.id.youhuiquan_child_line);
			holder.endLine = (TextView) convertView.findViewById(R.id.youhuiquan_child_end_line);
			holder.btn = (Button) convertView.findViewById(R.id.youhuiquan_child_btn);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// Only the row at data.size() - 1 gets the white divider and the end line, so a one-item
		// list shows the end line on its only row.
		if (position == data.size() - 1) {
			holder.line.setBackgroundColor(Color.parseColor("#ffffffff"));
			holder.endLine.setVisibility(View.VISIBLE);
		} else {
			holder.line.setBackgroundColor(Color.parseColor("#999999"));
			holder.endLine.setVisibility(View.GONE);
		}

		// The title joins the money, a string resource and the code; the detail puts another
		// resource before getEndAt.
		holder.title_txt.setText(model.getMoney() + context.getString(R.string.yuanshibiemamaohao) + model.getCode());
		holder.detail_txt.setText(context.getString(R.string.youxiaoqizhimaohao) + model.getEndAt());
		// Status 0 is the only clickable case; statuses 1 and 2 show a label on the delete_btn
		// background, and any other value hides the button.
		if (model.getStatus() == 0) {
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setBackgroundResource(R.drawable.login_btn);
			if (type == 0) {
				holder.btn.setText(context.getString(R.string.shiyong));
			} else {
				holder.btn.setText(context.getString(R.string.keyong));
			}
			holder.btn.setTag(model);
			holder.btn.setOnClickListener(l);
		} else if (model.getStatus() == 1) {
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setBackgroundResource(R.drawable.delete_btn);
			holder.btn.setText(context.getString(R.string.yishiyong));
			// Clearing the listener matters because rows are recycled: a view last bound to a
			// status 0 coupon would otherwise keep calling l with that coupon.
			holder.btn.setOnClickListener(null);
		} else if (model.getStatus() == 2) {
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setBackgroundResource(R.drawable.delete_btn);
			holder.btn.setText(context.getString(R.string.yiguoqi));
			holder.btn.setOnClickListener(null);
		} else {
			holder.btn.setVisibility(View.GONE);
			holder.btn.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Keeps the caller's list itself and redraws every visible row.
	 */
	public void notifyDataSetChanged(List<CouponModel> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public class ChildHolder {
		TextView title_txt, detail_txt, line, endLine;
		Button btn;
	}
}
