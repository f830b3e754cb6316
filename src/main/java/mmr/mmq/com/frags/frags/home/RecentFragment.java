/*
 * Shows the user's recent visitors in one of two forms chosen by mUserModel.isVip(). VIPs see a
 * four-column grid of every entry. Others see a teaser with one highlighted visitor, five small
 * avatars, and buttons that open a payment screen or an info-task screen depending on gender.
 * setList builds mList from the given list, possibly one cached user whose id appears in the
 * "NotiList" preference, and the JSON list stored under "RecentList". It then posts a handler
 * message that renders 300 ms later. mList is shared by setList, updatetemp, setSv and the grid
 * adapter.
 */
package mmr.mmq.com.frags.frags.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import libs.im.com.build.model.UserModel;
import libs.im.com.build.utils.AbSharedUtil;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.entity.CacheData;
import plugin.im.entity.entity.data.entity.UserEntity;

import quasator.android.acts.Acts.InfoTaskActivity;
import quasator.android.acts.Acts.PageActivity;
import quasator.android.acts.Acts.PayActivity;
import quasator.android.widget.widget.CircleImageView;

/**
 * 最近来访
 */

public class RecentFragment extends EventFragment {
    private View sView;
    private RecyclerView rvList;
    private CircleImageView cItem;
    private CircleImageView cItem0;
    private CircleImageView cItem1;
    private CircleImageView cItem2;
    private CircleImageView cItem3;
    private CircleImageView cItem4;
    private TextView tName;
    private TextView tDes;
    private TextView tNum;
    private ListAdapter listAdapter;
    private List<UserEntity> mList;
    /**
     * Message 0 comes from setList and re-renders with the same VIP choice that initView makes.
     */
    private Handler mHadler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    if(mUserModel.isVip()) {
                        setRvList();
                    }else{
                        setSv();
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_user_recent,null);
        initView(view,"最近来访");
        return view;
    }

    @Override
    protected void initView(View view, String text) {
        super.initView(view, text);
        rvList=(RecyclerView)view.findViewById(R.id.rv_recent_list);
        sView=view.findViewById(R.id.sv_recent_vip);
        if(mUserModel.isVip()) {
            setRvList();
        }else{
            setSv();
        }
    }

    /**
     * A null list becomes an empty one, so the later merge steps always have a list to work on.
     */
    public void setList(List<UserEntity> list){
        String temp= AbSharedUtil.getString(getActivity(),"NotiList");
        if(list!=null){
            mList=list;
        }else{
            mList=new ArrayList<>();
        }
        CacheData cacheData=UserModel.getInstance().getCache(getActivity());
        // Needs both cached data and a non-empty NotiList string. The check is a substring search
        // of that whole string.
        if(cacheData!=null&&!TextUtils.isEmpty(temp)){
            List<String> items=cacheData.getItems();
            // With no cached id, or none in the NotiList string, nothing is added.
            int num=new Random().nextInt(Math.max(1,items.size()));
            String id;
            // walk the cached ids once from a random start until one is found in the notified list
            for(int i=0;i<items.size();i++){
                // The modulo wraps the start around. With three ids and a start of 2, the order
                // tried is 2, 0, 1, and at most one user is put at the front.
                id=items.get(num++%items.size());
                if(temp.contains(id)){
                    // getUserEntity gives null for a cached user without an avatar.
                    if(cacheData.getUserEntity(id)!=null) mList.add(0,cacheData.getUserEntity(id));
                    break;
                }
            }
        }
        // Runs before the delayed render so the merged list is what gets shown.
        updatetemp();
        // The render is posted only while the fragment is attached, since the handler touches its
        // views.
        if(isAdded()) {
            mHadler.sendEmptyMessageDelayed(0, 300);
        }
    }

    private void setSv(){
        // The view lookups and listeners run only when sView is not yet visible. Later calls just
        // refresh the avatars and text.
        if(sView.getVisibility()!=View.VISIBLE){
            rvList.setVisibility(View.GONE);
            sView.setVisibility(View.VISIBLE);
            cItem=(CircleImageView)sView.findViewById(R.id.cv_recent_avatar);
            cItem.setBorderWidth(6);
            cItem.setBorderColor(Color.WHITE);
            cItem0=(CircleImageView)sView.findViewById(R.id.civ_recent_0);
            cItem1=(CircleImageView)sView.findViewById(R.id.civ_recent_1);
            cItem2=(CircleImageView)sView.findViewById(R.id.civ_recent_2);
            cItem3=(CircleImageView)sView.findViewById(R.id.civ_recent_3);
            cItem4=(CircleImageView)sView.findViewById(R.id.civ_recent_4);
            tName=(TextView)sView.findViewById(R.id.tv_recent_name);
            tDes=(TextView)sView.findViewById(R.id.tv_recent_des);
            tNum=(TextView)sView.findViewById(R.id.tv_recent_num);
            TextView tMsg=(TextView)sView.findViewById(R.id.tv_recent_show);
            TextView tBtn0=(TextView)sView.findViewById(R.id.tv_recent_btn0);
            tBtn0.setOnClickListener(this);
            TextView tBtn1=(TextView)sView.findViewById(R.id.tv_recent_btn1);
            tBtn1.setOnClickListener(this);
            ImageView more=(ImageView)sView.findViewById(R.id.iv_recent_more);
            // Gender 0 replaces the message, button texts and "more" icon. Any other gender keeps
            // the layout's defaults.
            if(mUserModel.getGender()==0){
                tMsg.setText("完成认证任务查看最近来访的男神");
                tBtn0.setText("立即认证");
                tBtn1.setText("立即认证");
                more.setImageResource(R.drawable.ic_recent_more_g);
            }
        }
        // Needs at least six entries: entry 0 fills the large avatar and entries 1 to 5 fill the
        // small ones. With fewer, the images are left as they were.
        if(mList!=null&&mList.size()>5){
            UserEntity en=mList.get(0);
            loadImage(en.getPortrait(),0,200,cItem);
            tName.setText(en.getName());
            if(!TextUtils.isEmpty(en.getAge())){
                tDes.setText(en.getAge()+"岁  ");
            }
            // setText replaces the age text, so when both age and height are set only height
            // shows. For example, age "25" with height 170 shows "170cm".
            if(en.getHeight()>0){
                tDes.setText(en.getHeight()+"cm");
            }
            loadImage(mList.get(1).getPortrait(),0,200,cItem0);
            loadImage(mList.get(2).getPortrait(),0,200,cItem1);
            loadImage(mList.get(3).getPortrait(),0,200,cItem2);
            loadImage(mList.get(4).getPortrait(),0,200,cItem3);
            loadImage(mList.get(5).getPortrait(),0,200,cItem4);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.tv_recent_btn0||view.getId()==R.id.tv_recent_btn1){
            // Gender 1 opens PayActivity with the "recentact" tag. Every other gender opens
            // InfoTaskActivity.
            if(mUserModel.getGender()==1) {
                PayActivity.open(getActivity(),1,0, "recentact");
            }else{
                startActivity(new Intent(getActivity(),InfoTaskActivity.class));
            }
        }
    }

    private void setRvList(){
        sView.setVisibility(View.GONE);
        rvList.setVisibility(View.VISIBLE);
        // The adapter, grid manager and decoration are created once, so decorations do not stack.
        // Later calls only notify the adapter of changes.
        if(listAdapter==null) {
            listAdapter = new ListAdapter();
            rvList.setAdapter(listAdapter);
            rvList.setLayoutManager(new GridLayoutManager(getActivity(),4));
            rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Items in the first column get a 3dp left gap and items in the first row a
                    // 2dp top gap. Every item gets 3dp right and 2dp bottom. applyDimension
                    // converts dp to pixels.
                    if(parent.getChildAdapterPosition(view)%4==0){
                        outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                    }
                    if(parent.getChildAdapterPosition(view)<4){
                        outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                    }
                    outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                    outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                }
            });
        }
        listAdapter.notifyDataSetChanged();
    }

    private void updatetemp(){
        // The stored list is placed in front of the current one. Before that, the current one is
        // trimmed to its first five entries.
        String temp= AbSharedUtil.getString(getActivity(),"RecentList");
        if(!TextUtils.isEmpty(temp)){
            List<UserEntity> list=new Gson().fromJson(temp,new TypeToken<List<UserEntity>>(){}.getType());
            if(list!=null) {
                if (mList.size() > 5) {
                    mList = mList.subList(0, 5);
                }
                // A stored entry that is among the current ones is not added twice.
                list.removeAll(mList);
                mList.addAll(0, list);
            }
        }
        // The merged list is written back only for VIPs or when nothing was stored. For a non-VIP
        // with a stored list, the stored value stays unchanged.
        if(UserModel.getInstance().isVip()||TextUtils.isEmpty(temp)) {
            AbSharedUtil.putString(getActivity(), "RecentList", new Gson().toJson(mList));
        }
    }

    private class ListAdapter extends RecyclerView.Adapter<ItemHolder>{
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder();
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.setData(mList.get(position));
        }

        @Override
        public int getItemCount() {
            // Returns zero until setList has supplied a list.
            return mList!=null?mList.size():0;
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder{
        private CircleImageView cAvatar;
        private TextView tName;
        private TextView tDes;

        public ItemHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.layout_recent_item,null));
            cAvatar=(CircleImageView)itemView.findViewById(R.id.cv_recent_avatar);
            cAvatar.setBorderWidth(6);
            cAvatar.setBorderColor(Color.WHITE);
            tName=(TextView)itemView.findViewById(R.id.tv_recent_name);
            tDes=(TextView)itemView.findViewById(R.id.tv_recent_des);
        }

        public void setData(final UserEntity info){
            // Falls back to the user id when there is no name.
            if(TextUtils.isEmpty(info.getName())){
                tName.setText(info.getId());
            }else {
                tName.setText(info.getName());
            }
            // As in setSv, a positive height overwrites the age text.
            if(!TextUtils.isEmpty(info.getAge())){
                tDes.setText(info.getAge()+"岁  ");
            }
            if(info.getHeight()>0){
                tDes.setText(info.getHeight()+"cm");
            }
            loadImage(info.getPortrait(),0,200,cAvatar);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping an entry opens that user's page with their id, name and portrait.
                    PageActivity.open(getActivity(),info.getId(),info.getName(),info.getPortrait());
                }
            });
        }
    }
}
