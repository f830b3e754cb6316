/*
 * Runs the pay screen. Its pages post numbered messages to one Handler, which also listens to
 * PayModel. Picking a product (2015) opens the order page, and a payment choice (2110–2112) posts
 * an order request to the server. On success, the order id and type are kept in mOrder and
 * mOrderType. A later check (2105) queries that order and reports paid or not through PayModel,
 * and its success (2108) or failure (2109) then refreshes the order page. The intent can open the
 * VIP page or a product's order straight away.
 */
package quasator.android.acts.Acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import java.util.HashMap;

import libs.im.com.build.model.PayModel;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.RequestConfig;
import libs.im.com.build.nwork.ResultCallback;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.home.MsgFragment;
import mmr.mmq.com.frags.frags.pay.OrderFragment;
import mmr.mmq.com.frags.frags.pay.PayFragment;

import plugin.im.entity.entity.data.struct.PayResult;

/**
 * The lollipop and VIP shops, the order page and the customer-service text. Orders come from the
 * server; a payment's result comes from pay/result or from the server's notice (PayModel).
 */
public class PayActivity extends CheckPermissionsActivity {
    private static final String Data_Page = "Data_Page";
    private static final String Data_Product = "Data_Product";
    private static final String Data_Source = "Data_Source";
    private FragmentManager mManager;
    private PayFragment payFragment;
    private OrderFragment orderFragment;
    private MsgFragment msgFragment;
    /**
     * Both hold the last order the server accepted and stay "" until then. The check and the
     * failure message read whatever they hold at that time.
     */
    private String mOrder = "";
    private String mOrderType = "";

    /**
     * page 0 shows the lollipops, 1 the VIP shop; a product other than 0 opens its order at once.
     */
    public static void open(Context context, int page, int product, String source) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(Data_Page, page);
        intent.putExtra(Data_Product, product);
        intent.putExtra(Data_Source, source);
        context.startActivity(intent);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2015: //选择商品
                    // msg.obj is the product number as a string.
                    orderFragment.setPayInfo((String) msg.obj);
                    orderFragment.show(mManager, R.id.ll_user_main, "order");
                    break;
                case 2110: //微信 SDK
                case 2111: //支付宝
                case 2112: //微信 H5
                    // The message code doubles as the payment flag that getOrder uses to choose
                    // the URL and the pay_type.
                    getOrder((String) msg.obj, msg.what);
                    break;
                case 2105: //查询支付结果
                    checkPay();
                    break;
                case 2106:
                    payFragment.changePage(1);
                    break;
                case 2016: //在线客服
                    msgFragment.setType(14);
                    msgFragment.show(mManager, R.id.ll_user_main, "14");
                    break;
                case 2108: //支付成功
                    orderFragment.showResult((String) msg.obj);
                    UserModel.getInstance().setInfoReady(false);
                    Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2109:
                    // The failure message carries no type, so the type of the last accepted order
                    // is used.
                    orderFragment.showResult(mOrderType);
                    Toast.makeText(PayActivity.this, "支付未完成，请重新支付或联系客服", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_frags);
        mManager = getSupportFragmentManager();
        payFragment = new PayFragment();
        payFragment.setListener(mHandler);
        orderFragment = new OrderFragment();
        orderFragment.setListener(mHandler);
        msgFragment = new MsgFragment();
        mManager.beginTransaction().add(R.id.ll_user_main, payFragment).commit();
        PayModel.getmInstance().addListener(mHandler);
        if (getIntent().getIntExtra(Data_Page, 0) == 1) {
            // The switch to page 1 is sent as a message rather than called directly. It therefore
            // runs after onCreate returns, on a later pass of the main loop.
            mHandler.sendEmptyMessage(2106);
        }
        int product = getIntent().getIntExtra(Data_Product, 0);
        if (product != 0) {
            // The number is turned into a string, so for example product 3 reaches setPayInfo as
            // "3", the same form a pick from the page carries.
            mHandler.obtainMessage(2015, "" + product).sendToTarget();
        }
    }

    private void getOrder(final String type, final int flag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        // The flag 2111 gives "alipay", and 2110 and 2112 give "wechat". Only 2112 posts to
        // Url_Pay_N; the other two use Url_Pay_P.
        params.put("pay_type", flag == 2111 ? "alipay" : "wechat");
        // The source comes from open(); it is null when the intent lacks it.
        params.put("source", getIntent().getStringExtra(Data_Source));
        HttpUtils.post(flag == 2112 ? RequestConfig.Url_Pay_N : RequestConfig.Url_Pay_P, new ResultCallback<PayResult>() {
            @Override
            public void onSuccess(PayResult response) {
                if (response.isRequestOk()) {
                    mOrder = response.getOrder();
                    mOrderType = type;
                    // The order is stored before the order page gets its data. This way a check
                    // triggered from that page queries this order.
                    orderFragment.setPayOrder(response.getData(), flag);
                } else {
                    // A refused order or a network failure returns the order page to its result
                    // state for this type, with the server's error text or a network message
                    // shown.
                    orderFragment.showResult(type);
                    Toast.makeText(PayActivity.this, response.getErr(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                orderFragment.showResult(type);
                Toast.makeText(PayActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }, params);
    }

    private void checkPay() {
        // The order id is appended to the check URL. Before any accepted order, mOrder is "", so
        // nothing is appended.
        HttpUtils.get(RequestConfig.Url_Check_G + mOrder, new ResultCallback<PayResult>() {
            @Override
            public void onSuccess(PayResult response) {
                if (response.isRequestOk() && response.isPaid()) {
                    // The outcome goes through PayModel rather than straight to the page. This
                    // activity hears it as one of PayModel's listeners.
                    PayModel.getmInstance().notiPayOk(mOrderType);
                } else {
                    PayModel.getmInstance().notiPayFailed();
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                PayModel.getmInstance().notiPayFailed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is removed from PayModel and emptied of queued messages, so no payment
        // message runs after destruction.
        PayModel.getmInstance().removeListener(mHandler);
        mHandler.removeCallbacksAndMessages(null);
    }
}
