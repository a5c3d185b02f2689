/*
 * Drives an expandable list of city groups in which the child with id -1000 stands for the
 * device's location. The first time that child is drawn, getChildView registers a one-shot
 * callback on BMapApiApp and starts the location client or asks it again. When the callback fires
 * it runs GetCityAsyncTask. The task strips a suffix from the located name, searches every child
 * for that name to copy its id and pinyin, and on the UI thread puts the result into the GPS slot
 * and redraws. A located city with no match also raises a dialog.
 */
package com.evmezo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evmezo.BMapApiApp;
import com.evmezo.R;
import com.evmezo.model.city.CityGroupModel;
import com.evmezo.model.city.CityModel;

import java.util.List;

public class CityAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater ;
    private List<CityGroupModel> items = null;
    private Context context;
    /**
     * True while the location request is still to be made. The first draw of the GPS row clears
     * it, and notifyDataSetChanged(List) sets it again so new data leads to a new request.
     */
    private boolean isDingwei = true;

    /**
     * Text shown on the GPS row: a placeholder until a city is resolved, then that city's name.
     */
    private String dingweiName = "GPS定位中...";
    private BMapApiApp map = null;
    private AlertDialog alert;

    public CityAdapter(Context context, List<CityGroupModel> items, BMapApiApp map){
        this.items = items;
        this.context = context;
        this.map = map;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the group list and re-arms the location request before redrawing.
     */
    public void notifyDataSetChanged(List<CityGroupModel> items){
        this.items = items;
        this.isDingwei = true;
        super.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes straight into the group's body list; positions outside it throw.
        return items.get(groupPosition).getBody().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
        final CityModel childModel = items.get(groupPosition).getBody().get(childPosition);
        ChildHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.activity_city_child, null);
            holder = new ChildHolder();
            holder.child_txt = (TextView) convertView.findViewById(R.id.city_child_txt);
            convertView.setTag(holder);
        } else{
            holder = (ChildHolder) convertView.getTag();
        }

        // a city id of -1000 marks the GPS-located entry
        if(childModel.getCityId() == -1000){
            holder.child_txt.setText(dingweiName);
        } else{
            holder.child_txt.setText(childModel.getCityName());
        }
        // Stores the row's model so a click handler can read it back from the view tag through
        // getModel().
        holder.model = childModel;

        // isDingwei keeps later draws of the GPS row, such as on scrolling or a redraw, from
        // registering another callback and another location request.
        if(childModel.getCityId() == -1000 && isDingwei){
            isDingwei = false;

            // The callback removes itself after one run, so later location updates start no
            // further tasks. It captures the GPS row's positions as they were at draw time.
            map.setRefresh(new BMapApiApp.MaplocationRefresh() {
                @Override
                public void refresh() {
                    new GetCityAsyncTask(groupPosition, childPosition).execute();
                    map.setRefresh(null);
                }
            });

            // A running client is asked again; a stopped one is started.
            if(map.mLocationClient.isStarted()){
                map.mLocationClient.requestLocation();
            } else{
                map.mLocationClient.start();
            }
        }

        return convertView;
    }

    /**
     * doInBackground only reads items and map.city. onPostExecute runs on the UI thread, so items,
     * which the adapter also reads, is changed only there.
     */
    private class GetCityAsyncTask extends AsyncTask<String,String,CityModel> {

        int groupPosition;
        int childPosition;
        GetCityAsyncTask(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }
        @Override
        protected void onPostExecute(CityModel result) {
            if(result != null){
                // A null pinyin means no child had the located name. If building or showing the
                // dialog throws, the catch only logs, and the GPS slot is not replaced.
                if(result.getCityPinyin() == null){
                    try{
                        alert = new AlertDialog.Builder(context )
                                .setTitle("非常抱歉")
                                .setMessage("您当前所在的城市尚未开通服务,我们正在积极筹备,敬请期待!")
                                .setPositiveButton("好",null)
                                .setCancelable(false)
                                .create();
                        alert.show();

                        dingweiName = result.getCityName();

                        // Remove then add at the same index, so the GPS slot now holds the
                        // resolved model and child positions do not shift. The rows are then
                        // bound again, since the GPS row's view may by now show another city.
                        items.get(groupPosition).getBody().remove(childPosition);
                        items.get(groupPosition).getBody().add(childPosition, result);
                        notifyDataSetChanged();
                    } catch(Exception e){
                        Log.e("evmeZo------error","用户已退出主界面");
                    }
                } else{
                    // Matched city: the same in-place replacement as above, without the dialog.
                    dingweiName = result.getCityName();

                    items.get(groupPosition).getBody().remove(childPosition);
                    items.get(groupPosition).getBody().add(childPosition, result);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        protected CityModel doInBackground(String... params) {
            // A located name containing the city_shi string has every occurrence removed; the
            // lastIndexOf check only tests that it is present. With "AB", where B is that string,
            // the result is "A".
            String cityName = map.city;
            if(cityName != null && !cityName.equals("")){
                if(cityName.lastIndexOf(context.getString(R.string.city_shi)) != -1){
                    cityName = cityName.replace(context.getString(R.string.city_shi),"");
                }
            }
            // An empty or null name returns null, so onPostExecute does nothing and the GPS row
            // keeps the placeholder text.
            if(cityName != null && !cityName.equals("")){
                CityModel locatedCity = new CityModel();
                locatedCity.setCityName(cityName);

                // Every child of every group is checked with no early exit, so when a name occurs
                // more than once the last match sets the id and pinyin. Each child's getCityName()
                // must be non-null.
                for(int i=0;i<items.size();i++){
                    CityGroupModel group = items.get(i);
                    for(int j=0;j<group.getBody().size();j++){
                        CityModel city = group.getBody().get(j);
                        if(city.getCityName().equals(cityName)){
                            locatedCity.setCityId(city.getCityId());
                            locatedCity.setCityPinyin(city.getCityPinyin());
                        }
                    }
                }
                return locatedCity;
            } else{
                return null;
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).getBody().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CityGroupModel groupModel = items.get(groupPosition);
        GroupHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.activity_city_group, null);
            holder = new GroupHolder();
            holder.group_txt = (TextView)convertView.findViewById(R.id.city_group_txt);
            convertView.setTag(holder);
        } else{
            holder = (GroupHolder)convertView.getTag();
        }
        holder.group_txt.setText(groupModel.getGroup());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition,int childPosition) {
        return true;
    }

    class GroupHolder{
        TextView group_txt;
    }

    /**
     * Public so code outside the adapter can take a row's CityModel from the view tag.
     */
    public class ChildHolder{
        TextView child_txt;
        CityModel model;

        public CityModel getModel(){
            return model;
        }
    }
}
