/*
 * Binds a list of order rows to a ListView, each row showing an image, a brief text and a status
 * text. The image comes from BitmapUtil when it returns one; otherwise an AsyncImageLoader is
 * started for that row's ImageView. The int passed with the list to notifyDataSetChanged picks the
 * row mode. In mode 1 a checkbox stores its state on each model, so getOrderIds can later join the
 * ids of the checked rows. In modes 4 and 5 a button is shown, and clicks on the button and the
 * row go to the constructor's listener with the model as the view tag.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.wode.WodeDingdanModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class WodedingdanAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Replaced, not copied, by notifyDataSetChanged(List, int); it starts empty, so getCount
	 * returns 0 before the first call.
	 */
	private List<WodeDingdanModel.Model> data;
	private BitmapUtil bitmaputil;
	private View.OnClickListener l;
	/**
	 * Defaults to 0, which matches no branch in getView, so until a mode is set getView neither
	 * shows nor wires the checkbox or the button.
	 */
	private int selectType;

	public WodedingdanAdapter(Context context, View.OnClickListener l) {
		this.context = context;
		this.l = l;
		inflater = LayoutInflater.from(context);

		bitmaputil = new BitmapUtil();

		data = new ArrayList<WodeDingdanModel.Model>();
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
		WodeDingdanModel.Model model = data.get(position);

		// A new row is inflated once and its child views are cached in a holder stored in its tag,
		// so a recycled convertView skips the findViewById lookups.
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.activity_wodedingdan_child, null);
			holder.img = (ImageView) convertView.findViewById(R.id.wode_dingdan_child_image);
			holder.jiage = (TextView) convertView.findViewById(R.id.wode_dingdan_child_bottom_jiage);
			holder.daoqiri = (TextView) convertView.findViewById(R.id.wode_dingdan_child_bottom_daoqiri);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.wode_dingdan_child_bottom_checkbox);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.wode_dingdan_child_layout);
			holder.btn = (Button) convertView.findViewById(R.id.wode_dingdan_child_bottom_btn);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// The tag holds the URL before any load starts, and the old bitmap is cleared so a
		// recycled row does not keep showing the previous item's picture while this one loads.
		holder.img.setTag(model.getImgUrl());
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
		holder.img.setImageBitmap(null);
		if (bitmap != null && bitmap.get() != null) {
			holder.img.setImageBitmap(bitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.img);
			asyncImageLoader.execute(model.getImgUrl());
		}
		holder.daoqiri.setText(model.getBrief());
		holder.jiage.setText(model.getStatus());
		// In mode 1 the checkbox's tag and listener are set before setChecked, so a change event
		// fired by setChecked writes to this row's model rather than to the model the recycled row
		// showed before.
		if (selectType == 1) {
			holder.btn.setVisibility(View.GONE);
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.checkbox.setTag(model);
			holder.checkbox.setOnCheckedChangeListener(oncheck);
			if (model.isCheckBox()) {
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}
			// The row's tag is its checkbox, so tapping anywhere on the row runs onclick, which
			// clicks the checkbox and so toggles it through oncheck.
			holder.layout.setTag(holder.checkbox);
			holder.layout.setOnClickListener(onclick);
		} else if (selectType == 4) {
			holder.checkbox.setVisibility(View.GONE);
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setTag(model);
			holder.btn.setOnClickListener(l);
			holder.layout.setTag(model);
			holder.layout.setOnClickListener(l);
		} else if (selectType == 5) {
			holder.checkbox.setVisibility(View.GONE);
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setTag(model);
			holder.btn.setOnClickListener(l);
			holder.layout.setTag(model);
			holder.layout.setOnClickListener(l);
		}
		return convertView;
	}

	/**
	 * performClick toggles the checkbox as a real tap would, so the model update happens in one
	 * place only, inside oncheck.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox checkbox = (CheckBox) v.getTag();
			checkbox.performClick();
		}
	};
	/**
	 * Keeps the model's flag equal to the checkbox, which is what getOrderIds reads; the selection
	 * lives in the models, not in views that get recycled.
	 */
	CompoundButton.OnCheckedChangeListener oncheck = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			WodeDingdanModel.Model model = (WodeDingdanModel.Model) buttonView.getTag();
			model.setCheckBox(isChecked);
		}
	};

	/**
	 * Stores the caller's list itself, so later changes to it appear on the next refresh; a null
	 * list would make getCount throw.
	 */
	public void notifyDataSetChanged(List<WodeDingdanModel.Model> data, int selectType) {
		this.data = data;
		this.selectType = selectType;
		notifyDataSetChanged();
	}

	// Comma-separated ids of the checked orders
	public String getOrderIds() {
		// Example: models with ids 7, 8 and 9 where only 7 and 9 are checked give "7,9", because a
		// comma is added only once temp already holds an id; with nothing checked the result has
		// no characters.
		String temp = "";
		int len = data.size();
		for (int i = 0; i < len; i++) {
			WodeDingdanModel.Model model = data.get(i);
			if (model.isCheckBox()) {
				if (temp.length() > 0) {
					temp += ",";
				}
				temp += model.getOrderID();
			}
		}
		return temp;
	}

	public class ChildHolder {
		ImageView img;
		TextView daoqiri;
		TextView jiage;
		CheckBox checkbox;
		RelativeLayout layout;
		Button btn;
	}
}
