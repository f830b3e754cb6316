/*
 * Pages through up to five recommended users, each page showing an avatar, a line of info and
 * three question prompts. The constructor picks fifteen prompts from a string array, and each page
 * reads its own three by position. Pages the pager destroys are cached together with their Holder
 * in the view tag and rebound on reuse. Every prompt view shares the one click listener passed in.
 */
package mmr.mmq.com.adapter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Random;

import making.mf.com.mmlib.R;

import plugin.im.entity.entity.data.entity.UserEntity;

import quasator.android.widget.widget.CircleImageView;

public class GuideAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<UserEntity> mDataList;
    /**
     * Three prompts for each of the five possible pages.
     */
    private String[] mQuestions = new String[15];
    private ArrayList<View> mCacheView;
    private View.OnClickListener mListener;

    public GuideAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        mListener = listener;
        mCacheView = new ArrayList<>();
        String[] array = context.getResources().getStringArray(R.array.girl_guide);
        // The random offset, box times 3, sets where the selection starts and wraps modulo the
        // array length. With box 4 and 60 entries, the prompts are entries 12 to 26.
        int box = new Random().nextInt(25);
        for (int i = 0; i < 15; i++) mQuestions[i] = array[((box * 3) + i) % array.length];
    }

    public void setData(ArrayList<UserEntity> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    public UserEntity getInfo(int index) {
        // Returns null for any index at or past the page count, including indexes of list entries
        // beyond the five-page cap.
        return (mDataList == null || index >= getCount()) ? null : mDataList.get(index);
    }

    @Override
    public int getCount() {
        // Capped at 5 because mQuestions holds only enough prompts for five pages.
        return mDataList == null ? 0 : (mDataList.size() < 5 ? mDataList.size() : 5);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mCacheView.add((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        Holder holder;
        if (mCacheView.isEmpty()) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, null);
            holder = new Holder();
            view.setTag(holder);
            holder.iAvatar = (ImageView) view.findViewById(R.id.iv_guide_avatar_l);
            CircleImageView right = (CircleImageView) view.findViewById(R.id.iv_guide_avatar_r);
            // The border is set only when the view is inflated; a reused view keeps it.
            right.setBorderColor(Color.WHITE);
            right.setBorderWidth(6);
            holder.tInfo = (TextView) view.findViewById(R.id.tv_guide_info);
            holder.tQ0 = (TextView) view.findViewById(R.id.tv_guide_q0);
            holder.tQ1 = (TextView) view.findViewById(R.id.tv_guide_q1);
            holder.tQ2 = (TextView) view.findViewById(R.id.tv_guide_q2);
        } else {
            view = mCacheView.remove(0);
            holder = (Holder) view.getTag();
        }
        holder.setData(position);
        container.addView(view);
        return view;
    }

    private class Holder {
        TextView tInfo, tQ0, tQ1, tQ2;
        ImageView iAvatar;

        void setData(int position) {
            UserEntity data = mDataList.get(position);
            if (!TextUtils.isEmpty(data.getPortrait())) {
                Glide.with(context).load(data.getPortrait()).override(200, 200).into(iAvatar);
            } else {
                // Clearing cancels any Glide load still pending on the reused view, so an old
                // portrait cannot replace the default image afterwards.
                Glide.clear(iAvatar);
                iAvatar.setImageResource(R.drawable.chat_head_img_default);
            }
            tInfo.setText(data.getName());
            // Age and city are added only when present, each after a space.
            if (!TextUtils.isEmpty(data.getAge()))
                tInfo.append(" " + data.getAge() + "岁");
            if (!TextUtils.isEmpty(data.getCity()))
                tInfo.append(" " + data.getCity());
            // Page 2, for example, shows prompts 6, 7 and 8.
            tQ0.setText(mQuestions[position * 3]);
            tQ0.setOnClickListener(mListener);
            tQ1.setText(mQuestions[(position * 3) + 1]);
            tQ1.setOnClickListener(mListener);
            tQ2.setText(mQuestions[(position * 3) + 2]);
            tQ2.setOnClickListener(mListener);
        }

    }
}
