/*
 * Fills a list of topic rows, each with an image, title, content and a subscribe or unsubscribe
 * button, and sends each button press to the server on a background task. The owner supplies the
 * rows and a parentIndex through notifyDataSetChanged(List, int). getView binds each row and gives
 * its button a click listener that holds that parentIndex, the row position and the topic id. A
 * click shows a progress dialog and starts the matching task. The task's doInBackground calls the
 * shared jsonUtil, and its onPostExecute hides the progress, shows a toast and, only when the
 * result is true, reports the stored indices to the ItemOnClickListener so the owner can refresh
 * its data.
 */
package com.evmezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmezo.R;
import com.evmezo.model.ResultModel;
import com.evmezo.model.meirenbang.HuatiZuModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.ImeiUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 话题组详情Adapter
 *
 */
public class HuatizuContentAdapter extends BaseAdapter {

	/**
	 * The list is replaced by reference, not copied, in notifyDataSetChanged(List, int), so the
	 * owner's later edits show on the next redraw. It starts empty, so getCount returns 0 until
	 * the first update.
	 */
	private List<HuatiZuModel> data;
	private LayoutInflater inflater;
	private BitmapUtil bitmaputil;
	private Context context;
	private JsonUtil jsonUtil;
	/**
	 * Receives (parentIndex, index) after a subscribe or unsubscribe that the server reports as
	 * successful. It is not called on failure or on a null result.
	 */
	private ItemOnClickListener l;
	/**
	 * Set only by notifyDataSetChanged(List, int) and 0 until then. It is copied into each click
	 * listener when its row is bound, so a listener keeps the value in force at that moment.
	 */
	private int parentIndex;

