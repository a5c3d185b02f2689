/*
 * Binds a list of question-and-answer items to list rows. Each row shows HTML text, up to six
 * pictures, an author header, a vote control and an inline list of comments. getView reuses row
 * views through ChildHolder tags and resets the picture slots; it then either hides the social
 * parts for items flagged by isIsjingcui or fills them in and attaches per-row listeners. Tapping
 * the vote control or the load-more control starts an AsyncTask that reads the item by list
 * position, calls JsonUtil off the main thread, updates the model and rebinds all rows with
 * notifyDataSetChanged. The owner supplies the list through notifyDataSetChanged(List) and two
 * click listeners that reach the model objects through view tags.
 */
package com.evmezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmezo.LoginActivity;
import com.evmezo.R;
import com.evmezo.model.ResultModel;
import com.evmezo.model.meirenbang.CommentModel;
import com.evmezo.model.meirenbang.WendaModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.utils.WendaAsyncImageLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class WendaAdapter extends BaseAdapter {

    /**
     * Starts empty and is replaced as a whole by notifyDataSetChanged(List). The listeners and
     * async tasks look items up here by position, so they act on whichever item sits at that
     * position when they run.
     */
    private List<WendaModel.Model> data;
    private Activity activity;
    private LayoutInflater inflater;
    private BitmapUtil bitmaputil;
    private JsonUtil jsonUtil;
    /**
     * Supplied by the owner and set on the comment-count button of every row that isn't flagged by
     * isIsjingcui. It gets no position argument, so getView stores the model, with index filled
     * in, as that button's tag.
     */
    private View.OnClickListener pinglunClick;
    /**
     * Set on every inflated comment row in updateComment; each row's tag is its CommentModel, with
     * index pointing at the parent item.
     */
    private View.OnClickListener commentClick;

    public WendaAdapter(Activity activity, View.OnClickListener pinglunClick, View.OnClickListener commentClick) {
        this.activity = activity;
        this.pinglunClick = pinglunClick;
        this.commentClick = commentClick;
        inflater = LayoutInflater.from(activity);
        bitmaputil = new BitmapUtil();
        // Its network calls run only inside the two AsyncTasks' doInBackground methods, never on
        // the main thread.
        jsonUtil = new JsonUtil(activity);
        data = new ArrayList<WendaModel.Model>();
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
        // Position doubles as the id, so ids are not stable when the list is replaced or
        // reordered.
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WendaModel.Model model = data.get(position);
        final ChildHolder holder;
        // Child views are inflated and looked up only when no recycled row is offered. The holder
        // is stored as the row's tag, so later binds skip findViewById entirely.
        if(null == convertView){
            convertView = inflater.inflate(R.layout.activity_wenda_child,null);
            holder = new ChildHolder();
            holder.userImg = (ImageView)convertView.findViewById(R.id.wenda_child_user_img);
            holder.content = (TextView)convertView.findViewById(R.id.wenda_child_content);
            holder.name = (TextView)convertView.findViewById(R.id.wenda_child_user_name);

            holder.xihuanTxt = (TextView)convertView.findViewById(R.id.wenda_child_yizanshu_txt);
            holder.xihuanTxtLayout = (RelativeLayout)convertView.findViewById(R.id.wenda_child_yizanshu_txt_layout);
            holder.xihuanIcon = (ImageView)convertView.findViewById(R.id.wenda_child_xihuan_icon);
            holder.xihuanZanTxt = (TextView)convertView.findViewById(R.id.wenda_child_xihuan_wenzi);
            holder.xihuanBtn = (LinearLayout)convertView.findViewById(R.id.wenda_child_xihuan_btn);

            holder.huifushuTxt = (TextView)convertView.findViewById(R.id.wenda_child_huifushu);
            holder.pinglunTxt = (TextView)convertView.findViewById(R.id.wenda_child_huifushu_txt);
            holder.pinglunTxtLayout = (RelativeLayout)convertView.findViewById(R.id.wenda_child_huifushu_txt_layout);
            holder.timeTxt = (TextView)convertView.findViewById(R.id.wenda_child_shijian_txt);
            holder.pinglunLayout = (RelativeLayout)convertView.findViewById(R.id.wenda_child_comment_btn);
            holder.pinglunshuBtn = (LinearLayout)convertView.findViewById(R.id.wenda_child_pinglunshu_btn);
            holder.commentLayout = (LinearLayout)convertView.findViewById(R.id.wenda_child_comment_layout);
            holder.commentBtn = (LinearLayout)convertView.findViewById(R.id.wenda_child_comment_btn_layout);
            holder.commentBtnPro = (ProgressBar)convertView.findViewById(R.id.wenda_child_comment_btn_progress);

            holder.img1 = (ImageView)convertView.findViewById(R.id.wenda_child_img1);
            holder.img2 = (ImageView)convertView.findViewById(R.id.wenda_child_img2);
            holder.img3 = (ImageView)convertView.findViewById(R.id.wenda_child_img3);
            holder.img4 = (ImageView)convertView.findViewById(R.id.wenda_child_img4);
            holder.img5 = (ImageView)convertView.findViewById(R.id.wenda_child_img5);
            holder.img6 = (ImageView)convertView.findViewById(R.id.wenda_child_img6);
            holder.imgLayout1 = (LinearLayout)convertView.findViewById(R.id.wenda_child_img_layout1);
            holder.imgLayout2 = (LinearLayout)convertView.findViewById(R.id.wenda_child_img_layout2);
            holder.userLayout = (RelativeLayout)convertView.findViewById(R.id.wenda_child_user_layout);
            holder.bottomLayout = (RelativeLayout)convertView.findViewById(R.id.wenda_child_bottom_layout);
            holder.jingcuiIcon = (ImageView)convertView.findViewById(R.id.wenda_child_jingcui_icon);

            convertView.setTag(holder);
        }else {
            holder = (ChildHolder)convertView.getTag();
        }

        // Null or empty content hides the text view instead of leaving a blank gap. Non-empty
        // content is parsed as HTML, so markup in it is rendered rather than shown literally.
        if(model.getContent() != null && ! model.getContent().equals("")){
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(Html.fromHtml(model.getContent()));
        }else
            holder.content.setVisibility(View.GONE);

        int len = model.getImageList().size();
        // Reset all six image slots first, because a recycled row can still hold the previous
        // item's pictures and tap handlers. A row with fewer images would otherwise show stale
        // ones in the unused slots.
        clearImgLayout(holder);
        // Pictures sit in two rows of three: 0 images hide both rows, 1 to 3 show only the first
        // row, and 4 or more show both. For example, 5 images make both rows visible, fill slots
        // one to five and leave slot six cleared. Images past the sixth reach updateImgLayout but
        // match no case and are dropped.
        if(len <= 0){
            holder.imgLayout1.setVisibility(View.GONE);
            holder.imgLayout2.setVisibility(View.GONE);
        }else if(len <= 3){
            holder.imgLayout1.setVisibility(View.VISIBLE);
            holder.imgLayout2.setVisibility(View.GONE);
            for(int i=0;i<len;i++)
                updateImgLayout(i,holder,model.getImageList().get(i));
        }else {
            holder.imgLayout1.setVisibility(View.VISIBLE);
            holder.imgLayout2.setVisibility(View.VISIBLE);
            for(int i=0;i<len;i++)
                updateImgLayout(i,holder,model.getImageList().get(i));
        }
        // Items with isIsjingcui true show only content, pictures and the icon. Their header,
        // bottom bar and comment areas are hidden and not refreshed, so this bind sets none of
        // their listeners.
        if(model.isIsjingcui()){
            holder.userLayout.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
            holder.pinglunLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
            holder.jingcuiIcon.setVisibility(View.VISIBLE);
        }else{
            holder.userLayout.setVisibility(View.VISIBLE);
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.commentLayout.setVisibility(View.VISIBLE);
            holder.jingcuiIcon.setVisibility(View.GONE);

            // The URL tag is set before loading, and the view is cleared first so a recycled row
            // doesn't keep showing the previous author's avatar while loading runs.
            holder.userImg.setTag(model.getHeadimg());
            // A cached file image is shown directly; if getFileImage yields nothing, an
            // AsyncImageLoader is started with this view and the URL.
            SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getHeadimg()));
            holder.userImg.setImageBitmap(null);
            if(bitmap != null && bitmap.get() != null){
                holder.userImg.setImageBitmap(bitmap.get());
            }else{
                AsyncImageLoader asyncImageLoader = new AsyncImageLoader(activity,holder.userImg);
                asyncImageLoader.execute(model.getHeadimg());
            }
            holder.name.setText(model.getName());
            holder.timeTxt.setText(model.getTime());

            // The comment rows are rebuilt from the model's loaded items on every bind.
            updateComment(holder.commentLayout, model.getItems(), position);

            // With at least one comment, the count text and the load-more control appear. A new
            // CommentClickListener is attached on each bind so it holds this row's current views
            // and position, not those of an earlier item the row showed.
            if(model.getComments() > 0){
                holder.pinglunTxt.setText(model.getComments() + activity.getString(R.string.tiaohuifu));
                holder.pinglunTxtLayout.setVisibility(View.VISIBLE);
                holder.pinglunLayout.setVisibility(View.VISIBLE);
                holder.huifushuTxt.setText(activity.getString(R.string.dianjichakangengduo));
                holder.pinglunLayout.setOnClickListener(new CommentClickListener(holder.pinglunLayout,holder.commentLayout,holder.commentBtn,holder.commentBtnPro,position));
            }else{
                holder.pinglunTxtLayout.setVisibility(View.GONE);
                holder.pinglunLayout.setVisibility(View.GONE);
            }

            if(model.getVotes() > 0){
                holder.xihuanTxt.setText(model.getVotes() + activity.getString(R.string.renzanguo));
                holder.xihuanTxtLayout.setVisibility(View.VISIBLE);
            }else
                holder.xihuanTxtLayout.setVisibility(View.GONE);

            // A deputyName of 1 marks the answer as voted: the vote task sets it to 1 on success,
            // and the click listener only sends a vote while it is 0. Any other value gets the
            // unvoted style.
            if(model.getDeputyName() == 1){
                holder.xihuanIcon.setImageResource(R.drawable.xihuan_txt);
                holder.xihuanZanTxt.setText(activity.getString(R.string.yizan));
                holder.xihuanZanTxt.setTextColor(Color.parseColor("#fb4470"));
            }else {
                holder.xihuanIcon.setImageResource(R.drawable.no_xihuan_txt);
                holder.xihuanZanTxt.setText(activity.getString(R.string.zan));
                holder.xihuanZanTxt.setTextColor(Color.parseColor("#999999"));
            }

            // A new listener is made per bind for the same reason as the comment listener: it must
            // carry the current position and this row's icon and label.
            holder.xihuanBtn.setOnClickListener(new XihuanClickListener(position,holder.xihuanIcon,holder.xihuanZanTxt));
            // index is written into the shared model so pinglunClick, which receives only the
            // view, can read the position from the tagged model.
            model.index = position;
            holder.pinglunshuBtn.setTag(model);
            holder.pinglunshuBtn.setOnClickListener(pinglunClick);
        }
        return convertView;
    }



    /**
     * Vote tap handler tied to one row position and to that row's icon and label views.
     */
    class XihuanClickListener implements View.OnClickListener{

        int index;
        ImageView xihuanIcon;
        TextView xihuanZanTxt;

        public XihuanClickListener(int index, ImageView xihuanIcon, TextView xihuanZanTxt) {
            this.index = index;
            this.xihuanIcon = xihuanIcon;
            this.xihuanZanTxt = xihuanZanTxt;
        }

        @Override
        public void onClick(View v) {
            // When not logged in, the keyboard is hidden and LoginActivity is started for a result
            // with request code 5058; no vote is sent.
            if(!SPUtils.isLogin(activity)){
                hideSoftInput();
                Intent i = new Intent();
                i.setClass(activity,LoginActivity.class);
                activity.startActivityForResult(i, 5058);
            }else{
                WendaModel.Model model = data.get(index);
                // Only an unvoted item starts a request, so tapping an already voted row does
                // nothing. The progress dialog stays up until the task's onPostExecute hides it.
                if(model.getDeputyName() == 0){
                    UIHelper.showProgress(activity,null,"努力提交中...");
                    new AnswervoteAsyncTask(index,xihuanIcon,xihuanZanTxt).execute();
                }
            }
        }
    }

    /**
     * Sends one vote for the item at index, then applies the outcome to the model and to the
     * captured views.
     */
    private class AnswervoteAsyncTask extends AsyncTask<String , String , ResultModel > {
        int index;
        ImageView xihuanIcon;
        TextView xihuanZanTxt;

        public AnswervoteAsyncTask(int index, ImageView xihuanIcon, TextView xihuanZanTxt) {
            this.index = index;
            this.xihuanIcon = xihuanIcon;
            this.xihuanZanTxt = xihuanZanTxt;
        }

        @Override
        protected ResultModel doInBackground(String... params) {
            WendaModel.Model model = data.get(index);
            // Runs on a worker thread. The request carries the member id and token stored by
            // SPUtils plus the answer's id.
            return jsonUtil.answervote(SPUtils.getUserMemId(activity),SPUtils.getUserToken(activity),model.getId());
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            WendaModel.Model model = data.get(index);
            super.onPostExecute(result);
            UIHelper.hideProgress();
            // A null result is treated as a network failure and shows a retry toast; no model
            // state changes.
            if(result == null){
                UIHelper.showToast(activity,"网络故障，请重试");
            }else{
                if(result.isResult()){
                    UIHelper.showToast(activity,"点赞成功");
                    // Flag and count are changed in the model so every later bind shows them; for
                    // example, votes 3 becomes 4 and the row text becomes 4 followed by the
                    // renzanguo string.
                    model.setDeputyName(1);
                    model.setVotes(model.getVotes() + 1);
                    if(model.getDeputyName() == 1){
                        xihuanIcon.setImageResource(R.drawable.xihuan_txt);
                        xihuanZanTxt.setText(activity.getString(R.string.yizan));
                        xihuanZanTxt.setTextColor(Color.parseColor("#fb4470"));
                    }else {
                        xihuanIcon.setImageResource(R.drawable.no_xihuan_txt);
                        xihuanZanTxt.setText(activity.getString(R.string.zan));
                        xihuanZanTxt.setTextColor(Color.parseColor("#999999"));
                    }
                    // The row may show another item by now; binding the rows again puts the
                    // style and count on the row that shows this one.
                    notifyDataSetChanged();
                }else{
                    // A failed result whose message equals "unlogin", ignoring case, goes through
                    // UIHelper.unloginToMain; any other failure only shows a failure toast.
                    if(!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin"))
                        UIHelper.unloginToMain(activity);
                    else
                        UIHelper.showToast(activity,"点赞失败");
                }
            }
        }
    }

    /**
     * Load-more tap handler holding the row's comment container, its button, its progress bar and
     * the row position.
     */
    class CommentClickListener implements View.OnClickListener{

        LinearLayout commentLayout;
        LinearLayout commentBtn;
        ProgressBar commentBtnPro;
        RelativeLayout pinglunLayout;
        int index;

        public CommentClickListener(RelativeLayout pinglunLayout,LinearLayout commentLayout, LinearLayout commentBtn, ProgressBar commentBtnPro, int index) {
            this.pinglunLayout = pinglunLayout;
            this.commentLayout = commentLayout;
            this.commentBtn = commentBtn;
            this.commentBtnPro = commentBtnPro;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            WendaModel.Model m = data.get(index);
            // Another page is fetched only while the comment total exceeds the loaded items. For
            // example, 12 comments with 5 loaded starts a fetch, while 5 of 5 hides the control
            // and shows the no-more toast.
            if(m != null && m.getComments() > m.getItems().size()){
                // The button is hidden while a request runs, so a visible button means no load is
                // pending; this stops a second tap from starting a parallel request for the next
                // page.
                if(commentBtn.getVisibility() == View.VISIBLE){
                    commentBtn.setVisibility(View.GONE);
                    commentBtnPro.setVisibility(View.VISIBLE);
                    // The page is raised before the request, because the task reads model.page in
                    // doInBackground; the task lowers it again if the fetch fails.
                    m.page = m.page + 1;
                    new MoreAnswerCommentsAsyncTask(commentLayout,commentBtn,commentBtnPro,index).execute();
                }
            }else{
                pinglunLayout.setVisibility(View.GONE);
                UIHelper.showToast(activity,"没有更多评论");
            }
        }
    }

    /**
     * Fetches one further page of comments for the item at index and appends it to the loaded
     * list.
     */
    private class MoreAnswerCommentsAsyncTask extends AsyncTask<String , String , List<CommentModel> > {


        LinearLayout commentLayout;
        LinearLayout commentBtn;
        ProgressBar commentBtnPro;
        int index;

        public MoreAnswerCommentsAsyncTask(LinearLayout commentLayout, LinearLayout commentBtn, ProgressBar commentBtnPro, int index) {
            this.commentLayout = commentLayout;
            this.commentBtn = commentBtn;
            this.commentBtnPro = commentBtnPro;
            this.index = index;
        }

        @Override
        protected List<CommentModel> doInBackground(String... params) {
            WendaModel.Model model = data.get(index);
            return jsonUtil.moreAnswerComments(model.getId(),model.page);
        }

        @Override
        protected void onPostExecute(List<CommentModel> result) {
            // Button and spinner are restored whatever the outcome, which also re-opens the
            // pending-load check in CommentClickListener.
            commentBtn.setVisibility(View.VISIBLE);
            commentBtnPro.setVisibility(View.GONE);
            WendaModel.Model model = data.get(index);
            // On failure the page goes back, for example from 2 to 1, so the next tap asks for
            // page 2 again instead of skipping it.
            if(null == result){
                model.page = model.page - 1;
            }else{
                //更新评论列表和评论信息；行可能已拿去显示别的回答，故重新绑定各行
                model.getItems().addAll(result);
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Keeps the given list reference itself, so the caller and the adapter share one list, and
     * addComment and the tasks change the same item objects the caller holds.
     */
    public void notifyDataSetChanged(List<WendaModel.Model> data){
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Runs before each bind of the picture slots. It drops each slot's bitmap, its grey
     * placeholder background and its tap handler, so unused slots of a recycled row are blank and
     * ignore taps.
     */
    private void clearImgLayout(ChildHolder holder){
        holder.img1.setImageBitmap(null);
        holder.img1.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        holder.img1.setOnClickListener(null);
        holder.img2.setImageBitmap(null);
        holder.img2.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        holder.img2.setOnClickListener(null);
        holder.img3.setImageBitmap(null);
        holder.img3.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        holder.img3.setOnClickListener(null);
        holder.img4.setImageBitmap(null);
        holder.img4.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        holder.img4.setOnClickListener(null);
        holder.img5.setImageBitmap(null);
        holder.img5.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        holder.img5.setOnClickListener(null);
        holder.img6.setImageBitmap(null);
        holder.img6.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        holder.img6.setOnClickListener(null);

    }

    /**
     * Puts a newly posted comment first and raises the total by one, keeping the load-more gap
     * unchanged: 12 total with 5 loaded becomes 13 and 6, still 7 apart. index must be a valid
     * position in data.
     */
    public void addComment(int index,CommentModel model){
        data.get(index).getItems().add(0,model);
        data.get(index).setComments(data.get(index).getComments() + 1);
        notifyDataSetChanged();
    }

    /**
     * The parameter data shadows the adapter's list and holds only this item's comments. The
     * container is emptied and refilled each time, so an empty list leaves it empty.
     */
    private void updateComment(LinearLayout commentLayout,List<CommentModel> data,int index){

        commentLayout.removeAllViews();
        for(int i=0;i<data.size();i++){
            CommentModel temp = data.get(i);
            // Each comment row is inflated fresh on every bind; comment rows are not reused.
            View view = inflater.inflate(R.layout.activity_xinde_comment_item,null);
            ImageView img = (ImageView)view.findViewById(R.id.xinde_comment_user_img);
            TextView name = (TextView)view.findViewById(R.id.xinde_comment_user_name);
            TextView time = (TextView)view.findViewById(R.id.xinde_comment_user_time);
            TextView txt = (TextView)view.findViewById(R.id.xinde_comment_txt);
            TextView line = (TextView)view.findViewById(R.id.xinde_comment_end_line);

            img.setTag(temp.getHeadimg());
            SoftReference<Bitmap> bit = new SoftReference<Bitmap>(bitmaputil.getFileImage(temp.getHeadimg()));
            img.setImageBitmap(null);
            if(bit != null && bit.get() != null )
                img.setImageBitmap(bit.get());
            else{
                AsyncImageLoader asyncImageLoader = new AsyncImageLoader(activity,img);
                asyncImageLoader.execute(temp.getHeadimg());
            }

            name.setText(temp.getName());
            time.setText(temp.getTime());
            txt.setText(temp.getContent());
            // Same tagging scheme as pinglunClick: commentClick receives this CommentModel with
            // index set to the parent item's position.
            temp.index = index;
            view.setTag(temp);
            view.setOnClickListener(commentClick);
            // The divider is hidden only under the last comment, so the list ends without a
            // trailing line.
            if(i == data.size()-1)
                line.setVisibility(View.GONE);
            else
                line.setVisibility(View.VISIBLE);
            commentLayout.addView(view);

        }
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to pass to the
     * input manager.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * View references cached per row and stored as its tag, so getView reaches them without
     * searching the layout again.
     */
    public class ChildHolder{
        RelativeLayout xihuanTxtLayout;
        TextView xihuanTxt;
        ImageView xihuanIcon;
        TextView xihuanZanTxt;
        LinearLayout xihuanBtn;
        RelativeLayout pinglunTxtLayout;
        TextView pinglunTxt;
        LinearLayout pinglunshuBtn;
        RelativeLayout pinglunLayout;
        ImageView img;
        ImageView userImg;
        LinearLayout commentLayout;
        LinearLayout commentBtn;
        ProgressBar commentBtnPro;
        TextView timeTxt;
        TextView huifushuTxt;
        TextView content;
        TextView name;
        ImageView commentJiantou;
        ImageView img1,img2,img3,img4,img5,img6;
        LinearLayout imgLayout1,imgLayout2;
        RelativeLayout userLayout;
        RelativeLayout bottomLayout;
        ImageView jingcuiIcon;
    }

    /**
     * Maps picture index 0 to 5 onto slots img1 to img6; any other index matches no case and is
     * ignored.
     */
    private void updateImgLayout(int position , ChildHolder holder , final String url){
        switch(position){
            case 0:
                updateImg(holder.img1,url);
                break;
            case 1:
                updateImg(holder.img2,url);
                break;
            case 2:
                updateImg(holder.img3,url);
                break;
            case 3:
                updateImg(holder.img4,url);
                break;
            case 4:
                updateImg(holder.img5,url);
                break;
            case 5:
                updateImg(holder.img6,url);
                break;
        }
    }

    /**
     * Gives the slot a grey placeholder background and the URL tag, then shows a cached bitmap or
     * starts a WendaAsyncImageLoader for the URL.
     */
    private void updateImg(ImageView img , final String url){
        img.setBackgroundColor(Color.parseColor("#efefed"));
        img.setTag(url);
        SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(url));
        img.setImageBitmap(null);
        if(bitmap != null && bitmap.get() != null){
            img.setImageBitmap(bitmap.get());
        }else {
            WendaAsyncImageLoader asyncImageLoader = new WendaAsyncImageLoader(activity,img);
            asyncImageLoader.execute(url);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bitmaputil.getWendaFileImage(url) != null){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + bitmaputil.getWendaFileUrl(url)), "image/*");
                    activity.startActivity(intent);
                }
            }
        });
    }
}
