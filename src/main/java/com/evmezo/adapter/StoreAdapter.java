/*
 * Lists stores with a name, an address and a radio mark for choosing one. The chosen shop id lives
 * in storeId. getView checks the matching row and remembers its model in selectedStore, which
 * getStoreModel returns. Tapping a row body opens the detail screen for that shop. Tapping the
 * radio area moves the choice, redraws the list and then passes the click on to the caller's
 * listener.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.StoreDetailActivity;
import com.evmezo.model.shiyong.StoreModel;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<StoreModel> data;
	/**
	 * Shop id of the chosen store; a row is checked when its model's shop id equals it.
	 */
	private int storeId;
	private OnClickListener l;
	/**
	 * Set only while the matching row is bound or when a radio is tapped, so it stays null until
	 * then.
	 */
	private StoreModel selectedStore;
	public StoreAdapter(Context context,int storeId,OnClickListener l) {
		this.context = context;
		this.storeId=storeId;
		this.l=l;
		this.inflater = LayoutInflater.from(context);
		data = new ArrayList<StoreModel>();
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
		// 获取数据
		StoreModel model = data.get(position);
		ChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_store_child, null);
			holder = new ChildHolder();
			holder.name_txt = (TextView) convertView.findViewById(R.id.store_child_name);
			holder.detail_txt = (TextView) convertView.findViewById(R.id.store_child_detail);
			holder.bodyLayout=(LinearLayout) convertView.findViewById(R.id.store_child_layout);
			holder.item_redio=(ImageView) convertView.findViewById(R.id.store_child_redio);
			holder.redioBtn=(RelativeLayout) convertView.findViewById(R.id.store_child_redio_btn);
			holder.line=(TextView) convertView.findViewById(R.id.store_child_line);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		//设置redio
		if(storeId==model.getShopId()){
			holder.item_redio.setImageResource(R.drawable.redio_select);
			selectedStore=model;
		}else{
			holder.item_redio.setImageResource(R.drawable.redio_no_select);
		}
		//设置最后一个条目无线条
		if(position==data.size()-1){
			holder.line.setBackgroundColor(Color.parseColor("#ffffffff"));
		}else{
			holder.line.setBackgroundColor(Color.parseColor("#999999"));
		}
		holder.name_txt.setText(model.getName());
		holder.detail_txt.setText(model.getAddress());
		holder.bodyLayout.setTag(model);
		holder.bodyLayout.setOnClickListener(bodyClick);
		holder.redioBtn.setTag(model);
		holder.redioBtn.setOnClickListener(redioClick);
		return convertView;
	}
	public void notifyDataSetChanged(List<StoreModel> data) {
		this.data=data;
		notifyDataSetChanged();
	}
	// 条目点击事件,进入详情
	OnClickListener bodyClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			StoreModel model=(StoreModel) v.getTag();
			Intent intent = new Intent();
			// The detail screen receives the shop id under the "shopID" key.
			intent.putExtra("shopID", model.getShopId());
			intent.setClass(context, StoreDetailActivity.class);
			context.startActivity(intent);
		}
	};
	// 单选按钮点击事件
	OnClickListener redioClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selectedStore=(StoreModel) v.getTag();
			// storeId changes before the redraw, so the next getView pass moves the check mark to
			// the tapped row.
			storeId=selectedStore.getShopId();
			notifyDataSetChanged();
			// The caller's listener gets the same view, whose tag holds the chosen store.
			l.onClick(v);
		}
	};
	public StoreModel getStoreModel() {
		return selectedStore;
	}
	/** 申明控件 */
	public class ChildHolder {
		LinearLayout bodyLayout;
		ImageView item_redio;
	     TextView name_txt;
	     TextView detail_txt;
	     TextView line;
	     RelativeLayout redioBtn;
	}

}
