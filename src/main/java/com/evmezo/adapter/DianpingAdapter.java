/*
 * Shows comments in a ListView: name, time, text, a divider and the author's avatar. getView first
 * asks BitmapUtil.getFileImage for the avatar by its headimg key. When that yields nothing it
 * starts an AsyncImageLoader for the key, bound to the row's ImageView. The list starts empty and
 * is replaced through notifyDataSetChanged(List).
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
import com.evmezo.model.meirenbang.CommentModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class DianpingAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CommentModel> data;
    private Context context;
    private BitmapUtil bitmaputil;

    public DianpingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        bitmaputil = new BitmapUtil();
        data = new ArrayList<CommentModel>();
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
        CommentModel model = data.get(position);

        ChildHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.activity_dianping_child,null);
            holder = new ChildHolder();
            holder.nameTxt = (TextView)convertView.findViewById(R.id.dianping_child_username);
            holder.timeTxt = (TextView)convertView.findViewById(R.id.dianping_child_time);
            holder.contentTxt = (TextView)convertView.findViewById(R.id.dianping_child_content);
            holder.line = (TextView) convertView.findViewById(R.id.dianping_child_line);
            holder.userImg = (ImageView) convertView.findViewById(R.id.dianping_child_img);
            convertView.setTag(holder);
        } else{
            holder = (ChildHolder)convertView.getTag();
        }

        // The last row gets a white divider and the others #999999, so no grey line ends the list.
        if(position == data.size()-1){
            holder.line.setBackgroundColor(Color.parseColor("#ffffffff"));
        } else{
            holder.line.setBackgroundColor(Color.parseColor("#999999"));
        }

        // The tag records which avatar key this possibly recycled view was last bound to.
        holder.userImg.setTag(model.getHeadimg());
        // The SoftReference itself is never null here; only its referent is, when getFileImage
        // returns null.
        SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(
                bitmaputil.getFileImage(model.getHeadimg()));
        // Cleared first so a recycled view does not keep the previous row's avatar while a new one
        // loads.
        holder.userImg.setImageBitmap(null);
        if(bitmap != null && bitmap.get() != null){
            holder.userImg.setImageBitmap(bitmap.get());
        } else{
            // A new loader is made on every miss, so each redraw of a row without an avatar starts
            // another load.
            AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.userImg);
            asyncImageLoader.execute(model.getHeadimg());
        }

        holder.nameTxt.setText(model.getName());
        holder.timeTxt.setText(model.getTime());
        holder.contentTxt.setText(model.getContent());

        return convertView;
    }

    public class ChildHolder{
        TextView nameTxt;
        TextView timeTxt;
        TextView contentTxt;
        TextView line;
        ImageView userImg;
    }

    /**
     * Keeps the caller's list reference and redraws.
     */
    public void notifyDataSetChanged(List<CommentModel> data){
        this.data = data;
        this.notifyDataSetChanged();
    }
}
