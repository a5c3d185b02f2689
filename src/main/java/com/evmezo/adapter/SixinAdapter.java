/*
 * Shows private message rows, where each message sits either on the right or on the left half of
 * one row layout. getView inflates or reuses a row and caches its views in a ChildHolder. It then
 * picks a side from the message type: type 0 fills the right block, any other type fills the left,
 * and the other block is hidden. Each side gets its avatar from a file cache or an async load,
 * plus the name, the time and HTML content with tappable links.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.wode.SixinModel;
import com.evmezo.model.wode.SixinModel.Model;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class SixinAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Model> data;
	private BitmapUtil bitmaputil;

	public SixinAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Empty until a list is supplied, so the view starts with no rows.
		data = new ArrayList<SixinModel.Model>();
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
			convertView = inflater.inflate(R.layout.activity_sixin_child, null);
			holder = new ChildHolder();
			holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.sixin_child_layout_left);
			holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.sixin_child_layout_right);
			holder.leftNameTxt = (TextView) convertView.findViewById(R.id.sixin_child_name_left);
			holder.rightNameTxt = (TextView) convertView.findViewById(R.id.sixin_child_name_right);
			holder.leftTimeTxt = (TextView) convertView.findViewById(R.id.sixin_child_time_left);
			holder.rightTimeTxt = (TextView) convertView.findViewById(R.id.sixin_child_time_right);
			holder.leftContentTxt = (TextView) convertView.findViewById(R.id.sixin_child_content_left);
			holder.rightContentTxt = (TextView) convertView.findViewById(R.id.sixin_child_content_right);
			holder.leftImg = (ImageView) convertView.findViewById(R.id.sixin_child_img_left);
			holder.rightImg = (ImageView) convertView.findViewById(R.id.sixin_child_img_right);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// Each branch sets the visibility of both blocks, because a recycled row may still show
		// the side used by its previous message.
		if(model.getType()==0){
			holder.leftLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.rightImg.setTag(model.getHeadimg());
			SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getHeadimg()));
			// Cleared before loading so a reused row's old avatar does not linger. A cached bitmap
			// is shown directly; otherwise a loader is started with the avatar URL.
			holder.rightImg.setImageBitmap(null);
			if (bitmap != null && bitmap.get() != null) {
				holder.rightImg.setImageBitmap(bitmap.get());
			} else {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.rightImg);
				asyncImageLoader.execute(model.getHeadimg());
			}
			holder.rightNameTxt.setText(model.getName());
			holder.rightTimeTxt.setText(model.getTime());
			// Html.fromHtml turns the markup into styled text. LinkMovementMethod is needed so its
			// links respond to taps.
			holder.rightContentTxt.setText(Html.fromHtml(model.getContent()));
			holder.rightContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
		}else {
			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.rightLayout.setVisibility(View.GONE);
			holder.leftImg.setTag(model.getHeadimg());
			// Same cache-or-load steps as the right side, applied to the left avatar.
			SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getHeadimg()));
			holder.leftImg.setImageBitmap(null);
			if (bitmap != null && bitmap.get() != null) {
				holder.leftImg.setImageBitmap(bitmap.get());
			} else {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.leftImg);
				asyncImageLoader.execute(model.getHeadimg());
			}
			holder.leftNameTxt.setText(model.getName());
			holder.leftTimeTxt.setText(model.getTime());
			holder.leftContentTxt.setText(Html.fromHtml(model.getContent()));
			holder.leftContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return convertView;
	}

	/**
	 * Holds the caller's list directly. It must be non-null because getCount calls size on it.
	 */
	public void notifyDataSetChanged(List<SixinModel.Model> data) {
		this.data=data;
		notifyDataSetChanged();
	}

	/** 申明控件 */
	public class ChildHolder {
		
		/**
		 * Only one of these two blocks is visible per row, picked by the message type.
		 */
		RelativeLayout leftLayout,rightLayout;// 判断私信信息是回复还是发送消息
	     TextView leftNameTxt,leftTimeTxt,rightNameTxt,rightTimeTxt;
	     TextView leftContentTxt,rightContentTxt;
	     ImageView leftImg,rightImg;
	}

}
