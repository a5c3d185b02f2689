/*
 * Lists orders awaiting payment, each row showing the goods name and a line with order id and
 * total fee. A delete button is shown only when there are at least two orders. It is tagged with
 * the row position and wired to the caller's listener, which finds the order from that position.
 * Data is set through notifyDataSetChanged(List).
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.shiyong.ConfimOrderModel;

import java.util.ArrayList;
import java.util.List;

public class FukuanAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ConfimOrderModel.Model> data;
    private Context context;
    /**
     * Gets the delete button as its view; the tag holds the row position as a boxed Integer, an
     * index into the list last passed in.
     */
    private View.OnClickListener listener;
    public FukuanAdapter(Context context,View.OnClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        data = new ArrayList<ConfimOrderModel.Model>();
        this.listener = listener;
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
        ConfimOrderModel.Model model = data.get(position);

        ChildHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.activity_fukuan_child,null);
            holder = new ChildHolder();
            holder.title_txt = (TextView) convertView.findViewById(R.id.fukuan_child_title);
            holder.detail_txt = (TextView) convertView.findViewById(R.id.fukuan_child_detail);
            holder.line = (TextView) convertView.findViewById(R.id.fukuan_child_line);
            holder.endLine = (TextView) convertView.findViewById(R.id.fukuan_child_end_line);
            holder.btn = (RelativeLayout) convertView.findViewById(R.id.fukuan_child_del_btn);
            convertView.setTag(holder);
        } else{
            holder = (ChildHolder)convertView.getTag();
        }

        // Only the last row gets the white divider and the end line.
        if(position == data.size()-1){
            holder.line.setBackgroundColor(Color.parseColor("#ffffffff"));
            holder.endLine.setVisibility(View.VISIBLE);
        } else{
            holder.line.setBackgroundColor(Color.parseColor("#999999"));
            holder.endLine.setVisibility(View.GONE);
        }

        holder.title_txt.setText(model.getGoodsName());
        // Joins two string-resource labels, the order id, five spaces and the fee between a
        // currency sign and unit. Order 123 with fee 45.0 gives label+"123     "+label+"￥45.0元".
        holder.detail_txt.setText(context.getString(R.string.dingdanhaomaohao) + model.getOrderID()+
                "     "+context.getString(R.string.dingdanemaohao)+"￥"+model.getTotalFee()+"元");
        // With one order the button is hidden and its listener cleared, so the last remaining
        // order cannot be deleted from the list. Both branches are set because rows are recycled.
        if(data.size() > 1){
            holder.btn.setVisibility(View.VISIBLE);
            // The position tag is bound again on every redraw, so it stays in step with the list
            // only after notifyDataSetChanged runs.
            holder.btn.setTag(position);
            holder.btn.setOnClickListener(listener);
        } else{
            holder.btn.setVisibility(View.GONE);
            holder.btn.setOnClickListener(null);
        }

        return convertView;
    }

    public class ChildHolder{
        TextView title_txt;
        TextView detail_txt;
        TextView line;
        TextView endLine;
        RelativeLayout btn;
    }

    public void notifyDataSetChanged(List<ConfimOrderModel.Model> data){
        this.data = data;
        this.notifyDataSetChanged();
    }
}
