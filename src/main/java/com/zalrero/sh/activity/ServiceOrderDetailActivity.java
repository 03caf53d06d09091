/*
 * Shows one service order: the order id comes from the "orderid" intent extra, the order details
 * are requested through mMainController, and the merchant card is filled at once from the
 * MerchData cached in shared preferences under "SP_MERCH_INFO_FLAG". The reply reaches
 * orderHandler as message code 116 and fills the project name, amount, pay state, order number and
 * time. The merchant photo is fetched through MainLogicController, whose image handler is created
 * in onCreate before any view is set up. The back button is the only click handled, and it
 * finishes the screen.
 */
package com.zalrero.sh.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.WashcarContant;
import com.zalrero.sh.database.MerchData;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.ServiceOrderData;
import com.zalrero.sh.manager.MainLogicController;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.JsonUtils;
import com.zalrero.sh.utils.SharedPrefUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 服务订单详情
 * 
 */
public class ServiceOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackImageView;
    private ImageView mMerchImage; // 洗车行图片
    private TextView mMerchNameText; // 洗车行名称
    private TextView mMerchAddressText; // 洗车行地址
    private RatingBar mMerchRatingBar; // 洗车行评价
    private TextView mProjectNameText; // 项目名称
    private TextView mPayMoneyText; // 需要支付金额
    private TextView mPayStateText; // 支付状态
    private TextView mOrderNumberText; // 订单号
    private TextView mOrderTimeText; // 订单时间

    /**
     * Used both for the detail request and as the displayed order number; the number is never
     * taken from the reply.
     */
    private String mOrderid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_order_detail);

        // Created before initView runs, because initView calls MainLogicController.getImageBitmap
        // for the merchant photo.
        MainLogicController.createImageHandler();

        findViewById();
        setListener();
        initView();
    }

    private void findViewById() {
        mBackImageView = (ImageView) findViewById(R.id.my_order_detail_back_iv);

        mMerchImage = (ImageView) findViewById(R.id.order_detail_service_shop_photo_iv);
        mMerchNameText = (TextView) findViewById(R.id.order_detail_service_shop_name_tv);
        mMerchAddressText = (TextView) findViewById(R.id.order_detail_service_shop_address_tv);
        mMerchRatingBar = (RatingBar) findViewById(R.id.order_detail_service_shop_evaluate_star_rb);
        mProjectNameText = (TextView) findViewById(R.id.my_order_detail_project_name_tv);
        mPayMoneyText = (TextView) findViewById(R.id.my_order_detail_pay_money_tv);
        mPayStateText = (TextView) findViewById(R.id.my_order_detail_pay_state_tv);
        mOrderNumberText = (TextView) findViewById(R.id.my_order_detail_order_number_tv);
        mOrderTimeText = (TextView) findViewById(R.id.my_order_detail_order_time_tv);
    }

    private void setListener() {
        mBackImageView.setOnClickListener(this);
    }

    private void initView() {
        ExitUtils.getInstance().addActivity(this);

        // The order request is sent first, and the merchant fields below are filled from the
        // cached record without waiting for it; that record must already be saved, since its
        // getters are called directly.
        mOrderid = getIntent().getStringExtra("orderid");
        // 加载订单数据
        mMainController.loadOrderDetailData(orderHandler, mOrderid);

        // 设置洗车行合属性数据
        MerchData merchData = SharedPrefUtils.getObject(mContext, "SP_MERCH_INFO_FLAG", MerchData.class);
        // 设置洗车行图片
        String facadeStr = WashcarContant.QINIU_URL + merchData.getFacadepic() + "' '" + "image";
        // The same key string is passed to the loader and stored as the view's tag, and whatever
        // bitmap the call returns is set on the view straight away.
        Bitmap facadeMap = MainLogicController.getImageBitmap(facadeStr, mMerchImage, true);
        mMerchImage.setTag(facadeStr);
        mMerchImage.setImageBitmap(facadeMap);
        // 设置洗车行名称
        mMerchNameText.setText(merchData.getSpname());
        // 设置洗车行地址
        mMerchAddressText.setText(merchData.getAddress());
        // 设置洗车行评价
        mMerchRatingBar.setRating(Float.valueOf("5"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onBack() {
        this.finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitUtils.getInstance().delActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.my_order_detail_back_iv:
            this.finish();
            break;
        }
    }

    /**
     * A field initializer creates the handler during construction on the main thread, so the 116
     * reply is handled there and can update the views.
     */
    private Handler orderHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // order detail loaded
            case 116:
                ResponseData responseData = (ResponseData) msg.obj;

                // Only a reply with error code 0 fills the order fields; a null reply or any other
                // code leaves them as the layout set them.
                if (null != responseData && 0 == responseData.getErrorcode()) {

                    // The data object is turned back into JSON text and parsed into
                    // ServiceOrderData; the pay state is then always the fixed order_pay_state
                    // string, and the created field is formatted by CommUtils.getMillisTimeData.
                    ServiceOrderData orderData = JsonUtils.fromJson(responseData.getData().toJSONString(),
                            ServiceOrderData.class);

                    // 设置项目名称
                    mProjectNameText.setText(orderData.getProductionname());
                    // 设置付款金额
                    mPayMoneyText.setText(orderData.getMoneypay());
                    // 设置付款状态
                    mPayStateText.setText(R.string.order_pay_state);
                    // 设置订单号
                    mOrderNumberText.setText(mOrderid);
                    // 设置订单时间
                    mOrderTimeText.setText(CommUtils.getMillisTimeData(orderData.getCreated()));

                }
                break;

            }
        }
    };

}
