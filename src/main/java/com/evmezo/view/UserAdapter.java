/*
 * Shows a user's order or coupon items as image cards with a brief text and one bottom button. The
 * button's text and backgrounds follow two modes: selectType, passed with the data to
 * notifyDataSetChanged(List, int), and the public curViewType, which the caller sets directly
 * before a redraw. getView binds through a cached ChildHolder and shows a locally stored image
 * when BitmapUtil returns one; otherwise it starts an AsyncImageLoader for the item's URL. For the
 * three handled tab values, the button's tag holds the row's model.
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
import com.evmezo.model.OrderModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的美赞（优惠券、我的收集、优惠券信息、我的年卡）适配器类
 * 
 */
public class UserAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private List<OrderModel.Model> data;
	private int selectType = 1; //适合根据tab选择优惠券的显示位置（ 1 未使用 ，2 已使用，3 已过期）
	/**
	 * Read on every getView call, so a change appears only after the adapter redraws.
	 */
	public int curViewType = 0; //0不显示按钮事件，1显示按钮事件（我的收集）
	private View.OnClickListener l;
	private BitmapUtil bitmaputil;

	public UserAdapter(Context context,View.OnClickListener l) {
		this.context = context;
		this.l = l;
		inflater = LayoutInflater.from(context);
		bitmaputil = new BitmapUtil();
		data = new ArrayList<OrderModel.Model>();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup patent) {
		OrderModel.Model model = data.get(position);
		ChildHolder holder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.activity_user_child, null);
			holder = new ChildHolder();
			holder.img = (ImageView)convertView.findViewById(R.id.user_child_image);
			holder.icon = (ImageView)convertView.findViewById(R.id.user_child_bottom_icon);
			holder.txt = (TextView)convertView.findViewById(R.id.user_child_bottom_txt);
			holder.btn = (Button)convertView.findViewById(R.id.user_child_bottom_btn);
			holder.bottomLayout = (RelativeLayout)convertView.findViewById(R.id.user_child_bottom_layout);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder)convertView.getTag();
		}
		
		holder.img.setTag(model.getImgUrl());
		SoftReference<Bitmap> bitmap=new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
		// Clearing first keeps a recycled row from showing the previous item's picture while a new
		// one is looked up or loaded.
		holder.img.setImageBitmap(null);
		// A non-null file image is shown at once; when none is found, the loader gets the view and
		// the URL and fills it in the background.
		if (bitmap != null && bitmap.get() != null) {
			holder.img.setImageBitmap(bitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.img);
			asyncImageLoader.execute(model.getImgUrl());
		}
		// Each branch sets the text, button background, icon and bottom background together, so a
		// recycled row is fully restyled. A selectType other than 1, 2 or 3 leaves these as the
		// reused view had them and sets no tag.
		if(selectType == 1){
			holder.btn.setBackgroundResource(R.drawable.index_child_shenqing_btn_sel);
			if(curViewType == 0){
				holder.btn.setText(context.getResources().getString(R.string.shiyong));
			}else{
				holder.btn.setText("支付");
			}
			holder.icon.setImageResource(R.drawable.user_item_bottom_icon_clock);
			holder.bottomLayout.setBackgroundResource(R.drawable.index_item_bottom_bj);
			holder.btn.setTag(model);
		}else if(selectType == 2){
			if(curViewType == 0){
				holder.btn.setText(context.getResources().getString(R.string.yishiyong));
				holder.btn.setBackgroundResource(R.drawable.index_item_yishenqing_btn);
				holder.icon.setImageResource(R.drawable.user_item_bottom_icon_scan);
				holder.bottomLayout.setBackgroundResource(R.drawable.user_item_bottom_bj);
			}else{
				holder.btn.setText("详情");
				holder.btn.setBackgroundResource(R.drawable.index_child_shenqing_btn_sel);
				holder.icon.setImageResource(R.drawable.user_item_bottom_icon_clock);
				holder.bottomLayout.setBackgroundResource(R.drawable.index_item_bottom_bj);
			}
			holder.btn.setTag(model);
		}else if(selectType == 3){
			holder.btn.setTag(model);
			holder.btn.setBackgroundResource(R.drawable.index_item_yishenqing_btn);
			if(curViewType == 0){
				holder.btn.setText(context.getResources().getString(R.string.yiguoqi));
			}else{
				holder.btn.setText("已过期");
			}
			holder.icon.setImageResource(R.drawable.user_item_bottom_icon_rili);
			holder.bottomLayout.setBackgroundResource(R.drawable.user_item_bottom_bj);
		}
		
		holder.txt.setText(model.getBrief());
		return convertView;
	}
	
	/**
	 * The tab is set before the list is stored and the adapter redraws, so every row is restyled
	 * for the new tab in the same pass.
	 */
	public void notifyDataSetChanged(List<OrderModel.Model> data,int type){
		this.selectType = type;
		this.data = data;
		this.notifyDataSetChanged();
	}

	public class ChildHolder {
		ImageView img;
		ImageView icon;
		TextView txt;
		Button btn;
		RelativeLayout bottomLayout;
	}
}
