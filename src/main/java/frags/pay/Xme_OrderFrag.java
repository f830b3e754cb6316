/*
 * Shows a payment-method dialog for one product type, chosen beforehand through setPayInfo, which
 * sets the order summary, the price and the key under which order strings are cached. Tapping the
 * WeChat or Alipay row reuses a cached order string for the current type, or sends a FragEvents
 * action asking the host for one. The host answers through setPayOrder, which caches the string
 * and launches payment on a worker thread or through a VIEW intent. One Handler serialises the
 * buyer-list ticker, the cash-back phone number and payment-failure toasts, and showResult drops
 * cached orders after a result.
 */
package frags.pay;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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

import com.mmloving.R;

import dialog.Xml_DisDialog;

import java.util.HashMap;
import java.util.Random;

import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.RequestConfig;
import libs.im.com.build.nwork.ResultCallback;

import mmr.mmq.com.frags.frags.DialogFragment;

import pay.Pay;

import plugin.im.entity.entity.data.FragEvents;
import plugin.im.entity.entity.data.struct.ShowResult;

import quasator.android.acts.Acts.SetInfoActivity;

import sers.Xme_UpSer;

public class Xme_OrderFrag extends DialogFragment {
    private BuyersAdapter mAdapter;
    private SpannableStringBuilder payInfo;
    /**
     * WeChat-row order strings keyed by product type; on a later tap they go to pay when
     * getPaySupport is 1 and to payWx otherwise.
     */
    private HashMap<String, String> mWxOrders = new HashMap<>();
    private HashMap<String, String> mAlyOrders = new HashMap<>();
    /**
     * Product type key; "2" matches no listed case in setPayInfo, so until setPayInfo runs it
     * falls into that method's default branch.
     */
    private String currentType = "2";
    private String[] names;
    private TextView tInfo, mDiscount, mPay, mWxPay,mPhone;
    private ListView mBuyers;
    /**
     * Starting row count of the buyer list; each ticker message adds one row.
     */
    private int mNumBuyers = 50;
    private String mOrderInfo;
    private int discount;
    private String price;
    private Xml_DisDialog mPayGuider;
    private boolean mSpShow=false;
    /**
     * Set once pay starts its thread or payWx's intent launches, before any outcome is known;
     * nothing here resets it.
     */
    private boolean mClickPay=false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * messages sent from pay's worker thread are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Carries the phone string from the Url_Show_G request in initView; a null payload
                // leaves the field unchanged.
                case 10:
                    if (msg.obj!=null){
                        mPhone.setText(msg.obj.toString());
                    }
                    break;
                // Ticker: each tick adds a row, refreshes the list and reschedules itself after
                // (nextInt(3)+2)*1000 ms, that is 2, 3 or 4 seconds. The MAX_VALUE check stops the
                // int count from overflowing.
                case 0:
                    if (mNumBuyers < Integer.MAX_VALUE) {
                        mNumBuyers++;
                        mAdapter.notifyDataSetChanged();
                        sendEmptyMessageDelayed(0, (new Random().nextInt(3) + 2) * 1000);
                    }
                    break;
                // Sent by pay or payWx when launching payment fails; stopLoading closes the wait
                // indicator opened in onClick.
                case 2:
                    Toast.makeText(getActivity(), "支付出现异常，请切换支付方式或联系客服！", Toast.LENGTH_LONG).show();
                    stopLoading();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        View root = inflater.inflate(R.layout.activity_order, null);
        initView(root,"选择支付方式");
        return root;
    }
    @Override
    protected void initView(View root, String title) {
        super.initView(root, title);
        mUserModel=UserModel.getInstance();
        names = getActivity().getResources().getStringArray(R.array.buy_name);
        tInfo = (TextView) root.findViewById(R.id.tv_order_info);
        // payInfo is built only by setPayInfo, so that call must come before the view is created
        // or the summary shows nothing.
        tInfo.setText(payInfo);
        // Platform 1 hides the WeChat row and 2 hides the Alipay row; any other value leaves both
        // visible.
        switch (mUserModel.getPayPlatform()){
            case 1:
                root.findViewById(R.id.ll_pay_wx).setVisibility(View.GONE);
                break;
            case 2:
                root.findViewById(R.id.ll_pay_aly).setVisibility(View.GONE);
                break;
        }
        root.findViewById(R.id.ll_pay_wx).setOnClickListener(this);
        root.findViewById(R.id.ll_pay_aly).setOnClickListener(this);
        mPhone= (TextView) root.findViewById(R.id.tv_cash_phone);
        mBuyers = (ListView) root.findViewById(R.id.lv_order_buys);
        mDiscount = (TextView) root.findViewById(R.id.tv_order_dis);
        mPay = (TextView) root.findViewById(R.id.tv_order_pay);
        mWxPay = (TextView) root.findViewById(R.id.tv_wx_pay);
        mAdapter = new BuyersAdapter();
        mBuyers.setAdapter(mAdapter);
        // The fragment is passed in, and onClick handles the guide-related ids (tv_pay_guide,
        // tv_pay_wait, tv_pay_aly) by dismissing this dialog.
        mPayGuider=new Xml_DisDialog(getActivity(),mUserModel.getPayPlatform()==4,this);
        // The response reaches the phone field only through the handler's message 10, and only
        // when the request reports success.
        HttpUtils.get(RequestConfig.Url_Show_G, new ResultCallback<ShowResult>() {
            @Override
            public void onSuccess(ShowResult resultItem) {
                if (resultItem.isRequestOk()&&mHandler!=null){
                    mHandler.obtainMessage(10,resultItem.getPhone()).sendToTarget();
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_pay_guide: {
                mPayGuider.dismiss();
                Intent intent = new Intent(getActivity(), Xme_UpSer.class);
                intent.putExtra("UpAct", 2);
                getActivity().startActivity(intent);
                break;
            }
            // On platforms 3 or 4 the guide is shown instead of paying. Otherwise loading starts
            // first, so a later stopLoading has something to close. Support 5 always asks the host
            // without checking the cache. A cached order goes to pay for support 1 or to payWx
            // otherwise, and with no cache the H5 action is sent for support 0 and the ORDER
            // action for any other value.
            case R.id.ll_pay_wx:
                if (mUserModel.getPayPlatform()==3||mUserModel.getPayPlatform()==4){
                    mPayGuider.show();
                    break;
                }
                showLoading("等待支付…");
                if (mUserModel.getPaySupport()==5){
                    sendAction(FragEvents.Action_WX_OTHER,currentType);
                    break;
                }
                if (mWxOrders.containsKey(currentType)){
                    if (mUserModel.getPaySupport()==1){
                        pay(mWxOrders.get(currentType));
                    }else {
                        payWx(mWxOrders.get(currentType));
                    }
                }else {
                    if (mUserModel.getPaySupport()==0){
                        sendAction(FragEvents.Action_WX_H5,currentType);
                    }else {
                        sendAction(FragEvents.Action_WX_ORDER,currentType);
                    }
                }
                break;
            case R.id.tv_pay_wx:
            case R.id.tv_aly_guide: {
                Intent intent = new Intent(getActivity(), Xme_UpSer.class);
                intent.putExtra("UpAct", 2);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.tv_order_back:
                getActivity().startActivity(new Intent(getActivity(), SetInfoActivity.class).putExtra("FeeGuide",1));
                break;
            case R.id.tv_pay_wait:
                mPayGuider.dismiss();
                break;
            // If an Alipay client is found, payment starts at once. If not, a confirmation dialog
            // runs the same cached-or-request logic, and only from its positive button.
            case R.id.ll_pay_aly:
                if (Pay.checkAliPayInstalled(getActivity())){
                    showLoading("等待支付…");
                    if (mAlyOrders.containsKey(currentType)) {
                        pay(mAlyOrders.get(currentType));
                    }else {
                        sendAction(FragEvents.Action_ALY_ORDER,currentType);
                    }
                }else {
                    new AlertDialog.Builder(getActivity()).setTitle("未检测到支付宝客户端，需要使用网页登录")
                            .setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showLoading("等待支付…");
                                    if (mAlyOrders.containsKey(currentType)) {
                                        pay(mAlyOrders.get(currentType));
                                    }else {
                                        sendAction(FragEvents.Action_ALY_ORDER,currentType);
                                    }
                                }
                            }).show();
                }
                break;
            // Same flow as the Alipay row, but reached from the guide dialog, which is dismissed
            // first.
            case R.id.tv_pay_aly:
                mPayGuider.dismiss();
                if (Pay.checkAliPayInstalled(getActivity())){
                    showLoading("等待支付…");
                    if (mAlyOrders.containsKey(currentType)) {
                        pay(mAlyOrders.get(currentType));
                        break;
                    }
                    sendAction(FragEvents.Action_ALY_ORDER,currentType);
                }else {
                    new AlertDialog.Builder(getActivity()).setTitle("未检测到支付宝客户端，需要使用网页登录")
                            .setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showLoading("等待支付…");
                                    if (mAlyOrders.containsKey(currentType)) {
                                        pay(mAlyOrders.get(currentType));
                                    }else {
                                        sendAction(FragEvents.Action_ALY_ORDER,currentType);
                                    }
                                }
                            }).show();
                }
                break;
            case R.id.tv_cash_phone:
                showEdit(mPhone.getText().toString(), "设置返还话费的手机号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only emptiness and a length of exactly 11 characters are checked; the
                        // characters themselves are not.
                        String phone=getEditContent();
                        if (!TextUtils.isEmpty(phone)&&phone.length()==11){
                            mPhone.setText(phone);
                            setPhone(phone);
                        }else {
                            Toast.makeText(getActivity(), "请正确填写手机号", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }
    @Override
    protected void clickBack() {
        getActivity().onBackPressed();
    }
    /**
     * Rows are regenerated with fresh random text on every getView, so visible entries change when
     * scrolled or when the ticker calls notifyDataSetChanged.
     */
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A recycled view is reused as is, since every row is the TextView created here.
                view = new TextView(getActivity());
            }
            TextView textView = (TextView) view;
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setPadding(0, 10, 0, 0);
            String detail = getDetail();
            String permission = "[" + getName(position) + "]";
            SpannableStringBuilder spannable = new SpannableStringBuilder(permission + "  " + detail);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            // The red span covers only the bracketed name and stops before the two spaces.
            spannable.setSpan(span, 0, permission.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
            return view;
        }
        /**
         * Picks one of three consecutive names starting at position*3, wrapping by modulo. For
         * example, with 10 names, row 4 gives offsets 12 to 14 and so indexes 2 to 4. A missing or
         * empty array returns the fixed fallback name.
         */
        private String getName(int position) {
            if (names == null || names.length == 0) {
                return "小雨";
            } else {
                int offset = new Random().nextInt(3);
                offset += position * 3;
                return names[offset % names.length];
            }
        }
        /**
         * Minutes range from 1 to 59, with a random 0 replaced by 10. Types 0 and 5 both reach the
         * default lifetime-VIP text, so it comes up twice as often as each other item.
         */
        private String getDetail() {
            int offset = new Random().nextInt(60);
            offset = offset == 0 ? 10 : offset;
            int type = new Random().nextInt(6);
            String recharge = "终身VIP";
            switch (type) {
                case 4:
                    recharge = "1个月VIP";
                    break;
                case 3:
                    recharge = "3个月VIP";
                    break;
                case 1:
                    recharge = "1000玫瑰";
                    break;
                case 2:
                    recharge = "500玫瑰";
                    break;
                default:
                    break;
            }
            return offset + " 分钟前成功充值" + recharge;
        }
    }
    /**
     * Code 2111 caches an Alipay order and pays through pay. Codes 2112 and 2113 cache a WeChat
     * URL and open it through payWx. Any other code caches in the WeChat map but still uses pay.
     * The key is currentType at the moment of this call, and Action_Pay is sent in every branch.
     */
    public void setPayOrder(String payOrder,int code){
        switch (code){
            case 2111:
                mAlyOrders.put(currentType,payOrder);
                pay(payOrder);
                break;
            case 2112:
            case 2113:
                mWxOrders.put(currentType, payOrder);
                payWx(payOrder);
                break;
            default:
                mWxOrders.put(currentType,payOrder);
                pay(payOrder);
                break;
        }
        sendEvent(FragEvents.Action_Pay);
    }
    /**
     * Posts the number to the same URL that initView reads it from; the toast appears only when
     * the server reports success.
     */
    private void setPhone(String phone){
        HashMap<String,String> pParams=new HashMap<>();
        pParams.put("phone_cash",phone);
        HttpUtils.post(RequestConfig.Url_Show_G, new ResultCallback<ShowResult>() {
            @Override
            public void onSuccess(ShowResult resultItem) {
                if (resultItem.isRequestOk()){
                    Toast.makeText(getActivity(),"成功设置返还话费的手机号",Toast.LENGTH_SHORT).show();
                }
            }
        },pParams);
    }
    /**
     * Pay.startPay runs off the calling thread; any exception it throws is turned into handler
     * message 2 so the toast and stopLoading run through the handler.
     */
    private void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Pay.startPay(getActivity(), orderInfo);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(2);
                }

            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        mClickPay=true;
    }
    /**
     * The order string is treated as a URI and opened with a VIEW intent; if no activity can
     * handle it, message 2 is sent and mClickPay stays unchanged.
     */
    private void payWx(String orderInfo) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(orderInfo);
        intent.setData(content_url);
        try {
            startActivity(intent);
            mClickPay=true;
        } catch (ActivityNotFoundException e) {
            mHandler.sendEmptyMessage(2);
        }
    }
    /**
     * Maps pairs of type keys to one product, price and discount. For example, "17" gives the
     * three-month VIP at 99, so the summary ends in "  99" and its last two characters are
     * coloured red.
     */
    public void setPayInfo(String payType,boolean specail) {
        currentType = payType;
        mSpShow=specail;
        switch (currentType) {
            case "18":
            case "5":
                mOrderInfo = "1个月VIP";
                price = "69";
                discount = 10;
                break;
            case "6":
            case "1":
                mOrderInfo = "终身VIP";
                price = "299";
                discount = 60;
                break;
            case "4":
            case "17":
                mOrderInfo = "3个月VIP";
                price = "99";
                discount = 20;
                break;
            case "15":
            case "3":
                mOrderInfo = "500玫瑰";
                price = "79";
                discount = 10;
                break;
            default:
                mOrderInfo = "1000玫瑰";
                price = "99";
                discount = 20;
                break;
        }
        payInfo = new SpannableStringBuilder("订单详情：" + mOrderInfo + "  " + price);
        payInfo.setSpan(new ForegroundColorSpan(Color.RED), payInfo.length() - price.length(), payInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Removing pending ticks first keeps a single tick chain running when this is called
        // again; the first new tick fires after one second.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }
    @Override
    public void onDestroyView() {
        // The buyers' ticker ends with the page; setPayInfo starts it again.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    /**
     * Cached orders are dropped only when the result is for the current type, so the next tap
     * requests a fresh order; the loading indicator closes in every case.
     */
    public void showResult(String type){
        if (TextUtils.equals(type,currentType)){
            mWxOrders.remove(currentType);
            mAlyOrders.remove(currentType);
        }
        stopLoading();
    }
    /**
     * True once any payment launch has been started from this fragment.
     */
    public boolean getPayStatus(){
        return  mClickPay;
    }
}
