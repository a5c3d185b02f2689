package com.evmezo.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmezo.model.shiyong.GoodsAdModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

/**
 * 轮播广告的一页：整页显示广告图，点击时把广告（view 的 tag）交给 l
 */
public class IndicatorFragment extends Fragment {

	/** 点击监听，IndicatorFragmentAdapter 每次实例化时重新设置 */
	public View.OnClickListener l;

	public static IndicatorFragment newInstance(GoodsAdModel model, View.OnClickListener l) {
		IndicatorFragment fragment = new IndicatorFragment();
		Bundle args = new Bundle();
		args.putSerializable("model", model);
		fragment.setArguments(args);
		fragment.l = l;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GoodsAdModel model = (GoodsAdModel) getArguments().getSerializable("model");
		ImageView img = new ImageView(getActivity());
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setTag(model);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(v);
				}
			}
		});
		Bitmap bitmap = new BitmapUtil().getFileImage(model.getImg());
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
		} else {
			new AsyncImageLoader(getActivity(), img).execute(model.getImg());
		}
		return img;
	}
}
