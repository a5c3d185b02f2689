/*
 * Goods list adapter with two row styles chosen by selectType, which is set together with the data
 * through notifyDataSetChanged(List, int). Each bind tags the image view with its URL. It shows a
 * bitmap from BitmapUtil's file cache if one exists, or else starts an AsyncImageLoader that
 * applies its result only while the tag still matches. The apply button carries its model to the
 * listener passed into the constructor.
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
import android.widget.LinearLayout;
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
 * @ClassName: IndexDaAdapter.java
 **/
public class IndexDaAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private BitmapUtil bitmaputil;

	private List<GoodsModel.Model> data;

	private View.OnClickListener l;

	/**
	 * 1 shows the new badge, the brief and the expiry styling; 3 shows brand and brief in the
	 * two-line layout. Any other value runs neither branch, so those views keep what the row
	 * showed before.
	 */
	private int selectType = 1;

	/**
	 * 创建构造
	 * @param context
	 * @param l
	 */
	public IndexDaAdapter(Context context, View.OnClickListener l) {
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
			convertView = inflater.inflate(R.layout.activity_index_da_child, null);
			holder = new ChildHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.index_child_image);
			holder.icon = (ImageView) convertView.findViewById(R.id.index_child_bottom_icon);
			holder.isNew = (ImageView) convertView.findViewById(R.id.index_child_isNew);

			holder.txt = (TextView) convertView.findViewById(R.id.index_child_bottom_txt);
			holder.btn = (Button) convertView.findViewById(R.id.index_child_bottom_shenqing);

			holder.layout = (LinearLayout) convertView.findViewById(R.id.index_child_bottom_wubai_txt_layout);
			holder.wubai_txt1 = (TextView) convertView.findViewById(R.id.index_child_bottom_wubai_txt1);
			holder.wubai_txt2 = (TextView) convertView.findViewById(R.id.index_child_bottom_wubai_txt2);

			holder.bottom_layout = (RelativeLayout) convertView.findViewById(R.id.index_child_bottom_layout);

			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		if (selectType == 1) {
			// 判断是新品
			if (model.getIsNew()) {
				holder.isNew.setVisibility(View.VISIBLE);
			} else {
				holder.isNew.setVisibility(View.GONE);
			}
		}
		// The tag must be set before the loader starts, because its onPreExecute copies the tag. A
		// task still running for this row's previous item then sees a different tag and drops its
		// bitmap.
		holder.img.setTag(model.getImgUrl());
		// getFileImage result wrapped in a soft reference; get() is null on a cache miss, which
		// sends the bind to the async loader.
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
		// Cleared first so a recycled row does not show the previous item's picture while the new
		// one loads.
		holder.img.setImageBitmap(null);
		if (null != bitmap && null != bitmap.get()) {
			holder.img.setImageBitmap(bitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.img);
			asyncImageLoader.execute(model.getImgUrl());
		}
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
			holder.icon.setImageResource(R.drawable.index_item_bottom_icon_gouwudai);// 购物袋
			holder.layout.setVisibility(View.GONE);
			holder.txt.setVisibility(View.VISIBLE);
			holder.txt.setText(model.getBrief());

			// 判断过期
			if (model.getGoodsState() == 1) {
				// 过期状态
				holder.bottom_layout.setBackgroundResource(R.drawable.user_item_bottom_bj);
				// Expired goods (goodsState 1) override the button look and text set above and
				// switch the icon. The listener chosen by the state check stays attached.
				holder.btn.setBackgroundResource(R.drawable.index_item_yishenqing_btn);
				holder.btn.setText(context.getResources().getString(R.string.yiguoqi));
				holder.icon.setImageResource(R.drawable.index_item_bottom_icon_xin);// 新品
			} else {
				// Not expired: the normal bottom background is restored. Only state 0 resets the
				// apply background, so an applied item keeps the applied look.
				holder.bottom_layout.setBackgroundResource(R.drawable.index_item_bottom_bj);
				// 申请（已申请的保持已申请的背景）
				if (model.getState() == 0)
					holder.btn.setBackgroundResource(R.drawable.index_child_shenqing_btn_sel);
			}
		} else if (selectType == 3) {
			// Type 3 hides the brief line and shows brand and brief in the two-line layout
			// instead.
			holder.icon.setImageResource(R.drawable.index_item_bottom_icon_juli);// 距离
			holder.layout.setVisibility(View.VISIBLE);
			holder.txt.setVisibility(View.GONE);
			holder.wubai_txt1.setText(model.getBrandName());
			holder.wubai_txt2.setText(model.getBrief());
		}
		return convertView;
	}

	public class ChildHolder {
		ImageView img;
		LinearLayout layout;
		Button btn;
		TextView txt;
		TextView wubai_txt1, wubai_txt2;
		ImageView icon;
		RelativeLayout bottom_layout;
		ImageView isNew;
	}

	/**
	 * selectType is set before the redraw so getView uses the new style. The list is kept by
	 * reference.
	 */
	public void notifyDataSetChanged(List<GoodsModel.Model> data, int selectType) {
		this.selectType = selectType;
		this.data = data;
		notifyDataSetChanged();
	}
}
