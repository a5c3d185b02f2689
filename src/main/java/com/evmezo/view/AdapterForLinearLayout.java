/*
 * List adapter that shows store entries, each with name, address, phone and distance. The data
 * list is swapped in through notifyDataSetChanged(List). Every row's phone text holds the number
 * as its tag. One shared click listener reads that tag to open the dialer.
 */
package com.evmezo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.InfoStoreModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AdapterForLinearLayout.java
 **/
public class AdapterForLinearLayout extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;

	private List<InfoStoreModel> data;

	public AdapterForLinearLayout(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		data = new ArrayList<InfoStoreModel>();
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
		InfoStoreModel temp = data.get(position);
		// A new row is inflated on every call and convertView is never reused, so the holder only
		// groups the lookups and is not stored on the view.
		View view = inflater.inflate(R.layout.activity_info_store, null);
		ChildHolder holder = new ChildHolder();
		holder.title_txt = (TextView) view.findViewById(R.id.info_store_title_txt);
		holder.address_txt = (TextView) view.findViewById(R.id.info_store_address);
		holder.phone_txt = (TextView) view.findViewById(R.id.info_store_phone);
		holder.phone_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		holder.phone_txt.getPaint().setAntiAlias(true);// 抗锯齿
		holder.juli_txt = (TextView) view.findViewById(R.id.info_store_juli);
		view.setTag(position);
		holder.title_txt.setText(temp.getName());
		holder.address_txt.setText(temp.getAddress());
		holder.phone_txt.setText(temp.getTelephone());
		// The tag carries the raw number for the shared listener, because the listener receives
		// only the clicked view.
		holder.phone_txt.setTag(temp.getTelephone());
		holder.phone_txt.setOnClickListener(l);
		holder.juli_txt.setText(temp.getDistance());
		return view;
	}

	/**
	 * Builds a tel: URI from the clicked view's tag, e.g. tag 12345 gives tel:12345. It then
	 * starts ACTION_DIAL, which opens the dialer with the number filled in but does not place the
	 * call.
	 */
	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 打开拨号界面
			Uri uri = Uri.parse("tel:" + v.getTag().toString());
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);// ACTION_DIAL拨号
			context.startActivity(intent);
		}
	};

	public class ChildHolder {
		TextView title_txt;
		TextView address_txt;
		TextView phone_txt;
		TextView juli_txt;
	}

	public void notifyDataSetChanged(List<InfoStoreModel> data) {
		// Keeps the caller's list by reference instead of copying it, then asks the list to
		// redraw.
		this.data = data;
		notifyDataSetChanged();
	}

}
