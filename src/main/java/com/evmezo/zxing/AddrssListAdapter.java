/*
 * Shows a list of AddressVO entries as rows of the item_list_address layout and tracks one chosen
 * address by its addressID rather than by row position. getView fills each row and marks the row's
 * select button as selected when its addressID equals curAddressId, recording that row's position
 * in curSelectIndex. A click on the button or the name panel goes through updateSelect, which
 * stores the new id and redraws the rows so the earlier mark clears.
 */
package com.evmezo.zxing;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.AddressVO;

import java.util.ArrayList;

public class AddrssListAdapter extends BaseAdapter {

	private ArrayList<AddressVO> mDataList;
	/**
	 * The constructor's context must be an Activity, since it is cast here and its layout inflater
	 * builds rows; any other Context throws ClassCastException.
	 */
	private Activity mContext;
	/**
	 * Set only while binding the row whose addressID matches curAddressId, so it holds the last
	 * such row drawn.
	 */
	public int curSelectIndex;
	public int curAddressId;
	private ListView mListView;

	public AddrssListAdapter(Context context, ArrayList<AddressVO> list, ListView aList) {
		this.mDataList = list;
		this.mContext = (Activity) context;
		mListView = aList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, not addressIDs.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AddressVO mi = mDataList.get(position);
		ViewHolder holder = null;
		// Rows are recycled: a new view caches its child views in a ViewHolder tag, and a reused
		// view reads them back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_list_address, null);
			holder.mName = ((TextView) convertView.findViewById(R.id.nameTxt));
			holder.mMainAddr = ((TextView) convertView.findViewById(R.id.mainAddr));
			holder.mSubAddr = ((TextView) convertView.findViewById(R.id.sunAddr));
			holder.mPhoneTxt = ((TextView) convertView.findViewById(R.id.phoneTxt));
			holder.mSelectBnt = ((Button) convertView.findViewById(R.id.btnSelect));
			holder.namePanel = convertView.findViewById(R.id.namePanel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Parts are joined with no separator, so "A", "B", "C" gives "ABC".
		holder.mMainAddr.setText(String.format("%s%s%s", mi.prov, mi.city, mi.area));
		holder.mName.setText(mi.name);
		holder.mSubAddr.setText(mi.subAddr);
		holder.mPhoneTxt.setText("电话："+mi.phone);
		if(mi.addressID==curAddressId){
			holder.mSelectBnt.setSelected(true);
			curSelectIndex = position;
		}else{
			holder.mSelectBnt.setSelected(false);
		}
		final int pos = position;
		holder.mSelectBnt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateSelect(pos);
			}
		});
		holder.namePanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSelect(pos);
			}
		});
		return convertView;
	}
	
	public void updateSelect(int pos){
		curAddressId = mDataList.get(pos).addressID;
		// Rebinding every row lets getView move the selected mark to the row with the new id.
		notifyDataSetChanged();
	}
	

	private class ViewHolder {

		TextView mName;
		TextView mSubAddr;
		TextView mMainAddr;
		TextView mPhoneTxt;
		Button mSelectBnt;
		View namePanel;

	}

}
