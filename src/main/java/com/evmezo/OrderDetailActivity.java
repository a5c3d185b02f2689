/*
 * Shows one order passed in as the order_detail_info extra. It displays the product image and
 * text, the member's shipping address, and the order number and state. The courier details appear
 * only when the state text says the order has shipped. The image comes from
 * bitmaputil.getFileImage when that returns a bitmap; otherwise an AsyncImageLoader is started for
 * the view. The back button goes to MainActivity only when the screen was opened with from set to
 * pay_result.
 */
package com.evmezo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.evmezo.model.OrderDetailModel;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.AsyncImageLoader;

import java.lang.ref.SoftReference;

public class OrderDetailActivity extends StatActivity {

    private TextView storeName;
    private TextView storeAddress;
    private TextView storeJuli;
    private TextView shopPhone;
    private TextView kdText;
    private TextView wlText;

    private ImageView itemImg;
    private TextView itemTxtTitle;
    private TextView itemTxtdetail;
    private TextView itemBottomTxt;

    private TextView orderIdText;
    private TextView orderStateText;

    private BitmapUtil bitmaputil;

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initUI();
    }


    public void initUI() {
        itemImg = (ImageView) findViewById(R.id.apply_check_child_image);
        itemTxtTitle = (TextView) findViewById(R.id.apply_check_child_title_txt);
        itemTxtdetail = (TextView) findViewById(R.id.apply_check_child_body_txt);
        itemBottomTxt = (TextView) findViewById(R.id.apply_check_child_bottom_txt);
        shopPhone = (TextView) findViewById(R.id.apply_check_phone_num);
        storeName = (TextView) findViewById(R.id.apply_check_store_name);
        storeJuli = (TextView) findViewById(R.id.apply_check_store_juli);
        storeAddress = (TextView) findViewById(R.id.apply_check_address);
        orderIdText = (TextView) findViewById(R.id.priceTxt);
        orderStateText = (TextView) findViewById(R.id.orderStateTxt);
        wlText = (TextView) findViewById(R.id.wlTxt);
        kdText = (TextView) findViewById(R.id.kdTxt);
        // initUI expects this extra to be present, and reads its fields directly below.
        OrderDetailModel model = (OrderDetailModel) getIntent().getSerializableExtra("order_detail_info");
        itemImg.setTag(model.imgUrl);
        bitmaputil = new BitmapUtil();
        // Only get() can be null here, since the reference object itself is always created. A null
        // from getFileImage falls through to the async loader.
        SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.imgUrl));
        // Clears any previous image first, so nothing stale shows while the async load runs.
        itemImg.setImageBitmap(null);
        if (bitmap == null || bitmap.get() == null) {
            AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this, itemImg);
            asyncImageLoader.execute(new String[]{model.imgUrl});
        } else {
            itemImg.setImageBitmap(bitmap.get());
        }
        itemTxtTitle.setText(model.brandName);
        itemTxtdetail.setText(model.goodsName);
        itemBottomTxt.setText(model.brief);
        if (model.memberAddress != null) {
            storeName.setText(model.memberAddress.name);
            storeAddress.setText(model.memberAddress.subAddr);
            // storeJuli displays the address's postcode.
            storeJuli.setText(model.memberAddress.postCode);
            shopPhone.setText(model.memberAddress.phone);
        }
        orderIdText.setText("" + model.orderID);
        orderStateText.setText(model.brief2);
        // Courier name and number are shown only when brief2 contains the shipped text. Otherwise
        // both logistics sections are hidden.
        if(model.brief2.contains("已经发货"))
        {
            wlText.setText(model.expressName);
            kdText.setText(model.expressNumber);
        }else{
            findViewById(R.id.wlinfo).setVisibility(View.GONE);
            findViewById(R.id.wlinfoPanel).setVisibility(View.GONE);
        }
    }

    public void onNaviLeftClcik(View v) {
        // When opened from the pay result screen, back clears the stack down to MainActivity and
        // passes it from=order_detail. In every case this screen then finishes.
        if(getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("pay_result")){
            Intent i = new Intent();
            i.setClass(this,MainActivity.class);
            i.putExtra("from","order_detail");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        finish();
    }
}
