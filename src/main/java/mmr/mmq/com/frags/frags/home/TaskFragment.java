/*
 * Verification-task screen with three step buttons: profile data, identity information and photos.
 * Each button's image, and whether it responds to taps, depends on the UserEntity passed to
 * setInfo and the RealInfo passed to setRealInfo. Taps on open steps become fragment events or
 * toast hints. Each step needs the one before it: the info step requires complete profile data,
 * and the photo step requires an auth status of 1.
 */
package mmr.mmq.com.frags.frags.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.FragEvents;
import plugin.im.entity.entity.data.entity.UserEntity;
import plugin.im.entity.entity.data.struct.RealResult;

public class TaskFragment extends EventFragment {
    private ImageView mIvData, mIvInfo, mIvPhoto;
    private UserEntity mInfo;
    /**
     * Verification details whose name, picture, age and three photo fields decide the state of the
     * info and photo buttons.
     */
    private RealResult.RealInfo mRealInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_auth, null);
        initView(view, "认证任务");
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        mIvData = (ImageView) view.findViewById(R.id.iv_btn_data);
        mIvInfo = (ImageView) view.findViewById(R.id.iv_btn_info);
        mIvPhoto = (ImageView) view.findViewById(R.id.iv_btn_photo);
        // setInfo should be called before the view is built: while mInfo is still null, isDataLost
        // returns false, so the data button gets the done image and no listener.
        refreshBtn();
    }

    public void refreshBtn() {
        // Does nothing while the fragment is not added, so callers may invoke it at any time.
        if (isAdded()) {
            if (isDataLost()) {
                mIvData.setOnClickListener(this);
            } else {
                mIvData.setImageResource(R.drawable.ic_btn_done);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_btn_data) {
            if (isDataLost()) {
                sendEvent(FragEvents.Flag_Data);
            }
        } else if (view.getId() == R.id.iv_btn_info) {//1,已认证；0,认证中；-1,未认证
            if (isDataLost()) {
                Toast.makeText(getActivity(), "请先完善个人资料", Toast.LENGTH_SHORT).show();
            } else if (mInfo.getAuth_status() == -1) {
                sendEvent(FragEvents.Flag_Info);
            } else if (mInfo.getAuth_status() == 0) {
                Toast.makeText(getActivity(), "资料审核中", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.iv_btn_photo) {
            if (isDataLost()) {
                Toast.makeText(getActivity(), "请先完善个人资料", Toast.LENGTH_SHORT).show();
            } else if (mInfo.getAuth_status() == 1) {
                sendEvent(FragEvents.Flag_Photo);
            } else if (mInfo.getAuth_status() == 0) {
                Toast.makeText(getActivity(), "认证资料审核中", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "请先完成信息认证", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setInfo(UserEntity info) {
        mInfo = info;
    }

    /**
     * Stores the details and, when the fragment is added, updates both buttons. The info button
     * stays tappable only while a name, picture or age is missing; otherwise its image shows auth
     * status 1 as one picture and any other status as another.
     */
    public void setRealInfo(RealResult.RealInfo info) {
        mRealInfo = info;
        if (isAdded()) {
            if (isAuthLost()) {
                mIvInfo.setOnClickListener(this);
            } else {
                if (mInfo.getAuth_status() == 1) {
                    mIvInfo.setImageResource(R.drawable.ic_btn_upset);
                } else {
                    mIvInfo.setImageResource(R.drawable.ic_btn_comfirm);
                }
            }
            // If any of the three photos is missing, the button becomes tappable and is marked
            // selected. Once all three exist it stops responding, and a selected mark left by an
            // earlier call with missing photos chooses ic_btn_up over ic_btn_ps.
            if (TextUtils.isEmpty(mRealInfo.getPhoto0()) || TextUtils.isEmpty(mRealInfo.getPhoto1()) || TextUtils.isEmpty(mRealInfo.getPhoto2())) {
                mIvPhoto.setOnClickListener(this);
                mIvPhoto.setSelected(true);
            } else {
                mIvPhoto.setClickable(false);
                if (mIvPhoto.isSelected()) {
                    mIvPhoto.setImageResource(R.drawable.ic_btn_up);
                } else {
                    mIvPhoto.setImageResource(R.drawable.ic_btn_ps);
                }
            }
        }
    }

    /**
     * A null mInfo counts as complete; otherwise any empty text field, or a height of zero or
     * less, means the profile still needs filling.
     */
    private boolean isDataLost() {
        return mInfo != null && (TextUtils.isEmpty(mInfo.getPortrait()) || TextUtils.isEmpty(mInfo.getName()) || TextUtils.isEmpty(mInfo.getInsterest()) ||
                TextUtils.isEmpty(mInfo.getSalary()) || TextUtils.isEmpty(mInfo.getCity()) || TextUtils.isEmpty(mInfo.getCity())
                || TextUtils.isEmpty(mInfo.getWork()) || mInfo.getHeight() <= 0);
    }

    /**
     * A null mRealInfo counts as complete, so in that case the info button gets no listener.
     */
    private boolean isAuthLost() {
        return mRealInfo != null && (TextUtils.isEmpty(mRealInfo.getRealName()) || TextUtils.isEmpty(mRealInfo.getPic()) || TextUtils.isEmpty(mRealInfo.getAge()));
    }
}
