/*
 * Adapter for the compact goods rows, showing image, brand and name, and an apply button.
 * selectType is set with the data through notifyDataSetChanged(List, int) and picks which bottom
 * layout shows. Images come from BitmapUtil's file cache, or from an AsyncImageLoader keyed by the
 * image view's URL tag, so late results for a recycled row are dropped. The button carries its
 * model to the listener passed into the constructor.
 */
package com.evmezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.GoodsModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: IndexXiaoAdapter.java
 **/
public class IndexXiaoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;

	private BitmapUtil bitmaputil;
	private List<GoodsModel.Model> data;

	private View.OnClickListener l;

	/**
	 * 1 shows the brief layout with expiry styling, and 3 shows store name and brief. With any
	 * other value, both bottom layouts keep their previous visibility.
	 */
	private int selectType = 1;

	/**
	 * 创建构造函数
	 * @param context
	 * @param l
	 */
	public IndexXiaoAdapter(Context context, View.OnClickListener l) {
		this.context = context;
		this.l = l;
		inflater = LayoutInflater.from(context);
		bitmaputil = new BitmapUtil();
		data = new ArrayList<GoodsModel.Model>();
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
		ChildHolder holder = null;
		GoodsModel.Model model = data.get(position);
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.activity_index_xiao_child, null);
			holder = new ChildHolder();
			// 图
			holder.img = (ImageView) convertView.findViewById(R.id.index_child_image);
			// top
			holder.title_txt = (TextView) convertView.findViewById(R.id.index_child_title_txt);
			holder.body_txt = (TextView) convertView.findViewById(R.id.index_child_body_txt);
			holder.btn = (Button) convertView.findViewById(R.id.index_child_bottom_shenqing);
			// bottom
			holder.layout1 = (RelativeLayout) convertView.findViewById(R.id.index_child_bottom_layout1);
			holder.layout2 = (RelativeLayout) convertView.findViewById(R.id.index_child_bottom_layout2);
			holder.txt = (TextView) convertView.findViewById(R.id.index_child_bottom_txt);
			holder.wubai_txt1 = (TextView) convertView.findViewById(R.id.index_child_bottom_wubai_txt1);
			holder.wubai_txt2 = (TextView) convertView.findViewById(R.id.index_child_bottom_wubai_txt2);
			holder.icon = (ImageView) convertView.findViewById(R.id.index_child_bottom_icon);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// Set before the loader starts, because the loader copies this tag to decide later whether
		// its bitmap still belongs to this row.
		holder.img.setTag(model.getImgUrl());
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
		// Cleared so the previous item's picture is not visible while the new one loads.
		holder.img.setImageBitmap(null);
		if (null != bitmap && null != bitmap.get()) {
			holder.img.setImageBitmap(bitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.img);
			asyncImageLoader.execute(model.getImgUrl());
		}
		holder.title_txt.setText(model.getBrandName());
		holder.body_txt.setText(model.getName());

		// Reset on every bind so the expired icon from a recycled row does not carry over; the
		// expiry branch below may replace it again.
		holder.icon.setImageResource(R.drawable.index_item_xiao_icon_gouwudai);
		// State 0 means not yet applied. The button carries the model as its tag for the shared
		// listener to read; an applied item's button has no listener, so a recycled row does not
		// apply for the item it showed before.
		if (model.getState() == 0) {
			holder.btn.setBackgroundResource(R.drawable.index_child_shenqing_btn_sel);
			holder.btn.setText(context.getResources().getString(R.string.shenqing));
			holder.btn.setTag(model);
			holder.btn.setOnClickListener(l);
		} else {
			// 已申请
			holder.btn.setBackgroundResource(R.drawable.index_item_yishenqing_btn);
			holder.btn.setText(context.getResources().getString(R.string.yishenqing));
			holder.btn.setTag(model);
			holder.btn.setOnClickListener(null);
		}
		if (selectType == 1) {
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);
			// Type 1 shows the first bottom layout with the brief.
			holder.txt.setText(model.getBrief());
			// 判断过期
			if (model.getGoodsState() == 1) {
				// 过期
				holder.btn.setBackgroundResource(R.drawable.index_item_yishenqing_btn);
				// Expired goods (goodsState 1) take the applied-style background and the expired
				// text whatever their state, but the listener from the state check stays attached.
				holder.btn.setText(context.getResources().getString(R.string.yiguoqi));
				holder.icon.setImageResource(R.drawable.index_item_xiao_icon_xin);
			}
		} else if (selectType == 3) {
			// Type 3 swaps to the second layout with store name and brief.
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.VISIBLE);
			holder.wubai_txt1.setText(model.getStoreName());
			holder.wubai_txt2.setText(model.getBrief());
		}
		return convertView;
	}

	public class ChildHolder {
		ImageView img;
		TextView title_txt, body_txt;
		Button btn;
		TextView txt;
		RelativeLayout layout1, layout2;
		TextView wubai_txt1, wubai_txt2;
		ImageView icon;
	}

	/**
	 * 改变数据源
	 * @param data
	 * @param selectType
	 */
	public void notifyDataSetChanged(List<GoodsModel.Model> data, int selectType) {
		// selectType is set before the redraw so getView picks the matching layout. The list is
		// kept by reference.
		this.selectType = selectType;
		this.data = data;
		notifyDataSetChanged();
	}
}
