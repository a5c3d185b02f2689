/*
 * Shows the confirmation screen for a paid item and places its order. The detail model comes from
 * the intent, or is fetched in the background from a goods ID. Its price, image and address fill
 * the views. Child screens choose the shipping address and a coupon. A background task then places
 * the order, either on its own (type 1) or followed by the payment screen (type 2). The fields
 * model, couponModel, goodsId and alert are shared by the handlers and tasks. initUi must run
 * before initEvent and initData, and those two run only once model is non-null.
 */
package com.evmezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.model.ResultModel;
import com.evmezo.model.shiyong.AddressModel;
import com.evmezo.model.shiyong.ApplyFufeiOrderDetailModel;
import com.evmezo.model.shiyong.CouponModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.ImeiUtil;
import com.evmezo.utils.IntegerUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.lang.ref.SoftReference;

public class FufeiHeduiActivity extends Activity {
    private RelativeLayout returnBtn;
    private TextView titleTxt;
    private LinearLayout heduiAllLayout;
    private ImageView img;
    private TextView jiageTxt;
    private TextView yuanjiaTxt;
    private TextView guoqiTxt;
    private Button xiadanBtn;
    private Button zhifuBtn;
    private Button detailBtn;
    private LinearLayout dizhiLayout;
    private TextView dizhiLayoutLine;
    private TextView xingmingTxt;
    private TextView shoujiTxt;
    private TextView youbianTxt;
    private TextView diquTxt;
    private TextView xiangzhiTxt;
    private RelativeLayout dizhiBtn;
    private TextView dizhiBtnTxt;
    private TextView tiyanfeiTxt;
    private ImageView youhuiquanIcon;
    private TextView youhuiquanTxt;
    private RelativeLayout youhuiquanLayout;
    private TextView shifueTxt;
    /**
     * Copied from the model as soon as it is available, then sent as the goods identifier when
     * placing the order.
     */
    private int goodsId;

    private BitmapUtil bitmaputil;
    /**
     * Holds the most recently built dialog, so each click handler can dismiss the previous one
     * before showing a new one.
     */
    private AlertDialog alert;

