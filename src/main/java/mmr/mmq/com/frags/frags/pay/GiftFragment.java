package mmr.mmq.com.frags.frags.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;

import making.mf.com.mmlib.R;

import mmr.mmq.com.dialog.dialog.GiftDialog;
import mmr.mmq.com.dialog.dialog.GiftVipDialog;
import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.FragEvents;
import plugin.im.entity.entity.data.struct.GiftResult;
import libs.im.com.build.nwork.RequestConfig;

public class GiftFragment extends EventFragment {
    private final String GiftMark = "GiftMark";
    private final String GiftTime = "GiftTime";
    private TextView tBalance;
    private TextView tWithdraw;
    private int mGiftCount = 0;
    private float mBalance = -1;
    private int mCurrentGift = 0;
    private HashSet<Integer> select = new HashSet<>();
    private View mGift[] = new View[9];
    private GiftDialog mDialog;
    private GiftVipDialog mVipDialog;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_gift, null);
        getRecord();
        initView(view, "");
        getBalance();
        upViews();
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        mUserModel = UserModel.getInstance();
        view.findViewById(R.id.iv_gift_back).setOnClickListener(this);
        tBalance = (TextView) view.findViewById(R.id.tv_gift_balance);
        tWithdraw = (TextView) view.findViewById(R.id.tv_gift_withdraw);
        tWithdraw.setOnClickListener(this);

        mGift[0] = view.findViewById(R.id.iv_gift_0);
        mGift[0].setOnClickListener(this);
        mGift[1] = view.findViewById(R.id.iv_gift_1);
        mGift[1].setOnClickListener(this);
        mGift[2] = view.findViewById(R.id.iv_gift_2);
        mGift[2].setOnClickListener(this);
        mGift[3] = view.findViewById(R.id.iv_gift_3);
        mGift[3].setOnClickListener(this);
        mGift[4] = view.findViewById(R.id.iv_gift_4);
        mGift[4].setOnClickListener(this);
        mGift[5] = view.findViewById(R.id.iv_gift_5);
        mGift[5].setOnClickListener(this);
        mGift[6] = view.findViewById(R.id.iv_gift_6);
        mGift[6].setOnClickListener(this);
        mGift[7] = view.findViewById(R.id.iv_gift_7);
        mGift[7].setOnClickListener(this);
        mGift[8] = view.findViewById(R.id.iv_gift_8);
        mGift[8].setOnClickListener(this);
        mDialog = new GiftDialog(getActivity());
        mVipDialog = new GiftVipDialog(getActivity());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_gift_back) {
            clickBack();
        } else if (view.getId() == R.id.tv_gift_withdraw) {
            sendEvent(FragEvents.Flag_Withdraw);
        } else if (view.getId() == R.id.iv_gift_8) {
            upGift(8);
        } else if (view.getId() == R.id.iv_gift_7) {
            upGift(7);
        } else if (view.getId() == R.id.iv_gift_6) {
            upGift(6);
        } else if (view.getId() == R.id.iv_gift_5) {
            upGift(5);
        } else if (view.getId() == R.id.iv_gift_4) {
            upGift(4);
        } else if (view.getId() == R.id.iv_gift_3) {
            upGift(3);
        } else if (view.getId() == R.id.iv_gift_2) {
            upGift(2);
        } else if (view.getId() == R.id.iv_gift_1) {
            upGift(1);
        } else if (view.getId() == R.id.iv_gift_0) {
            upGift(0);
        }
    }

    private void getGift() {
        int random = new Random().nextInt(100);
        float money = mBalance + (float) (mCurrentGift) / 100;
        if (money > 26) {
            random = 1;
        } else if (money > 20) {
            random = 2 + new Random().nextInt(3);
        } else if (money < 0.6) {
            random += 50;
        } else if (money < 8) {
            random += (3 + new Random().nextInt(5)) * 40;
        } else if (money > 10 && random > 20) {
            random = random % 10 + 10;
        } else if (random == 0) {
            random = 14;
        }
        putBalance(random);
    }

    private void getBalance() {
        HttpUtils.get(RequestConfig.Url_Gift_B, new ResultCallback<GiftResult>() {

            @Override
            public void onSuccess(GiftResult response) {
                if (getActivity() == null) return; // the user left the screen
                if (response.isRequestOk()) {
                    mBalance = response.getMoney();
                    mGiftCount = response.getCount();
                    mCurrentGift = (int) (100 * response.getToday());
                    tBalance.setText(response.getToday() + "元");

                    if (mGiftCount == 6) {
                        select.clear();
                        AbSharedUtil.putString(getActivity(), GiftMark, "");
                    } else if (!mUserModel.isVip() && mGiftCount == 3) {
                        select.clear();
                        AbSharedUtil.putString(getActivity(), GiftMark, "");
                    }
                } else {
                    Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
            }
        });
    }

    private void putBalance(final int money) {
        HashMap<String, String> params = new HashMap<>();
        params.put("money", "" + (float) money / 100);
        HttpUtils.post(RequestConfig.Url_Gift_B, new ResultCallback<GiftResult>() {

            @Override
            public void onSuccess(GiftResult response) {
                if (getActivity() == null) return; // the user left the screen
                if (response.isRequestOk()) {
                    mGiftCount = response.getCount();
                    mDialog.showDialg((float) money / 100);

                    mCurrentGift += money;
                    tBalance.setText((float) mCurrentGift / 100 + "元");
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
            }
        }, params);
    }

    private void getRecord() {
        int day = AbSharedUtil.getInt(getActivity(), GiftTime);
        if (day > 0 && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == day) {
            String data = AbSharedUtil.getString(getActivity(), GiftMark);
            if (!TextUtils.isEmpty(data)) {
                String[] list = data.split(",");
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        if (!TextUtils.isEmpty(list[i])) {
                            select.add(Integer.valueOf(list[i]));
                        }
                    }
                }
            }
        } else {
            AbSharedUtil.putInt(getActivity(), GiftTime, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            AbSharedUtil.putString(getActivity(), GiftMark, "");
        }
    }

    private void upViews() {
        for (int i = 0; i < 9; i++) {
            mGift[i].setSelected(select.contains(i));
        }
    }

    private void upGift(int i) {
        if (mGiftCount > 0) {
            if (!select.contains(i)) {
                select.add(i);
                mGift[i].setSelected(true);
                getGift();
                String data = AbSharedUtil.getString(getActivity(), GiftMark);
                if (!data.contains("" + i)) {
                    AbSharedUtil.putString(getActivity(), GiftMark, data + "," + i);
                }
            }
        } else {
            if (!mUserModel.isVip() && mUserModel.getGender() == 1) {
                mVipDialog.show();
            } else {
                Toast.makeText(getActivity(), "今日抽奖次数已用光，请明天再来", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