	public HuatizuContentAdapter(Context context, ItemOnClickListener l) {
		this.l = l;
		this.context = context;
		bitmaputil = new BitmapUtil();
		jsonUtil = new JsonUtil(context);
		inflater = LayoutInflater.from(context);
		data = new ArrayList<HuatiZuModel>();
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
		// The row position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChildHolder holder;
		final HuatiZuModel model = data.get(position);
		// A layout is inflated and its views looked up only when there is no recycled row;
		// recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_huatizu_content_child, null);
			holder = new ChildHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.huatizu_child_img);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.huatizu_child_name);
			holder.detailTxt = (TextView) convertView.findViewById(R.id.huatizu_child_detail);
			holder.btnIcon = (ImageView) convertView.findViewById(R.id.huatizu_child_btn_icon);
			holder.btn = (RelativeLayout) convertView.findViewById(R.id.huatizu_child_btn);
			holder.line = (TextView) convertView.findViewById(R.id.huatizu_child_line);
			holder.endLine = (TextView) convertView.findViewById(R.id.huatizu_child_end_line);
			convertView.setTag(holder);
		}else {
			holder = (ChildHolder) convertView.getTag();
		}
		
		// An isdefault of 1 hides the subscribe button and every other value shows it. Both
		// branches set visibility because a recycled row keeps the state of the row it last
		// showed.
		if (model.getIsdefault() == 1) {
			holder.btn.setVisibility(View.GONE);
		} else {
			holder.btn.setVisibility(View.VISIBLE);
		}
		
		// Only the last row gets a white separator and a visible end line. For example, with 5
		// rows, position 4 is last and positions 0 to 3 get the grey #999999 separator with the
		// end line hidden.
		if (position == data.size() -1) {
			holder.line.setBackgroundColor(Color.parseColor("#ffffffff"));
			holder.endLine.setVisibility(View.VISIBLE);
		} else {
			holder.line.setBackgroundColor(Color.parseColor("#999999"));
			holder.endLine.setVisibility(View.GONE);
		}
		// The view is tagged with this row's image URL and cleared before loading, so a recycled
		// row does not keep showing the previous row's picture.
		holder.img.setTag(model.getImage());
		// If getFileImage yields null, bitmap.get() is null, so the image is fetched by an
		// AsyncImageLoader for this view instead of being set directly.
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImage()));
		holder.img.setImageBitmap(null);
		if (bitmap == null || bitmap.get() == null) {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context, holder.img);
			asyncImageLoader.execute(model.getImage());
		} else {
			holder.img.setImageBitmap(bitmap.get());
		}
		holder.nameTxt.setText(model.getTitle());
		holder.detailTxt.setText(model.getContent());
		
		// A subscribe value of 0 shows the add icon and a SubscribeClick; any other value shows
		// the delete icon and an UnSubscribeClick. The new listener replaces the one left from the
		// row's earlier use.
		if (model.getSubscribe() == 0) {
			holder.btnIcon.setImageResource(R.drawable.add_icon);
			holder.btn.setOnClickListener(new SubscribeClick(parentIndex, position, model.getId()));
		} else {
			holder.btnIcon.setImageResource(R.drawable.del_icon);
			holder.btn.setOnClickListener(new UnSubscribeClick(parentIndex, position, model.getId()));
		}
		return convertView;
	}
	
	/**
	 * Swaps in the caller's list and parent index together, then redraws, so every listener built
	 * afterwards carries the new parentIndex.
	 */
	public void notifyDataSetChanged(List<HuatiZuModel> data, int parentIndex) {
		this.data = data;
		this.parentIndex = parentIndex;
		notifyDataSetChanged();
	}
	
	public class ChildHolder {
		ImageView img, btnIcon;
		TextView nameTxt, detailTxt, line, endLine;
		RelativeLayout btn;
	}
	
	/**
	 * 异步请求订阅话题Task
	 */
	private class SubscribeTopicAsyncTask extends AsyncTask<String, String, ResultModel> {
		
		/**
		 * Indices and topic id are taken from the click that started the task and passed back
		 * unchanged to the callback.
		 */
		private int parentIndex, index;
		private long topicId;
		
		public SubscribeTopicAsyncTask(int parentIndex, int index, long topicId) {
			this.parentIndex = parentIndex;
			this.index = index;
			this.topicId = topicId;
		}

		@Override
		protected void onPostExecute(ResultModel result) {
			super.onPostExecute(result);
			UIHelper.hideProgress();
			if (result == null) {
				UIHelper.showToast(context, "网络故障，请重试");
			} else {
				if (result.isResult()) {
					l.onClick(parentIndex, index);
					UIHelper.showToast(context, "订阅成功");
				} else {
					UIHelper.showToast(context, "订阅失败");
				}
			}
		}

		@Override
		protected ResultModel doInBackground(String... params) {
			// Reads the member id and IMEI at run time, off the UI thread, and sends them with the
			// topic id.
			return jsonUtil.subscribeTopic(SPUtils.getUserMemId(context), ImeiUtil.getImei(context), topicId);
		}
	}
	
	/**
	 * 订阅话题Onclick
	 */
	private class SubscribeClick implements View.OnClickListener {
		
		private int parentIndex, index;
		private long topicId;
		
		public SubscribeClick(int parentIndex, int index, long topicId) {
			this.parentIndex = parentIndex;
			this.index = index;
			this.topicId = topicId;
		}

		@Override
		public void onClick(View v) {
			// The progress dialog shown here is hidden only in the task's onPostExecute.
			UIHelper.showProgress(context, null, "订阅中...");
			new SubscribeTopicAsyncTask(parentIndex, index, topicId).execute();
		}
	}
	
	/**
	 * 异步请求取消订阅Task
	 */
	private class UnSubscribeTopicAsyncTask extends AsyncTask<String, String, ResultModel> {
		
		/**
		 * Indices and topic id are taken from the click that started the task and passed back
		 * unchanged to the callback.
		 */
		private int parentIndex, index;
		private long topicId;
		
		public UnSubscribeTopicAsyncTask(int parentIndex, int index, long topicId) {
			this.parentIndex = parentIndex;
			this.index = index;
			this.topicId = topicId;
		}

		/**
		 * Same outcome handling as the subscribe task: hide progress, toast on a null result, and
		 * on a true result call the callback and then toast.
		 */
		@Override
		protected void onPostExecute(ResultModel result) {
			super.onPostExecute(result);
			UIHelper.hideProgress();
			if (result == null) {
				UIHelper.showToast(context, "网络故障，请重试");
			} else {
				if (result.isResult()) {
					l.onClick(parentIndex, index);
					UIHelper.showToast(context, "取消订阅成功");
				} else {
					UIHelper.showToast(context, "取消订阅失败");
				}
			}
		}

		@Override
		protected ResultModel doInBackground(String... params) {
			// Sends the current member id, IMEI and topic id to the unsubscribe request off the UI
			// thread.
			return jsonUtil.unsubscribeTopic(SPUtils.getUserMemId(context), ImeiUtil.getImei(context), topicId);
		}
	}
	
	/**
	 * 取消订阅Onclick
	 */
	private class UnSubscribeClick implements View.OnClickListener {
		
		private int parentIndex, index;
		private long topicId;
		
		public UnSubscribeClick(int parentIndex, int index, long topicId) {
			this.parentIndex = parentIndex;
			this.index = index;
			this.topicId = topicId;
		}

		@Override
		public void onClick(View v) {
			// Each click builds and starts a new task, because an AsyncTask instance can be
			// executed only once.
			UIHelper.showProgress(context, null, "取消订阅中...");
			new UnSubscribeTopicAsyncTask(parentIndex, index, topicId).execute();
		}
	}
	
	/**
	 * 操作订阅后的回调
	 */
	public interface ItemOnClickListener {
		public void onClick(int parentIndex, int index);
	}

}