    /**
     * Stays null until it arrives as an intent extra or the fetch succeeds; every click handler
     * dereferences it, so listeners are registered only after it is set.
     */
    private ApplyFufeiOrderDetailModel model = null;
    /**
     * Null means no coupon is chosen yet; once set, it lowers the displayed payable amount and its
     * code is sent with the order.
     */
    private CouponModel couponModel = null;
    private JsonUtil jsonUtil;
    /**
     * Read from the intent and passed unchanged to placeAnOrder; it is null if the extra was not
     * supplied.
     */
    private String eventCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fufei_hedui);

        jsonUtil = new JsonUtil(this);
        bitmaputil = new BitmapUtil();

        Intent intent = getIntent();
        eventCode = intent.getStringExtra("eventCode");
        model = (ApplyFufeiOrderDetailModel) intent.getSerializableExtra("model");
        // With only a goods ID, the views are bound and the content kept hidden while the fetch
        // runs; initEvent and initData wait for onPostExecute. String.valueOf over getExtras().get
        // accepts the ID whether it was put as a number or as a string.
        if (model == null && intent.hasExtra("goodsID")) { // 专题、推送只传goodsID，先取核对信息
            initUi();
            new GetApplyFufeiOrderDetailAsyncTask().execute(String.valueOf(intent.getExtras().get("goodsID")));
            return;
        }
        // Neither a model nor a goods ID was supplied, so there is nothing to confirm and the
        // screen closes.
        if (model == null) {
            UIHelper.showToast(this, "核对信息加载失败");
            finish();
            return;
        } else {
            goodsId = model.getGoodsID();
        }

        initUi();
        initEvent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 2000 or 2001 result from any child, including the payment screen started with 2050, is
        // passed back to this screen's caller before it closes; the switch below still runs
        // afterwards.
        if (resultCode == 2000 || resultCode == 2001) {
            setResult(resultCode);
            finish();
        }

        switch (requestCode) {
            // Reply from the add-address screen, which is opened only while no address exists; a
            // non-null address replaces the model's and refreshes the address block.
            case 3001: {
                if (resultCode == RESULT_OK) {
                    AddressModel address = (AddressModel) data.getSerializableExtra("addressmodel");
                    if (address != null) {
                        model.setMemberAddress(address);
                        updateAddress();
                    }
                }
                break;
            }
            // Reply from the address list, which is opened when an address already exists; the
            // returned address is stored as is.
            case 3002: {
                if (resultCode == RESULT_OK) {
                    AddressModel address = (AddressModel) data.getSerializableExtra("addressmodel");
                    model.setMemberAddress(address);
                    updateAddress();
                }
                break;
            }
            // Reply from coupon selection; the price is recomputed only when a coupon actually
            // came back.
            case 3003: {
                if (resultCode == RESULT_OK) {
                    couponModel = (CouponModel) data.getSerializableExtra("couponmodel");
                    if (couponModel != null) {
                        updateJiage();
                    }
                }
                break;
            }
        }
    }

    // 初始化组件
    private void initUi() {
        // Only binds views and sets static styling; it does not touch model, so it is used before
        // the data has loaded.
        returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(getString(R.string.heduixinxi));

        heduiAllLayout = (LinearLayout) findViewById(R.id.hedui_all_layout);
        // Kept hidden until initData has filled every field, so a half-filled screen is never
        // shown.
        heduiAllLayout.setVisibility(View.GONE);

        img = (ImageView) findViewById(R.id.hedui_child_image);
        jiageTxt = (TextView) findViewById(R.id.hedui_child_bottom_jiage);
        yuanjiaTxt = (TextView) findViewById(R.id.hedui_child_bottom_yuanjia);
        // Strikes through the original price so it reads as the price before the discount.
        yuanjiaTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        yuanjiaTxt.getPaint().setAntiAlias(true);
        guoqiTxt = (TextView) findViewById(R.id.hedui_child_bottom_guoqi);
        xiadanBtn = (Button) findViewById(R.id.hedui_xiadan_btn);
        zhifuBtn = (Button) findViewById(R.id.hedui_zhifu_btn);
        detailBtn = (Button) findViewById(R.id.hedui_child_bottom_btn);
        dizhiLayout = (LinearLayout) findViewById(R.id.hedui_dizhi_layout);
        dizhiLayoutLine = (TextView) findViewById(R.id.hedui_dizhi_layout_line);
        xingmingTxt = (TextView) findViewById(R.id.hedui_xingming_txt);
        shoujiTxt = (TextView) findViewById(R.id.hedui_shouji_txt);
        youbianTxt = (TextView) findViewById(R.id.hedui_youbian_txt);
        diquTxt = (TextView) findViewById(R.id.hedui_diqu_txt);
        xiangzhiTxt = (TextView) findViewById(R.id.hedui_xiangzhi_txt);
        dizhiBtn = (RelativeLayout) findViewById(R.id.hedui_dizhi_btn);
        dizhiBtnTxt = (TextView) findViewById(R.id.hedui_dizhi_btn_txt);
        tiyanfeiTxt = (TextView) findViewById(R.id.hedui_tiyanfei_txt);
        youhuiquanLayout = (RelativeLayout) findViewById(R.id.hedui_youhuiquan_layout);
        youhuiquanTxt = (TextView) findViewById(R.id.hedui_youhuiquan_txt);
        youhuiquanIcon = (ImageView) findViewById(R.id.hedui_youhuiquan_jiantou);
        shifueTxt = (TextView) findViewById(R.id.hedui_shifue_txt);
    }

    // 初始化事件
    private void initEvent() {
        // 返回按钮事件
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 提交按钮事件
        xiadanBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain submit needs a shipping address; without one, an informational dialog is
                // shown, otherwise a type 1 order is placed.
                if (model.getMemberAddress() == null) {
                    if (alert != null) {
                        alert.dismiss();
                    }
                    alert = new AlertDialog.Builder(FufeiHeduiActivity.this)
                            .setTitle(R.string.qingwanshanshouhuoxinxi)
                            .setMessage(R.string.qingrenzhentianxieshouhuoxinxi)
                            .setPositiveButton(R.string.haode, null)
                            .setCancelable(false)
                            .create();
                    alert.show();
                } else {
                    UIHelper.showProgress(FufeiHeduiActivity.this, null, "努力提交中...");
                    new PlaceAnOrderAsyncTask(1).execute();
                }
            }
        });

        // 支付按钮事件
        zhifuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.getMemberAddress() == null) {
                    if (alert != null) {
                        alert.dismiss();
                    }
                    alert = new AlertDialog.Builder(FufeiHeduiActivity.this)
                            .setTitle(R.string.qingwanshanshouhuoxinxi)
                            .setMessage(R.string.qingrenzhentianxieshouhuoxinxi)
                            .setPositiveButton(R.string.haode, null)
                            .setCancelable(false)
                            .create();
                    alert.show();
                } else {
                    // The pay path adds a confirmation dialog, and only its positive button starts
                    // the type 2 order task.
                    if (alert != null) {
                        alert.dismiss();
                    }
                    alert = new AlertDialog.Builder(FufeiHeduiActivity.this)
                            .setTitle(R.string.querendingdan)
                            .setMessage(R.string.woyiquerenbingtongyishyong)
                            .setPositiveButton(R.string.haode, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UIHelper.showProgress(FufeiHeduiActivity.this, null, "努力提交中...");
                                    new PlaceAnOrderAsyncTask(2).execute();
                                }
                            })
                            .setNegativeButton(R.string.quxiao, null)
                            .setCancelable(false)
                            .create();
                    alert.show();
                }
            }
        });

        // 查看商品详情
        detailBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The goods ID is sent as a string extra by appending an empty string to the int.
                intent.putExtra("goodsID", model.getGoodsID() + "");
                intent.setClass(FufeiHeduiActivity.this, DetailActivity.class);
                startActivity(intent);
            }
        });

        // 收货地址按钮事件
        dizhiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // With no address, the add screen opens under 3001; otherwise the list opens under
                // 3002 with the current address ID, so onActivityResult can tell the two replies
                // apart.
                if (model.getMemberAddress() == null) {
                    intent = new Intent();
                    intent.setClass(FufeiHeduiActivity.this, AddressAddActivity.class);
                    startActivityForResult(intent, 3001);
                } else {
                    intent = new Intent();
                    intent.putExtra("addressId", model.getMemberAddress().getAddressID());
                    intent.setClass(FufeiHeduiActivity.this, AddressListActivity.class);
                    startActivityForResult(intent, 3002);
                }
            }
        });

        // 优惠券事件
        youhuiquanLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon screen opens only while none is chosen; after a coupon is selected,
                // tapping this row does nothing.
                if (couponModel == null) {
                    Intent intent = new Intent();
                    intent.setClass(FufeiHeduiActivity.this, YouhuiquanActivity.class);
                    startActivityForResult(intent, 3003);
                }
            }
        });
    }

    // 装载数据
    private void initData() {
        heduiAllLayout.setVisibility(View.VISIBLE);

        // A cached file image is tried first through getFileImage, and the AsyncImageLoader
        // downloads into img only when that yields nothing. The view is cleared first so an
        // earlier bitmap does not linger while loading.
        if (model.getImgUrl() != null && model.getImgUrl().length() > 0) {
            img.setTag(model.getImgUrl());
            SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
            img.setImageBitmap(null);
            if (bitmap == null || bitmap.get() == null) {
                AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this, img);
                asyncImageLoader.execute(model.getImgUrl());
            } else {
                img.setImageBitmap(bitmap.get());
            }
        }
        // The model price appears in three places; the payable amount in shifueTxt is later
        // overwritten by updateJiage when a coupon is applied.
        jiageTxt.setText("￥" + model.getPrice() + "元");

        // The original price is shown exactly as the model's string, with no currency formatting
        // added.
        yuanjiaTxt.setText(model.getGoodsPrice());
        guoqiTxt.setText(model.getBrief());
        updateAddress();
        tiyanfeiTxt.setText(model.getPrice() + "元");
        shifueTxt.setText(model.getPrice() + "元");
    }

    // 更新收货地址
    private void updateAddress() {
        // Without an address, the detail block and its divider are hidden and the button offers to
        // add one. With an address, the block is shown and the button offers to change it.
        if (model.getMemberAddress() == null) {
            dizhiLayout.setVisibility(View.GONE);
            dizhiLayoutLine.setVisibility(View.GONE);
            dizhiBtnTxt.setText(getString(R.string.tianjiashouhuodizhi));
        } else {
            dizhiLayout.setVisibility(View.VISIBLE);
            dizhiLayoutLine.setVisibility(View.VISIBLE);
            dizhiBtnTxt.setText(getString(R.string.genggaishouhuodizhi));

            AddressModel value = model.getMemberAddress();
            xingmingTxt.setText(value.getName());
            shoujiTxt.setText(value.getTelephone());
            youbianTxt.setText(value.getZipcode());

            // When city and province are equal, the province is dropped so the name is not
            // repeated. For example, province "X", city "X" and district "Y" show as "XY", not
            // "XXY".
            if (value.getCity().equals(value.getProvince())) {
                diquTxt.setText(value.getCity() + value.getDistrict());
            } else {
                diquTxt.setText(value.getProvince() + value.getCity() + value.getDistrict());
            }
            xiangzhiTxt.setText(value.getAddress());
        }
    }

    //更新价格
    private void updateJiage() {
        // Hides the arrow, shows the discount as a negative amount and shows the payable
        // difference. For example, price 30 and coupon money 5 show "-5元" and pass 30 − 5 = 25
        // through IntegerUtil.getDouble for the total.
        youhuiquanIcon.setVisibility(View.GONE);
        youhuiquanTxt.setText("-" + couponModel.getMoney() + "元");
        shifueTxt.setText(IntegerUtil.getDouble(model.getPrice() - couponModel.getMoney()) + "元");
    }

    // 按goodsID取核对信息的异步任务类
    private class GetApplyFufeiOrderDetailAsyncTask extends AsyncTask<String, String, ApplyFufeiOrderDetailModel> {
        @Override
        protected void onPostExecute(ApplyFufeiOrderDetailModel result) {
            // An "unlogin" failure is checked first and sends the user away. Any other failure or
            // a null result shows a toast and closes. Success stores the model, then registers the
            // listeners and fills the views, the only point where that happens on the goods-ID
            // path.
            if (result != null && !result.isResult() && "unlogin".equalsIgnoreCase(result.getMessage())) {
                UIHelper.unloginToMain(FufeiHeduiActivity.this);
            } else if (result == null || !result.isResult()) {
                UIHelper.showToast(FufeiHeduiActivity.this, result == null ? "核对信息加载失败" : result.getMessage());
                finish();
            } else {
                model = result;
                goodsId = model.getGoodsID();
                initEvent();
                initData();
            }
        }

        @Override
        protected ApplyFufeiOrderDetailModel doInBackground(String... params) {
            // Runs off the main thread and fetches the detail by goods ID, using the stored member
            // ID, token and device IMEI.
            return jsonUtil.getApplyFufeiOrderDetailModel(params[0], SPUtils.getUserMemId(FufeiHeduiActivity.this),
                    SPUtils.getUserToken(FufeiHeduiActivity.this), ImeiUtil.getImei(FufeiHeduiActivity.this));
        }
    }

    // 提交订单异步任务类
    private class PlaceAnOrderAsyncTask extends AsyncTask<String, String, ResultModel> {
        /**
         * 1 means place the order only; 2 means place it and then open the payment screen.
         */
        int type = 1;

        public PlaceAnOrderAsyncTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            super.onPostExecute(result);
            // Hides the progress indicator shown by the click handler before the result is
            // examined, so it goes away on every outcome.
            UIHelper.hideProgress();

            if (result == null) {
                UIHelper.showToast(FufeiHeduiActivity.this, "网络故障，请重试");
            } else {
                if (result.isResult()) {
                    // A type 1 success shows a non-cancelable dialog whose only button closes this
                    // screen.
                    if (type == 1) {
                        alert = new AlertDialog.Builder(FufeiHeduiActivity.this)
                                .setTitle(R.string.xiadanchenggong)
                                .setMessage(R.string.xiadanchenggong_msg)
                                .setPositiveButton(R.string.jixuguangguang, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        alert.show();
                    } else {
                        // A type 2 success opens the payment screen with the returned order ID
                        // under "orderIDs"; its 2000 or 2001 reply is forwarded by
                        // onActivityResult.
                        Intent intent = new Intent();
                        intent.putExtra("orderIDs", result.getOrderID());
                        intent.setClass(FufeiHeduiActivity.this, FukuanActivity.class);
                        startActivityForResult(intent, 2050);
                    }

                } else if (!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) {
                    UIHelper.unloginToMain(FufeiHeduiActivity.this);
                } else {
                    UIHelper.showToast(FufeiHeduiActivity.this, result.getMessage());
                }
            }
        }

        @Override
        protected ResultModel doInBackground(String... params) {
            String coupon;
            // An empty string is sent when no coupon is chosen, so the request always carries a
            // coupon value.
            if (couponModel == null)
                coupon = "";
            else {
                coupon = couponModel.getCode();
            }
            // Reads the address ID from the model; both click handlers start this task only after
            // checking that an address exists.
            return jsonUtil.placeAnOrder(goodsId, SPUtils.getUserMemId(FufeiHeduiActivity.this), coupon,
                    model.getMemberAddress().getAddressID(), SPUtils.getUserToken(FufeiHeduiActivity.this),
                    ImeiUtil.getImei(FufeiHeduiActivity.this), eventCode);
        }
    }

    // 控制系统按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs through the return button's click listener, so the hardware key and the
        // on-screen button close the screen the same way; the focus and camera keys are consumed
        // and ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnBtn.performClick();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
