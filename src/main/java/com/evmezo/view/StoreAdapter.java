/*
 * Shows a list of stores with name, address, phone and distance, and marks the store whose shop id
 * equals storeId with a check icon. The caller fills the list through notifyDataSetChanged(List),
 * and getView binds each row through a cached ChildHolder and attaches three click handlers.
 * Tapping a row's title area calls updataModalSelect, which changes storeId and redraws so the
 * icon moves to that row. Tapping its body opens StoreDetailActivity for that shop, and tapping
 * the phone opens the dialer. curSelectPos is updated as a side effect of drawing the selected
 * row.
 */
package com.evmezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.StoreDetailActivity;
import com.evmezo.model.InfoStoreModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺信息适配器类
 * 
 */
public class StoreAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	// 数据集合
	private List<InfoStoreModel> data;
	// 上下文
	private Context context;
	//Activity引用
	private Activity activity;
	//选中店铺的id
	private int storeId;
	/**
	 * Set only inside getView when the selected row is drawn, so it holds the last drawn matching
	 * position and keeps its old value while that row is off screen.
	 */
	public int curSelectPos; //当前选中位置

	public StoreAdapter(Context context,Activity activity, int storeId) {
		this.context = context;
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<InfoStoreModel>();
		this.storeId = storeId;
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

	public View getView(final int position, View convertView, ViewGroup patent) {
		InfoStoreModel model = data.get(position);
		ChildHolder holder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.activity_info_store, null);
			holder = new ChildHolder();
			holder.title_txt = (TextView) convertView
					.findViewById(R.id.info_store_title_txt);
			holder.address_txt = (TextView) convertView
					.findViewById(R.id.info_store_address);
			holder.phone_txt = (TextView) convertView
					.findViewById(R.id.info_store_phone);
			holder.juli_txt = (TextView) convertView
					.findViewById(R.id.info_store_juli);
			holder.bodyLayout = (LinearLayout) convertView
					.findViewById(R.id.contentView);
			holder.titleLayout = (RelativeLayout) convertView
					.findViewById(R.id.checkView);
			holder.item_select = (ImageView) convertView
					.findViewById(R.id.store_item_select_icon);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		
		// Both branches are needed because rows are recycled: without the GONE branch, a reused
		// view would keep the icon of the row it showed before.
		if(storeId == model.getShopId()){
			curSelectPos = position;
			holder.item_select.setVisibility(View.VISIBLE);
		}else{
			holder.item_select.setVisibility(View.GONE);
		}

		holder.title_txt.setText(model.getName());
		holder.address_txt.setText(model.getAddress());
		holder.phone_txt.setText(model.getTelephone());
		// The number is also kept as the view's tag, which the dial listener reads when clicked; a
		// null telephone would make its toString call throw.
		holder.phone_txt.setTag(model.getTelephone());
		holder.juli_txt.setText(model.getDistance());
		
		int pos = position;
		
		final View.OnClickListener title = new View.OnClickListener(){
			public void onClick(View v) {
				updataModalSelect(pos);
			}
		};
		
		final View.OnClickListener body = new View.OnClickListener(){
			public void onClick(View v) {
				// The model comes from the tag set on bodyLayout below, so the shop opened is the
				// one this row was last bound to.
				InfoStoreModel model = (InfoStoreModel)v.getTag();
				Intent intent = new Intent();
				intent.putExtra("shopID", model.getShopId());
				intent.setClass(activity, StoreDetailActivity.class);
				activity.startActivity(intent);
			}
		};
		
		final View.OnClickListener l = new View.OnClickListener(){
			public void onClick(View v) {
				Uri uri  = Uri.parse("tel:" + v.getTag().toString());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(intent);
			}
		};
		
		holder.titleLayout.setTag(model);
		holder.titleLayout.setOnClickListener(title);
		holder.bodyLayout.setTag(model);
		holder.bodyLayout.setOnClickListener(body);
		holder.phone_txt.setOnClickListener(l);
		return convertView;
	}

	//选择某一项，更新数据显示
	public void updataModalSelect(int posSelect) {
		int size = data.size();
		for(int i=0;i<size;i++){
			if(i==posSelect){
				storeId = data.get(i).getShopId();
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Keeps the given list itself, so changes the caller makes to it later show after the next
	 * notify.
	 */
	public void notifyDataSetChanged(List<InfoStoreModel> data){
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	public class ChildHolder {
		TextView title_txt;
		TextView address_txt;
		TextView phone_txt;
		TextView juli_txt;
		LinearLayout bodyLayout;
		RelativeLayout titleLayout;
		ImageView title_icon;
		ImageView item_select;
	}
}
