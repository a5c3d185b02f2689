/*
 * Shows notification rows with a sender avatar, a name, a time, HTML content and a larger picture.
 * getView reuses rows through the ChildHolder in the view tag. It loads each of the two images the
 * same way: tag the view with its URL, clear it, then show a file-cached bitmap or start an
 * AsyncImageLoader for that URL. notifyDataSetChanged(List) replaces the list and triggers the
 * redraw.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.wode.XiaoxiModel;
import com.evmezo.model.wode.XiaoxiModel.Model;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class TongzhiAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Model> data;
	private BitmapUtil bitmaputil;

	public TongzhiAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		data = new ArrayList<XiaoxiModel.Model>();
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
		Model model = data.get(position);
		ChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_tongzhi_child, null);
			holder = new ChildHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.tongzhi_child_name);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.tongzhi_child_time);
			holder.contentTxt = (TextView) convertView.findViewById(R.id.tongzhi_child_content);
			holder.topLine = (TextView) convertView.findViewById(R.id.tongzhi_child_line);
			holder.img = (ImageView) convertView.findViewById(R.id.tongzhi_child_img);
			holder.daImg=(ImageView) convertView.findViewById(R.id.tongzhi_child_da_img);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		holder.img.setTag(model.getHeadimg());
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getHeadimg()));
		// Cleared so a recycled row does not show the previous notification's avatar while this
		// one loads.
		holder.img.setImageBitmap(null);
		if (bitmap != null && bitmap.get() != null) {
			holder.img.setImageBitmap(bitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.img);
			asyncImageLoader.execute(model.getHeadimg());
		}
		
		holder.nameTxt.setText(model.getName());
		holder.timeTxt.setText(model.getTime());
		// Html.fromHtml renders the markup, and LinkMovementMethod makes its links respond to
		// taps.
		holder.contentTxt.setText(Html.fromHtml(model.getContent()));
		holder.contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
		// The larger picture follows the same cache-or-load steps, with a separate loader bound to
		// daImg.
		holder.daImg.setTag(model.getImg());
		SoftReference<Bitmap> dabit = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImg()));
		holder.daImg.setImageBitmap(null);
		if (dabit != null && dabit.get() != null) {
			holder.daImg.setImageBitmap(dabit.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.daImg);
			asyncImageLoader.execute(model.getImg());
		}
		return convertView;
	}

	/**
	 * Keeps the caller's list itself. It must not be null, as getCount calls size on it.
	 */
	public void notifyDataSetChanged(List<XiaoxiModel.Model> data) {
		this.data=data;
		notifyDataSetChanged();
	}

	/** 申明控件 */
	public class ChildHolder {
		ImageView img,daImg;
	     TextView nameTxt;
	     TextView timeTxt;
	     TextView contentTxt;
	     TextView topLine;
	}

}
