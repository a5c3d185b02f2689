/*
 * Lists district entries as text rows in one of two modes chosen at construction. Type 1 shows
 * DistrictModel area names with a selected or unselected background, and any other type shows
 * DistrictModel.Model lot names. Only the list for the chosen mode is created and read, so the
 * caller must replace it with the matching notifyDataSetChanged1 or notifyDataSetChanged2.
 */
package com.evmezo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.DistrictModel;

import java.util.ArrayList;
import java.util.List;

public class StoreDistrictAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<DistrictModel> data1;
	private List<DistrictModel.Model> data2;
	private int type = 1;
	/**
	 * Position of the highlighted area row, starting at the first row; it is used only in type 1.
	 */
	private int select = 0;
	
	public StoreDistrictAdapter(Context context,int type) {
		this.type = type;
		inflater = LayoutInflater.from(context);
		if(type == 1){
			data1 = new ArrayList<DistrictModel>();
		}else{
			data2 = new ArrayList<DistrictModel.Model>();
		}
	}

	public int getCount() {
		if(type == 1){
			return data1.size();
		}else{
			return data2.size();
		}
	}

	public Object getItem(int position) {
		if(type == 1){
			return data1.get(position);
		}else{
			return data2.get(position);
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup patent) {
		TextView txt = null;
		DistrictModel model1 = null;
		DistrictModel.Model model2 = null;
		if(type == 1){
			model1 = data1.get(position);
		}else{
			model2 = data2.get(position);
		}
		// A new row is inflated on every call and convertView is not reused, so no earlier styling
		// carries over.
		txt = (TextView)inflater.inflate(R.layout.activity_store_district_item, null);
		if(type == 1){
			if(position == select){
				txt.setBackgroundResource(R.drawable.store_district_bj_select);
			}else{
				txt.setBackgroundResource(R.drawable.store_district_bj_no_select);
			}
			txt.setText(model1.getAreaName());
		}else{
			txt.setText(model2.getLotName());
		}
		return txt;
	}

	public void notifyDataSetChanged1(List<DistrictModel> data){
		this.data1 = data;
		this.notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged2(List<DistrictModel.Model> data){
		this.data2 = data;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Only stores the index; the highlight moves at the next redraw, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelect(int select){
		this.select = select;
	}
}
