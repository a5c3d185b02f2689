/*
 * Lays out categories three to a row, with each CategoryItemModel supplying up to three
 * CategoryModel slots, and highlights the slot whose id equals the chosen categoryId. The caller
 * passes a click listener to the constructor. Each named slot gets that listener and carries its
 * CategoryModel as the view's tag, so the listener can tell which category was tapped.
 * notifyDataSetChanged(List, Integer) swaps the data and the selected id together and redraws.
 */
package com.evmezo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.CategoryItemModel;
import com.evmezo.model.shiyong.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页分类商品（如:美食、娱乐、休闲）适配器类
 * 
 */
public class TypeAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	// 数据集合
	private List<CategoryItemModel> data;
	// 上下文
	private Context context;
	/**
	 * Compared with each slot's id; null matches only slots whose id is also null.
	 */
	private Integer categoryId = null; //正在选择的分类ID，使其变更样式
	private View.OnClickListener txtOnClickListener;

	public TypeAdapter(Context context,View.OnClickListener txtOnClickListener) {
		this.context = context;
		this.txtOnClickListener = txtOnClickListener;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<CategoryItemModel>();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each data item fills one row holding up to three categories. An empty slot (null, or a
	 * category without a name) is cleared, so a recycled row shows and selects nothing there.
	 */
	public View getView(int position, View convertView, ViewGroup patent) {
		CategoryItemModel model = data.get(position);
		ChildHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_index_type_child, null);
			holder = new ChildHolder();
			holder.txt1 = (TextView)convertView.findViewById(R.id.index_type_item1);
			holder.txt2 = (TextView)convertView.findViewById(R.id.index_type_item2);
			holder.txt3 = (TextView)convertView.findViewById(R.id.index_type_item3);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder)convertView.getTag();
		}
		
		CategoryModel model1 = model.getModel1();
		// getModel1() is read without a null check, so the first slot must be present. Unlike
		// slots 2 and 3 there is no else branch, so with a null name this view keeps what it
		// showed before.
		if(model1.getName() != null){
			holder.txt1.setText(model1.getName());
			holder.txt1.setTag(model1);
			// Null-safe id test: Integer.equals compares values, so categoryId 5 highlights a slot
			// with id 5 even when the two Integer objects differ, and a null id matches only a
			// null categoryId.
			if(model1.getId() == null ? categoryId == null : model1.getId().equals(categoryId)){
				holder.txt1.setBackgroundResource(R.drawable.index_type_item_bj);
				holder.txt1.setTextColor(context.getResources().getColor(android.R.color.white));
			}else{
				// The unselected look is set explicitly because a recycled view may still carry
				// another category's highlight.
				holder.txt1.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
				holder.txt1.setTextColor(context.getResources().getColor(android.R.color.black));
			}
			holder.txt1.setOnClickListener(txtOnClickListener);
		}
		
		CategoryModel model2 = model.getModel2();
		if(model2 != null && model2.getName() != null){
			holder.txt2.setText(model2.getName());
			holder.txt2.setTag(model2);
			if(model2.getId() == null ? categoryId == null : model2.getId().equals(categoryId)){
				holder.txt2.setBackgroundResource(R.drawable.index_type_item_bj);
				holder.txt2.setTextColor(context.getResources().getColor(android.R.color.white));
			}else{
				holder.txt2.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
				holder.txt2.setTextColor(context.getResources().getColor(android.R.color.black));
			}
			holder.txt2.setOnClickListener(txtOnClickListener);
		}else{
			// Clearing the tag and listener as well as the text keeps a tap on this empty slot
			// from reporting the category it held in a recycled row.
			holder.txt2.setText(null);
			holder.txt2.setTag(null);
			holder.txt2.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			holder.txt2.setOnClickListener(null);
		}
		
		CategoryModel model3 = model.getModel3();
		if(model3 != null && model3.getName() != null){
			holder.txt3.setText(model3.getName());
			holder.txt3.setTag(model3);
			if(model3.getId() == null ? categoryId == null : model3.getId().equals(categoryId)){
				holder.txt3.setBackgroundResource(R.drawable.index_type_item_bj);
				holder.txt3.setTextColor(context.getResources().getColor(android.R.color.white));
			}else{
				holder.txt3.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
				holder.txt3.setTextColor(context.getResources().getColor(android.R.color.black));
			}
			holder.txt3.setOnClickListener(txtOnClickListener);
		}else{
			holder.txt3.setText(null);
			holder.txt3.setTag(null);
			holder.txt3.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			holder.txt3.setOnClickListener(null);
		}
		return convertView;
	}
	
	/**
	 * categoryId is set before the redraw, so the new rows are drawn against the new selection.
	 */
	public void notifyDataSetChanged(List<CategoryItemModel> data,Integer categoryId){
		this.categoryId = categoryId;
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	public class ChildHolder {
		TextView txt1;
		TextView txt2;
		TextView txt3;
	}
}
