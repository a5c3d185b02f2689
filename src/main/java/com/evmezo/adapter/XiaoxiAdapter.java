/*
 * Lists messages with an unread marker, a name, the content and a head image. Separators give the
 * list a top line above the first row and an end line under the last. Row decoration depends only
 * on the position and the list size, so it is recomputed on every bind. The head image is shown
 * from BitmapUtil when it returns one, or loaded by an AsyncImageLoader otherwise.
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
import com.evmezo.model.wode.XiaoxiModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class XiaoxiAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<XiaoxiModel.Model> data;
	private BitmapUtil bitmaputil;

	public XiaoxiAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		data = new ArrayList<XiaoxiModel.Model>();

		bitmaputil = new BitmapUtil();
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
		XiaoxiModel.Model model = data.get(position);

		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.activity_xiaoxi_child, null);
			holder.isReadTxt = (TextView) convertView.findViewById(R.id.xiaoxi_weidubiaoshi);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.xiaoxi_child_name);
			holder.contentTxt = (TextView) convertView.findViewById(R.id.xiaoxi_child_context);
			holder.line = (TextView) convertView.findViewById(R.id.xiaoxi_child_line);
			holder.endLine = (TextView) convertView.findViewById(R.id.xiaoxi_child_end_line);
			holder.img = (ImageView) convertView.findViewById(R.id.xiaoxi_img);
			holder.topLine = (TextView) convertView.findViewById(R.id.xiaoxi_child_top_line);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// Each branch sets visibility both ways because rows are recycled; a view that was once
		// the first row would otherwise keep its top line.
		if (position == 0) {
			holder.topLine.setVisibility(View.VISIBLE);
		} else {
			holder.topLine.setVisibility(View.GONE);
		}
		// The marker is hidden only when getUnread is an explicit false; a null value counts as
		// unread and shows it.
		if (model.getUnread() != null && model.getUnread() == false) {
			holder.isReadTxt.setVisibility(View.GONE);
		} else {
			holder.isReadTxt.setVisibility(View.VISIBLE);
		}
		holder.nameTxt.setText(model.getName());
		holder.contentTxt.setText(model.getContent());

		// The URL goes into the tag and the old picture is cleared before the lookup, so a
		// recycled row does not show another message's head image while this one loads.
		holder.img.setTag(model.getHeadimg());
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getHeadimg()));
		holder.img.setImageBitmap(null);
		if (bitmap != null && bitmap.get() != null) {
			holder.img.setImageBitmap(bitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.img);
			asyncImageLoader.execute(model.getHeadimg());
		}

		// Example: with 3 messages, position 2 gets a white divider and a visible end line, while
		// positions 0 and 1 get a grey divider and no end line.
		if (position == data.size() - 1) {
			holder.line.setBackgroundColor(Color.parseColor("#ffffffff"));
			holder.endLine.setVisibility(View.VISIBLE);
		} else {
			holder.line.setBackgroundColor(Color.parseColor("#999999"));
			holder.endLine.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * The caller's list is kept as is; because last-row styling reads data.size(), the redraw
	 * after the swap moves the end line to the new last row.
	 */
	public void notifyDataSetChanged(List<XiaoxiModel.Model> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public class ChildHolder {
		TextView isReadTxt, nameTxt, contentTxt, line, endLine, topLine;
		ImageView img;
	}
}
