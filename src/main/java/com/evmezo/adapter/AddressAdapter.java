/*
 * Shows a list of AddressModel rows in one of two modes chosen by type. In mode 0 each row has a
 * radio-style selector; any other value hides it and shows a button that passes the row's model to
 * click. The row whose id equals addressId gets the selected image. Tapping a selector moves the
 * selection, redraws every row and then calls listener. The list starts empty and is filled
 * through notifyDataSetChanged(List, int).
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.shiyong.AddressModel;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AddressModel> data;

    /**
     * 0 selects radio mode; any other value selects button mode.
     */
    private int type = 0;
    /**
     * Id of the selected address, compared against getAddressID() in getView, so a change shows
     * only after the next redraw.
     */
    private int addressId;
    private View.OnClickListener listener;
    /**
     * listener runs after a selector tap, once internal state is updated; click is attached to the
     * row button in non-zero mode and gets a view tagged with the row's model.
     */
    private View.OnClickListener click;

    public AddressAdapter(Context context, int type, int addressId,
                          View.OnClickListener listener, View.OnClickListener click) {
        this.addressId = addressId;
        this.type = type;
        this.listener = listener;
        this.click = click;
        inflater = LayoutInflater.from(context);
        data = new ArrayList<AddressModel>();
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
        AddressModel model = data.get(position);

        ChildHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.activity_address_list_child,null);
            holder = new ChildHolder();
            holder.name_txt = (TextView) convertView.findViewById(R.id.address_child_name);
            holder.detail_txt = (TextView) convertView.findViewById(R.id.address_child_detail);
            holder.bodyLayout = (LinearLayout) convertView.findViewById(R.id.address_child_layout);
            holder.item_redio = (ImageView)convertView.findViewById(R.id.address_child_redio);
            holder.redioBtn = (RelativeLayout)convertView.findViewById(R.id.address_child_redio_btn);
            holder.line = (TextView)convertView.findViewById(R.id.address_child_line);
            holder.endLine = (TextView)convertView.findViewById(R.id.address_child_end_line);
            holder.btn = (Button)convertView.findViewById(R.id.address_child_btn);
            convertView.setTag(holder);
        } else{
            holder = (ChildHolder)convertView.getTag();
        }

        // Both branches set visibility and the listener because a recycled row keeps the previous
        // row's state; clearing the listener in mode 0 stops a hidden button from firing stale
        // clicks.
        if(type == 0){
            holder.redioBtn.setVisibility(View.VISIBLE);
            holder.btn.setVisibility(View.GONE);
            holder.btn.setOnClickListener(null);
        } else{
            holder.redioBtn.setVisibility(View.GONE);
            holder.btn.setVisibility(View.VISIBLE);
            holder.btn.setTag(model);
            holder.btn.setOnClickListener(click);
        }
        if(addressId == model.getAddressID()){
            holder.item_redio.setImageResource(R.drawable.redio_select);
            // selectedModel is set only once the matching row has been drawn or clicked, so
            // getAddressModel() returns null until then.
            selectedModel = model;
        } else{
            holder.item_redio.setImageResource(R.drawable.redio_no_select);
        }

        // Only the last position gets a white divider and the end line; with 3 addresses that is
        // position 2.
        if(position == data.size()-1){
            holder.line.setBackgroundColor(Color.parseColor("#ffffffff"));
            holder.endLine.setVisibility(View.VISIBLE);
        } else{
            holder.line.setBackgroundColor(Color.parseColor("#999999"));
            holder.endLine.setVisibility(View.GONE);
        }

        // When province and city are equal, the city is left out so the same text does not appear
        // twice. getProvince() must be non-null here, or equals throws.
        if(model.getProvince().equals(model.getCity())){
            holder.name_txt.setText(model.getName()+"  "+model.getProvince()+model.getDistrict());
        } else{
            holder.name_txt.setText(model.getName()+"  "+model.getProvince()+model.getCity()+model.getDistrict());
        }

        holder.detail_txt.setText(model.getAddress());
        // Tagging the selector with its model lets redioClick find the row without a position.
        holder.redioBtn.setTag(model);
        holder.redioBtn.setOnClickListener(redioClick);
        return convertView;
    }

    private AddressModel selectedModel ;
    public AddressModel getAddressModel(){
        return selectedModel;
    }
    /**
     * Reads the model from the tapped selector, makes its id the selected one and redraws, so only
     * that row shows the selected image. listener is called last, so it already sees the new
     * getAddressModel().
     */
    View.OnClickListener redioClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedModel = (AddressModel)v.getTag();
            // addressId must follow the tap, or the redraw would match the old id and getView
            // would set selectedModel back to the old row.
            addressId = selectedModel.getAddressID();
            AddressAdapter.this.notifyDataSetChanged();
            listener.onClick(v);
        }
    };

    /**
     * Caches a row's child views on the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    public class ChildHolder{
        LinearLayout bodyLayout;
        TextView name_txt;
        TextView detail_txt;
        TextView line;
        TextView endLine;
        ImageView item_redio;
        RelativeLayout redioBtn;
        Button btn;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show at
     * the next redraw.
     */
    public void notifyDataSetChanged(List<AddressModel> data, int addressId){
        this.data = data;
        this.addressId = addressId;
        this.notifyDataSetChanged();
    }
}
