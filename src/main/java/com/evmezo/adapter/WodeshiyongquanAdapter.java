/*
 * Binds a list of voucher rows to a ListView, each with an image, two text lines, a button and a
 * clickable row. The image comes from BitmapUtil when it returns one; otherwise an
 * AsyncImageLoader is started for the row's ImageView. The selectType passed with the list sets
 * the texts and the button label. In every mode the button and the row send clicks to the
 * constructor's listener, with the row's model as the clicked view's tag.
 */
package com.evmezo.adapter;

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
import com.evmezo.model.wode.WodeShiyongquanModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class WodeshiyongquanAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Swapped wholesale by notifyDataSetChanged; it stays empty until then.
	 */
	private List<WodeShiyongquanModel.Model> data;
	private BitmapUtil bitmaputil;
	private View.OnClickListener l;
	/**
	 * Starts at 0, which none of the branches in getView match, so texts and the button label stay
	 * as inflated or last bound until a mode of 1 to 3 is set.
	 */
	private int selectType;

	public WodeshiyongquanAdapter(Context context, View.OnClickListener l) {
		this.context = context;
		this.l = l;
		inflater = LayoutInflater.from(context);

		bitmaputil = new BitmapUtil();

		data = new ArrayList<WodeShiyongquanModel.Model>();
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
		WodeShiyongquanModel.Model model = data.get(position);

		// A new row is inflated and its children are cached in the holder once; recycled rows
		// reuse the holder from their tag.
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.activity_wodeshiyongquan_child, null);
			holder.img = (ImageView) convertView.findViewById(R.id.wode_shiyongquan_child_image);
			holder.txt1 = (TextView) convertView.findViewById(R.id.wode_shiyongquan_child_bottom_txt1);
			holder.txt2 = (TextView) convertView.findViewById(R.id.wode_shiyongquan_child_bottom_txt2);
			holder.btn = (Button) convertView.findViewById(R.id.wode_shiyongquan_child_bottom_btn);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.wode_shiyongquan_child_layout);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// Clearing the bitmap first keeps a recycled row from showing the previous item's picture
		// until this one loads; the URL tag is set before any load starts.
		holder.img.setTag(model.getImgUrl());
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
		holder.img.setImageBitmap(null);
		if (bitmap != null && bitmap.get() != null) {
			holder.img.setImageBitmap(bitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.img);
			asyncImageLoader.execute(model.getImgUrl());
		}
		if (selectType == 1) {
			// Mode 1 shows the brief in txt1 and leaves txt2 empty. Modes 2 and 3 put a fixed label
			// in txt1 and the brief in txt2.
			holder.txt1.setText(model.getBrief());
			holder.txt2.setText("");
			holder.btn.setText(context.getString(R.string.shiyong));
		} else if (selectType == 2) {
			holder.txt1.setText(context.getString(R.string.yishiyong));
			holder.txt2.setText(model.getBrief());
			holder.btn.setText(context.getString(R.string.xiangqing));
		} else if (selectType == 3) {
			holder.txt1.setText(context.getString(R.string.yiguoqi));
			holder.txt2.setText(model.getBrief());
			holder.btn.setText(context.getString(R.string.xiangqing));
		}
		// Tag and listener are set in every mode, so the shared listener can tell rows apart only
		// by the model in the clicked view's tag.
		holder.btn.setTag(model);
		holder.btn.setOnClickListener(l);
		holder.layout.setTag(model);
		holder.layout.setOnClickListener(l);
		return convertView;
	}

	/**
	 * Keeps the caller's list and the mode together, then redraws, so every visible row is rebound
	 * under the new mode.
	 */
	public void notifyDataSetChanged(List<WodeShiyongquanModel.Model> data, int selectType) {
		this.data = data;
		this.selectType = selectType;
		notifyDataSetChanged();
	}

	public class ChildHolder {
		ImageView img;
		TextView txt1, txt2;
		Button btn;
		RelativeLayout layout;
	}
}
