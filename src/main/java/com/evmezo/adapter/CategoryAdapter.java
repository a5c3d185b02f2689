/*
 * Shows category names in a ListView with a divider between rows, marking the row whose id matches
 * selectedId. notifyDataSetChanged(List, Integer) sets the list and the selection together and
 * then redraws. Until it is called the list is empty and selectedId is null.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.shiyong.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for categories. The row whose id equals selectedId is highlighted with a visible icon
 * and pink text; every other row is grey with no icon.
 */
public class CategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CategoryModel> data;

    /**
     * Null means no choice; while it is null, a category whose own id is also null counts as
     * selected.
     */
    private Integer selectedId = null;

    public CategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        data = new ArrayList<CategoryModel>();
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
        CategoryModel model = data.get(position);

        ChildHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.activity_shiyong_category_child,null);
            holder = new ChildHolder();
            holder.txt = (TextView) convertView.findViewById(R.id.category_txt);
            holder.line = (TextView) convertView.findViewById(R.id.category_line) ;
            holder.icon = (ImageView) convertView.findViewById(R.id.category_icon) ;
            convertView.setTag(holder);
        } else{
            holder = (ChildHolder)convertView.getTag();
        }

        // Text, icon and colour are set only for a non-null name; for a null name these views stay
        // as they were last bound.
        if(model.getName() != null){
            holder.txt.setText(model.getName());
            // Integer ids are compared with equals rather than ==, since == compares references.
            // Two nulls also match. With id 5 and selectedId 5 the row gets the icon and the
            // #fb4470 text.
            if(model.getId() == null ? selectedId == null : model.getId().equals(selectedId)){
                holder.icon.setVisibility(View.VISIBLE);
                holder.txt.setTextColor(Color.parseColor("#fb4470"));
            } else{
                holder.icon.setVisibility(View.GONE);
                holder.txt.setTextColor(Color.parseColor("#999999"));
            }
        }

        // Only the last row hides its divider, so none is drawn below the list's end.
        if(position == data.size()-1){
            holder.line.setVisibility(View.GONE);
        } else{
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ChildHolder{
        TextView txt;
        TextView line;
        ImageView icon;
    }

    /**
     * Stores the list reference itself, not a copy.
     */
    public void notifyDataSetChanged(List<CategoryModel> data, Integer categoryId){
        this.selectedId = categoryId;
        this.data = data;
        this.notifyDataSetChanged();
    }
}
