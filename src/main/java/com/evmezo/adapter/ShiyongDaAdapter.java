/*
 * Binds a list of goods to rows that show an image, new and promoted marks, a claim-method label,
 * a price, a struck-through original price, a brief text and a claim button. The claim state and
 * then the goods state decide the button's look and whether the button and the whole row forward
 * clicks to the shared listener. When they do, the model is set as the tag of the clicked view, so
 * the listener can read the model from it. notifyDataSetChanged(List) swaps in the caller's list
 * by reference and redraws.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.shiyong.GoodsModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 实用达ListView Adapter
 *
 */
public class ShiyongDaAdapter extends BaseAdapter {
	
	/**
	 * Shared by every row's button and row layout, and set only while the row's state allows
	 * clicks.
	 */
	private View.OnClickListener l;
	private List<GoodsModel.Model> data;
	private LayoutInflater inflater;
	private BitmapUtil bitmaputil;
	private Context context;

	public ShiyongDaAdapter(Context context, View.OnClickListener l) {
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
		ChildHolder holder;
		GoodsModel.Model model = data.get(position);
		// Views are looked up and the strike-through is set only when a new row is inflated;
		// recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_shiyong_da_child, null);
			holder = new ChildHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.shiyong_child_image);
			holder.isNew = (ImageView) convertView.findViewById(R.id.shiyong_child_isnew);
			holder.zhiding = (ImageView) convertView.findViewById(R.id.shiyong_child_zhiding);
			holder.jiage = (TextView) convertView.findViewById(R.id.shiyong_child_bottom_jiage);
			holder.yuanjia = (TextView) convertView.findViewById(R.id.shiyong_child_bottom_yuanjia);
			// setFlags replaces every paint flag with strike-through, so anti-aliasing has to be
			// turned on again on the next line.
			holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.yuanjia.getPaint().setAntiAlias(true);
			holder.lingqu = (TextView) convertView.findViewById(R.id.shiyong_child_bottom_lingqurenshu);
			holder.lingquFangshi = (TextView) convertView.findViewById(R.id.shiyong_child_lingqu_fangshi);
			holder.btn = (Button) convertView.findViewById(R.id.shiyong_child_bottom_btn);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.shiyong_child_layout);
			convertView.setTag(holder);
		}else {
			holder = (ChildHolder) convertView.getTag();
		}
		// Both branches set the new mark's visibility because recycled rows keep their last state.
		if (model.getIsNew()) {
			holder.isNew.setVisibility(View.VISIBLE); //最新
		} else {
			holder.isNew.setVisibility(View.GONE); //最新
		}
		// The image view is tagged with this row's URL and cleared before loading. If getFileImage
		// yields null, an AsyncImageLoader fetches the image for this view.
		holder.img.setTag(model.getImgUrl());
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
		holder.img.setImageBitmap(null);
		if (bitmap == null || bitmap.get() == null) {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.img);
			asyncImageLoader.execute(model.getImgUrl());
		} else {
			holder.img.setImageBitmap(bitmap.get());
		}
		// A state of 0 means claimable: the claim button and the row both get the model as their
		// tag and forward clicks. Any other state shows the claimed look and removes both
		// listeners, while the tags keep whatever value they had before.
		if (model.getState() == 0) {
			holder.btn.setBackgroundResource(R.drawable.shiyong_da_child_lingqu_btn);
			holder.btn.setText(context.getResources().getString(R.string.lingqu));
			holder.btn.setTag(model);
			holder.btn.setOnClickListener(l);
			holder.layout.setTag(model);
			holder.layout.setOnClickListener(l);
		}else {
			holder.btn.setBackgroundResource(R.drawable.shiyong_da_child_yilingqu_btn);
			holder.btn.setText(context.getResources().getString(R.string.yilingqu));
			holder.btn.setOnClickListener(null);
			holder.layout.setOnClickListener(null);
		}
		
		// This check runs after the claim-state check and overrides it. For example, state 1 with
		// goodsState 1 first removes the listeners, then shows the all-claimed text and makes the
		// button and row clickable again.
		if (model.getGoodsState() == 1) { //已领光状态
			holder.btn.setBackgroundResource(R.drawable.shiyong_da_child_yilingqu_btn);
			holder.btn.setText(context.getResources().getString(R.string.yilingguang));
			holder.btn.setTag(model);
			holder.btn.setOnClickListener(l);
			holder.layout.setTag(model);
			holder.layout.setOnClickListener(l);
		}
		// A promoted item shows the pinned mark and any other item hides it.
		if (model.getPromotion()) { //置顶
			holder.zhiding.setVisibility(View.VISIBLE);
		}else {
			holder.zhiding.setVisibility(View.GONE);
		}
		// A selectType of 2 shows the paid-claim label and 3 shows the in-store claim label, each
		// with its own background. Any other value hides the label.
		switch (model.getSelectType()) {
		case 1:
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
		// The current price, brief text and original price are set from model strings as they are,
		// with no formatting.
		holder.jiage.setText(model.getPrice());
		holder.lingqu.setText(model.getBrief());
		holder.yuanjia.setText(model.getGoodsPrice());
		return convertView;
	}
	
	/**
	 * Takes the caller's list without copying and redraws all visible rows.
	 */
	public void notifyDataSetChanged(List<GoodsModel.Model> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Holds a row's views so getView can rebind a recycled row without looking them up again.
	 */
	public class ChildHolder {
		ImageView img, isNew, zhiding;
		TextView jiage, yuanjia, lingqu, lingquFangshi;
		Button btn;
		RelativeLayout layout;
	}

}
