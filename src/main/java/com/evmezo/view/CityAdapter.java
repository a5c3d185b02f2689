/*
 * Expandable list of city groups in which a child with cityId -1000 stands for the current
 * location. Binding that child while isDingwei is true registers a one-shot refresh callback on
 * BMapApiApp and starts its location client. When the callback fires, GetCityAsyncTask matches
 * map.city against the list entries. It then swaps the result into the placeholder's slot and
 * relabels the row. isDingwei, holderTemp and dingweiName are the state shared between binding and
 * the task.
 */
package com.evmezo.view;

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
import com.evmezo.model.CityGroupModel;
import com.evmezo.model.CityModel;

import java.util.List;

/**
 * @ClassName: CityAdapter.java
 **/
public class CityAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private AlertDialog alert;
	private Context context;

	private List<CityGroupModel> items = null;

	/**
	 * True until a location lookup has started. notifyDataSetChanged(List) sets it back, so each
	 * new data set starts one lookup when its placeholder is next bound.
	 */
	private boolean isDingwei = true;

	/**
	 * Label for the placeholder row, replaced by the located city's name once the task finishes.
	 */
	private String dingweiName = "GPS定位中...";

	/**
	 * Holder bound to the placeholder when the lookup started; each GetCityAsyncTask copies it
	 * when constructed.
	 */
	private ChildHolder holderTemp;

	private BMapApiApp map = null;// 地图接口

	/**
	 * 创建构造
	 * @param context
	 * @param items
	 * @param map
	 */
	public CityAdapter(Context context, List<CityGroupModel> items, BMapApiApp map) {
		this.items = items;
		this.context = context;
		this.map = map;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 改变数据源 刷新
	 * @param items
	 */
	public void notifyDataSetChanged(List<CityGroupModel> items) {
		this.items = items;
		// Resetting here lets the fresh list's placeholder trigger a new location lookup.
		isDingwei = true;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getBody().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		CityModel childModel = (CityModel) items.get(groupPosition).getBody().get(childPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_city_child, null);
			holder = new ChildHolder();
			holder.child_txt = (TextView) convertView.findViewById(R.id.city_child_txt);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// Picks the background shape by position. A group with one child uses the single shape;
		// otherwise index 0 gets the head, the last index the footer, and the rest the center.
		// E.g. with 3 children: 0 head, 1 center, 2 footer.
		if (items.get(groupPosition).getBody().size() == 1) {
			// 唯一一个
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.city_child_bj_one));
		} else if (childPosition == 0) {
			// 头部
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.city_child_bj_head));
		} else if ((items.get(groupPosition).getBody().size() - 1) == childPosition) {
			// 尾部
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.city_child_bj_footer));
		} else {
			// 其他
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.city_child_bj_center));
		}
		if (childModel.getCityId() == -1000) {
			// 定位名字
			holder.child_txt.setText(dingweiName);
		} else {
			holder.child_txt.setText(childModel.getCityName());
		}
		holder.model = childModel;
		// isDingwei is cleared before registering, so rebinding the placeholder while the lookup
		// runs does not start a second one.
		if (childModel.getCityId() == -1000 && isDingwei) {
			isDingwei = false;
			holderTemp = holder;
			map.setRefresh(new BMapApiApp.MaplocationRefresh() {

				@Override
				public void refresh() {
					// The positions are captured at bind time, so the task replaces whatever item
					// sits at that index when it completes. The callback then unregisters itself,
					// so one registration launches one task.
					new GetCityAsyncTask(groupPosition, childPosition).execute();
					map.setRefresh(null);
				}
			});
			map.mLocationClient.start();
		}
		return convertView;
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
		GroupHolder holder = null;
		CityGroupModel groupModel = items.get(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_city_group, null);
			holder = new GroupHolder();
			holder.group_txt = (TextView) convertView.findViewById(R.id.city_group_txt);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		holder.group_txt.setText(groupModel.getGroup());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class ChildHolder {
		TextView child_txt;

		/**
		 * @return model
		 */
		public CityModel getModel() {
			return model;
		}

		CityModel model;
	}

	class GroupHolder {
		TextView group_txt;
	}

	private class GetCityAsyncTask extends AsyncTask<String, String, CityModel> {

		int groupPosition;
		int childPosition;
		/**
		 * Captured when the task is created. Its views are written only while it still shows the
		 * placeholder; once recycled for another city, the replaced item shows on the next bind.
		 */
		ChildHolder holder = holderTemp;

		GetCityAsyncTask(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		protected void onPostExecute(CityModel result) {
			if (null != result) {
				// A null pinyin means no list entry with that name was found, or the match had
				// none. The notice dialog is shown, and the list still takes the unmatched model.
				// The catch logs when showing the dialog fails because the screen has been left.
				if (null == result.getCityPinyin()) {
					try {
						// 城市未开通服务
						alert = new AlertDialog.Builder(context).setTitle("非常抱歉").setMessage("您当前所在的城市尚未开通服务,我们正在积极筹备,敬请期待!")
								.setPositiveButton("好", null).create();
						alert.show();
						if (holder.model.getCityId() == -1000) {
							holder.child_txt.setText(result.getCityName());
							holder.model = result;
						}
						dingweiName = result.getCityName();
						// Removing and then adding at the same index swaps the placeholder for the
						// located city in place. No redraw is requested here; rows show the change
						// when next bound.
						items.get(groupPosition).getBody().remove(childPosition);
						items.get(groupPosition).getBody().add(childPosition, result);
					} catch (Exception e) {
						Log.e("evmeZo------error", "用户已退出主界面");
					}

				} else {
					if (holder.model.getCityId() == -1000) {
						holder.child_txt.setText(result.getCityName());
						holder.model = result;
					}
					dingweiName = result.getCityName();
					items.get(groupPosition).getBody().remove(childPosition);
					items.get(groupPosition).getBody().add(childPosition, result);
				}
			}
		}

		@Override
		protected CityModel doInBackground(String... params) {
			// Removes every occurrence of the R.string.city_shi text from the located name, so it
			// can equal the plain names in the list.
			String str = map.city;
			if (null != str && !str.equals("") && str.lastIndexOf(context.getString(R.string.city_shi)) != -1) {
				str = str.replace(context.getString(R.string.city_shi), "");
			}
			CityModel model = null;
			if (null != str && !str.equals("")) {
				model = new CityModel();
				model.setCityName(str);
				// Scans every child of every group. When several entries share the name, the last
				// one's id and pinyin win. With no match, the model carries only the name.
				for (int i = 0; i < items.size(); i++) {
					CityGroupModel temp1 = items.get(i);
					for (int j = 0; j < temp1.getBody().size(); j++) {
						CityModel temp = (CityModel) temp1.getBody().get(j);
						if (temp.getCityName().equals(str)) {
							model.setCityId(temp.getCityId());
							model.setCityPinyin(temp.getCityPinyin());
						}
					}
				}
			}

			// Null when the location client gave no city name; onPostExecute then changes nothing.
			return model;
		}

	}

}
