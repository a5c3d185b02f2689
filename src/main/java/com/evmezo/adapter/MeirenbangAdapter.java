/*
 * Binds a list of posts to rows that show a title, optional content, the author's avatar and name,
 * an operation text, an optional time, like and reply counts, a pinned or jing mark, and an
 * optional deputy user with their own avatar. Each image is taken from bitmaputil.getFileImage,
 * or, when that yields nothing, fetched by an AsyncImageLoader started for that image view.
 * notifyDataSetChanged(List) swaps in the caller's list by reference and redraws. Each optional
 * part sets its visibility in both branches, because recycled rows keep the state of their last
 * row.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.meirenbang.IndexModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 美人榜Adapter
 *
 */
public class MeirenbangAdapter extends BaseAdapter {
	
	/**
	 * Replaced by reference in notifyDataSetChanged(List). It starts empty, so the list shows no
	 * rows before the first update.
	 */
	private List<IndexModel.Model> data;
	private LayoutInflater inflater;
	private Context context;
	private BitmapUtil bitmaputil;

	public MeirenbangAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		bitmaputil = new BitmapUtil();
		data = new ArrayList<IndexModel.Model>();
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
		ChildHolder holder;
		final IndexModel.Model model = data.get(position);
		// Views are looked up once at inflation and kept in the holder stored as the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_meirenbang_child, null);
			holder = new ChildHolder();
			holder.userImg = (ImageView) convertView.findViewById(R.id.meirenbang_user_img);
			holder.zhiding = (ImageView) convertView.findViewById(R.id.meirenbang_child_zhiding);
			holder.title = (TextView) convertView.findViewById(R.id.meirenbang_title);
			holder.content = (TextView) convertView.findViewById(R.id.meirenbang_content);
			holder.name = (TextView) convertView.findViewById(R.id.meirenbang_user_name);
			holder.type = (TextView) convertView.findViewById(R.id.meirenbang_user_type);
			holder.shijianLayout = (LinearLayout) convertView.findViewById(R.id.shijian_layout);
			holder.shijianTxt = (TextView) convertView.findViewById(R.id.shijian_txt);
			holder.xihuanLayout = (LinearLayout) convertView.findViewById(R.id.xihuan_layout);
			holder.xihuanTxt = (TextView) convertView.findViewById(R.id.xihuan_txt);
			holder.huifuLayout = (LinearLayout) convertView.findViewById(R.id.huifu_layout);
			holder.huifuTxt = (TextView) convertView.findViewById(R.id.huifu_txt);
			holder.jingImg = (ImageView) convertView.findViewById(R.id.meirenbang_jing);
			
			/**拖鞋**/
			holder.deputyLayout = (LinearLayout) convertView.findViewById(R.id.meirenbang_deputy);
			holder.deputyImg = (ImageView) convertView.findViewById(R.id.meirenbang_deputy_img);
			holder.deputyTxt = (TextView) convertView.findViewById(R.id.meirenbang_deputy_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		
		// Pinned rows show the zhiding mark in the jing icon's place, so the jing icon is hidden.
		// For unpinned rows grade 0 hides it and any other grade shows it.
		if (model.isZhiding()) {
			holder.zhiding.setVisibility(View.VISIBLE);
			holder.jingImg.setVisibility(View.GONE);
		} else {
			holder.zhiding.setVisibility(View.GONE);
			if (model.getGrade() == 0) {
				holder.jingImg.setVisibility(View.GONE);
			} else {
				holder.jingImg.setVisibility(View.VISIBLE);
			}
		}
		holder.title.setText(model.getTitle());
		// Content is hidden when it is null or empty and otherwise shown with its text.
		if (model.getContent() == null || model.getContent().equals("")) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(model.getContent());
		}
		// The avatar view is tagged with this row's URL and cleared first, so a recycled row does
		// not show the previous avatar while loading.
		holder.userImg.setTag(model.getHeadimg());
		// A null result from getFileImage leaves bitmap.get() null, which starts the async load.
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getHeadimg()));
		holder.userImg.setImageBitmap(null);
		if (bitmap == null || bitmap.get() == null) {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.userImg);
			asyncImageLoader.execute(model.getHeadimg());
		} else {
			holder.userImg.setImageBitmap(bitmap.get());
		}
		holder.name.setText(model.getName());
		holder.type.setText(model.getOperate());
		// The time row is shown only for a non-empty time string.
		if (model.getTime() == null || model.getTime().equals("")) {
			holder.shijianLayout.setVisibility(View.GONE);
		} else {
			holder.shijianLayout.setVisibility(View.VISIBLE);
			holder.shijianTxt.setText(model.getTime());
		}
		// A positive count shows the number followed by the like label, for example 12 gives "12"
		// followed by that label. A count of 0 or less hides the row.
		if (model.getVotes() > 0) {
			holder.xihuanLayout.setVisibility(View.VISIBLE);
			holder.xihuanTxt.setText(model.getVotes() + context.getString(R.string.xihuan));
		} else {
			holder.xihuanLayout.setVisibility(View.GONE);
		}
		if (model.getComments() > 0) {
			holder.huifuLayout.setVisibility(View.VISIBLE);
			// The domain is matched ignoring case: "question" takes the reply label and "post"
			// takes the comment label. Any other domain leaves the text as it was.
			if (model.getDomain().equalsIgnoreCase("question")) {
				holder.huifuTxt.setText(model.getComments() + context.getString(R.string.huifu));
			} else if (model.getDomain().equalsIgnoreCase("post")) {
				holder.huifuTxt.setText(model.getComments() + context.getString(R.string.pinglun));
			}
		} else {
			holder.huifuLayout.setVisibility(View.GONE);
		}
		
		/**拖鞋**/
		if (model.getDeputyName() == null || model.getDeputyName().equals("")) {
			holder.deputyLayout.setVisibility(View.GONE);
		} else {
			holder.deputyLayout.setVisibility(View.VISIBLE);
			holder.deputyTxt.setText(model.getDeputyName());
			holder.deputyImg.setTag(model.getDeputyHeadimg());
			SoftReference<Bitmap> deputyBit = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getDeputyHeadimg()));
			holder.deputyImg.setImageBitmap(null);
			if (deputyBit == null || deputyBit.get() == null) {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.deputyImg);
				asyncImageLoader.execute(model.getDeputyHeadimg());
			} else {
				holder.deputyImg.setImageBitmap(deputyBit.get());
			}
		}
		
		return convertView;
	}
	
	/**
	 * Takes the caller's list without copying and redraws all visible rows.
	 */
	public void notifyDataSetChanged(List<IndexModel.Model> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Holds a row's views so getView can rebind a recycled row without looking them up again.
	 */
	public class ChildHolder {
		ImageView userImg, zhiding, jingImg, deputyImg;
		TextView title, content, name, type, shijianTxt, xihuanTxt, huifuTxt, deputyTxt;
		LinearLayout shijianLayout, xihuanLayout, huifuLayout, deputyLayout;
	}

}
