package mmr.mmq.com.frags.frags.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

public class PayFragment extends EventFragment implements View.OnClickListener {
    private ViewPager mViewPager;
    private TextView mTitle0;
    private TextView mTitle1;
    private PresentFragment presentFragment;
    private VipFragment vipFragment;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_userfee, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.iv_common_back).setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_common_back).setOnClickListener(this);
        mTitle0 = (TextView) view.findViewById(R.id.title_tv_0);
        mTitle0.setText("充值棒棒糖");
        mTitle0.setOnClickListener(this);
        mTitle1 = (TextView) view.findViewById(R.id.title_tv_1);
        mTitle1.setVisibility(View.VISIBLE);
        mTitle1.setText("充值VIP");
        mTitle1.setSelected(true);
        mTitle1.setOnClickListener(this);
        presentFragment = new PresentFragment();
        presentFragment.setListener(mListener);
        vipFragment = new VipFragment();
        vipFragment.setListener(mListener);
        /*
         * 初始化viewpager，并实现滑动切换效果
         */
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? presentFragment : vipFragment;
            }

        };
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(adapter);
        // 监听页面变化
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                mTitle0.setSelected(position != 0);
                mTitle1.setSelected(position != 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_common_back) {
            getActivity().finish();
        } else if (view.getId() == R.id.title_tv_0) {
            changePage(0);
        } else if (view.getId() == R.id.title_tv_1) {
            changePage(1);
        }
    }

    /**
     * 切换ViewPager的页
     */
    public void changePage(int index) {
        if (mViewPager.getCurrentItem() != index) {
            if (index < 2) {
                mViewPager.setCurrentItem(index);
            }
        }
    }
}
