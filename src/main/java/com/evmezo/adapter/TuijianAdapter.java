/*
 * Lists recommended apps, each row showing an icon and text from the AppModel at that position.
 * getView reuses rows through the ChildHolder in the view tag, then shows a file-cached icon or
 * starts an AsyncImageLoader for it. It also styles the separators so that only the last row shows
 * the end line. notifyDataSetChanged(List) swaps in a new list and redraws.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.gengduo.AppModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class TuijianAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<AppModel> data;
	private BitmapUtil bitmaputil;

	public TuijianAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		data = new ArrayList<AppModel>();
		this.bitmaputil = new BitmapUtil();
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
		AppModel mode=data.get(position);
		ChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_yingyongtuijian_child, null);
			holder = new ChildHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.tuijian_child_name);
			holder.contentTxt = (TextView) convertView.findViewById(R.id.tuijian_child_context);
			holder.line = (TextView) convertView.findViewById(R.id.tuijian_child_line);
			holder.endLine=(TextView) convertView.findViewById(R.id.tuijian_child_end_line);
			holder.img = (ImageView) convertView.findViewById(R.id.tuijian_img);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		holder.nameTxt.setText(mode.getName());
		holder.contentTxt.setText(mode.getName());
		// The tag records which icon URL this recycled view is bound to.
		holder.img.setTag(mode.getImg());
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(mode.getImg()));
		// Cleared first so a recycled row does not keep another app's icon while this one loads.
		holder.img.setImageBitmap(null);
		if (bitmap != null && bitmap.get() != null) {
			holder.img.setImageBitmap(bitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.img);
			asyncImageLoader.execute(mode.getImg());
		}
		//设置最后一个条目无线条
		if(position==data.size()-1){
			holder.line.setBackgroundColor(Color.parseColor("#ffffffff"));
			holder.endLine.setVisibility(View.VISIBLE);
		}else{
			holder.line.setBackgroundColor(Color.parseColor("#999999"));
			holder.endLine.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the given list itself rather than a copy. It must not be null because getCount calls
	 * size on it.
	 */
	public void notifyDataSetChanged(List<AppModel> data) {
		this.data=data;
		notifyDataSetChanged();
	}

	/** 申明控件 */
	public class ChildHolder {
		ImageView img;
	     TextView nameTxt;
	     TextView isReadTxt;
	     TextView contentTxt;
	     TextView line,endLine;
	}

}
