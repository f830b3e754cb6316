package mmr.mmq.com.frags.frags.pay;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Random;

import libs.im.com.build.model.UserModel;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

import pay.Pay;

import plugin.im.entity.entity.data.FragEvents;

public class OrderFragment extends EventFragment {
    private ListView mBuyers;
    private BuyersAdapter mAdapter;
    private String[] names;
    private SpannableStringBuilder payInfo;
    private String mOrderInfo;
    private TextView tInfo;
    private HashMap<String, String> mWxOrders = new HashMap<>();
    private HashMap<String, String> mAlyOrders = new HashMap<>();
    private String currentType = "2";
    private int mNumBuyers = 50;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mNumBuyers < Integer.MAX_VALUE) {
                        mNumBuyers++;
                        mAdapter.notifyDataSetChanged();
                        sendEmptyMessageDelayed(0, 1000 * (2 + new Random().nextInt(3)));
                    }
                    break;
                case 2:
                    Toast.makeText(getActivity(), "支付出现异常，请切换支付方式或联系客服！", Toast.LENGTH_LONG).show();
                    stopLoading();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_order, null);
        initView(view, "选择支付方式");
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        names = getActivity().getResources().getStringArray(R.array.buy_name);
        tInfo = (TextView) view.findViewById(R.id.tv_order_info);
        tInfo.setText(payInfo);
        switch (UserModel.getInstance().getPayPlatform()) {
            case 1:
                view.findViewById(R.id.ll_pay_wx).setVisibility(View.GONE);
                break;
            case 2:
                view.findViewById(R.id.ll_pay_aly).setVisibility(View.GONE);
                break;
            default:
                break;
        }

        view.findViewById(R.id.ll_pay_wx).setOnClickListener(this);
        view.findViewById(R.id.ll_pay_aly).setOnClickListener(this);
        mBuyers = (ListView) view.findViewById(R.id.lv_order_buys);
        mAdapter = new BuyersAdapter();
        mBuyers.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_pay_wx) {
            showLoading("等待支付…");
            if (mWxOrders.containsKey(currentType)) {
                if (UserModel.getInstance().getPaySupport() == 0) {
                    payWx(mWxOrders.get(currentType));
                } else {
                    pay(mWxOrders.get(currentType));
                }
            } else {
                if (UserModel.getInstance().getPaySupport() == 0) {
                    sendAction(FragEvents.Action_WX_H5, currentType);
                } else {
                    sendAction(FragEvents.Action_WX_ORDER, currentType);
                }
            }
        } else if (view.getId() == R.id.ll_pay_aly) {
            if (Pay.checkAliPayInstalled(getActivity())) {
                showLoading("等待支付…");
                if (mAlyOrders.containsKey(currentType)) {
                    pay(mAlyOrders.get(currentType));
                } else {
                    sendAction(FragEvents.Action_ALY_ORDER, currentType);
                }
            } else {
                Toast.makeText(getActivity(), "请确认支付宝已经安装！", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public void setPayOrder(String payData, int flag) {
        switch (flag) {
            case 2111: {
                mAlyOrders.put(currentType, payData);
                pay(payData);
                break;
            }
            case 2112: {
                mWxOrders.put(currentType, payData);
                payWx(payData);
                break;
            }
            default: {
                mWxOrders.put(currentType, payData);
                pay(payData);
                break;
            }

        }

        sendEvent(FragEvents.Action_Pay);
    }

    private void pay(final String payData) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Pay.startPay(getActivity(), payData);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(2);
                }
            }

        }).start();
    }

    private void payWx(final String payData) {
        Intent localIntent = new Intent();
        localIntent.setAction("android.intent.action.VIEW");
        localIntent.setData(Uri.parse(payData));
        startActivity(localIntent);
    }

    public void setPayInfo(String type) {
        currentType = type;
        String price = "";
        mOrderInfo = "1000棒棒糖";
        price = "100";
        switch (type) {
            case "1":
                mOrderInfo = "无限棒棒糖";
                price = "298";
                break;
            case "3":
                mOrderInfo = "500棒棒糖";
                price = "78";
                break;
            case "4":
                mOrderInfo = "3个月VIP";
                price = "100";
                break;
            case "5":
                mOrderInfo = "1个月VIP";
                price = "68";
                break;
            case "6":
                mOrderInfo = "永久VIP";
                price = "298";
                break;
        }
        payInfo = new SpannableStringBuilder("订单详情：" + mOrderInfo + "  " + price);
        payInfo.setSpan(new ForegroundColorSpan(Color.RED),
                payInfo.length() - price.length(), payInfo.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onDestroyView() {
        // The buyers' ticker ends with the page; setPayInfo starts it again.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void showResult(String type) {
        if (TextUtils.equals(type, currentType)) {
            mWxOrders.remove(currentType);
            mAlyOrders.remove(currentType);
        }
        stopLoading();
    }


    private class BuyersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNumBuyers;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new TextView(getActivity());
            }
            TextView tv = (TextView) view;
            tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_new));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setPadding(0, 10, 0, 0);
            String detail = getDetail();
            String name = "[" + getName(i) + "]";
            SpannableStringBuilder info = new SpannableStringBuilder(name + "  " + detail);
            info.setSpan(new ForegroundColorSpan(Color.RED), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(info);
            return view;
        }

        private String getName(int index) {
            String s = "小雨";
            if (names != null && names.length != 0) {
                int p = index * 3 + new Random().nextInt(3);
                s = names[p >= names.length ? (p % names.length) : p];
            }
            return s;
        }

        private String getDetail() {
            int time = new Random().nextInt(60);
            if (time == 0) {
                time = 10;
            }
            String info = "终身VIP";
            switch (new Random().nextInt(6)) {
                case 1:
                    info = "1000棒棒糖";
                    break;
                case 2:
                    info = "500棒棒糖";
                    break;
                case 3:
                    info = "3个月VIP";
                    break;
                case 4:
                    info = "1个月VIP";
                    break;
            }
            return time + " 分钟前成功充值" + info;
        }
    }
}
