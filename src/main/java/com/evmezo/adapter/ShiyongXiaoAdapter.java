/*
 * Binds a list of trial goods to ListView rows, each with an image, prices, a claim count, badges
 * and a claim button. getView reuses a recycled row through the ChildHolder kept in its tag, then
 * fills it from the model at that position. Clicks on the button and on the row body go to the
 * caller's listener, which finds the model in the clicked view's tag. The list starts empty, and
 * notifyDataSetChanged(List) replaces it and asks the ListView to redraw.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.shiyong.GoodsModel;
import com.evmezo.model.shiyong.GoodsModel.Model;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ShiyongXiaoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<GoodsModel.Model> data;
	private BitmapUtil bitmaputil;
	/**
	 * Click handler supplied by the caller. It is attached only for claimable or sold-out goods.
	 */
	private OnClickListener l;

	public ShiyongXiaoAdapter(Context context, OnClickListener l) {
		this.context = context;
		this.l = l;
		this.inflater = LayoutInflater.from(context);
		this.bitmaputil = new BitmapUtil();
		// Starts empty, so getCount returns 0 until a list is supplied.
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
		// Ids are just positions, so they do not stay stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取数据
		final Model model = data.get(position);
		ChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_shiyong_xiao_child, null);
			holder = new ChildHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.shiyong_child_image);
			holder.isNew = (ImageView) convertView.findViewById(R.id.shiyong_child_isnew);
			holder.zhiding = (ImageView) convertView.findViewById(R.id.shiyong_child_zhiding);
			holder.jiage = (TextView) convertView.findViewById(R.id.shiyong_child_bottom_jiage);
			holder.yuanjia = (TextView) convertView.findViewById(R.id.shiyong_child_bottom_yuanjia);
			// setFlags replaces every paint flag with strike-through alone, which is why
			// anti-aliasing is turned back on next. Both are set once at inflate because the paint
			// stays with the reused view.
			holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.yuanjia.getPaint().setAntiAlias(true);
			holder.lingqu = (TextView) convertView.findViewById(R.id.shiyong_child_bottom_lingqurenshu);
			holder.lingquFangshi = (TextView) convertView.findViewById(R.id.shiyong_child_lingqu_fangshi);
			holder.btn = (Button) convertView.findViewById(R.id.shiyong_child_bottom_btn);
			holder.titleTxt = (TextView) convertView.findViewById(R.id.shiyong_child_title_txt);
			holder.bodyTxt = (TextView) convertView.findViewById(R.id.shiyong_child_body_txt);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.shiyong_child_layout);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// 设置数据
		if (model.getIsNew()) {
			holder.isNew.setVisibility(View.VISIBLE);
		} else {
			holder.isNew.setVisibility(View.GONE);
		}
		// The tag records which image URL this recycled view is now bound to.
		holder.img.setTag(model.getImgUrl());
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
		// Cleared first so a reused row does not keep the previous item's picture while the new
		// one loads. A file-cached bitmap is shown at once; otherwise an AsyncImageLoader is
		// started for the URL.
		holder.img.setImageBitmap(null);
		if (bitmap != null && bitmap.get() != null) {
			holder.img.setImageBitmap(bitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.img);
			asyncImageLoader.execute(model.getImgUrl());
		}
		// State 0 means claimable, and both the button and the row forward clicks to l. Any other
		// state shows the claimed button and removes both listeners, which also drops any listener
		// left from the view's earlier use.
		if (model.getState() == 0) {
			holder.btn.setBackgroundResource(R.drawable.shiyong_da_child_lingqu_btn);
			holder.btn.setText(context.getResources().getString(R.string.lingqu));
			holder.btn.setTag(model);
			holder.btn.setOnClickListener(l);
			holder.layout.setTag(model);
			holder.layout.setOnClickListener(l);
		} else {
			holder.btn.setBackgroundResource(R.drawable.shiyong_da_child_yilingqu_btn);
			holder.btn.setText(context.getResources().getString(R.string.yilingqu));
			holder.btn.setOnClickListener(null);
			holder.layout.setOnClickListener(null);
		}
		// Checked after the state branch, so it wins. For example, with state 1 and goodsState 1
		// the row ends with the sold-out text and l attached again.
		if (model.getGoodsState() == 1) {
			// 已领光
			holder.btn.setBackgroundResource(R.drawable.shiyong_da_child_yilingqu_btn);
			holder.btn.setText(context.getResources().getString(R.string.yilingguang));
			holder.btn.setTag(model);
			holder.btn.setOnClickListener(l);
			holder.layout.setTag(model);
			holder.layout.setOnClickListener(l);
		} 
		if (model.getPromotion()) {
			holder.zhiding.setVisibility(View.VISIBLE);
		} else {
			holder.zhiding.setVisibility(View.GONE);
		}
		// Types 2 and 3 each show their badge. Any other value hides it.
		switch (model.getSelectType()) {
		case 1:
			// 隐藏
			holder.lingquFangshi.setVisibility(View.GONE);
			break;
		case 2:
			holder.lingquFangshi.setText(context.getString(R.string.fufeilingqu));
			holder.lingquFangshi.setBackgroundResource(R.drawable.shiyong_da_child_fufeilingqu_bj);
			holder.lingquFangshi.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.lingquFangshi.setText(context.getString(R.string.daodianlingqu));
			holder.lingquFangshi.setBackgroundResource(R.drawable.shiyong_da_child_daodianlingqu_bj);
			holder.lingquFangshi.setVisibility(View.VISIBLE);
			break;
		default:
			holder.lingquFangshi.setVisibility(View.GONE);
			break;
		}
		// Text fields are set on every bind because the views are recycled.
		holder.jiage.setText(model.getPrice());
		holder.lingqu.setText(model.getBrief());
		holder.yuanjia.setText(model.getGoodsPrice());
		holder.titleTxt.setText(model.getName());
		holder.bodyTxt.setText(model.getSampleDescription());
		return convertView;
	}

	/**
	 * Keeps the caller's list itself, so later changes by the caller show through. It must not be
	 * null, since getCount calls size on it.
	 */
	public void notifyDataSetChanged(List<GoodsModel.Model> data) {
		this.data=data;
		notifyDataSetChanged();
	}

	/** 申明控件 */
	public class ChildHolder {
		/**
		 * Views are looked up once per inflated row, so rebinding skips findViewById.
		 */
		ImageView img,zhiding,isNew;
		TextView  jiage, yuanjia,lingqu,lingquFangshi,titleTxt,bodyTxt;
		Button btn;
		RelativeLayout layout;
	}

}
