/*
 * Shows the signed-in user's profile page: it fills the avatar, background, name, ID, balance and
 * photo count from the shared UserModel, and sends taps on its entries to other screens. Info is
 * filled in onResume: when UserModel is not ready, getUserInfo fetches it and posts message 0 to
 * mHandler, which calls showInfo; when it is ready, showInfo runs after a 300 ms delay. Tapping
 * the avatar or background sets mClickView and offers camera or gallery through GetLocalImage. The
 * picked image comes back through onActivityResult to setLocalImgV, which caches the local path
 * and uploads it with UpPicManager, and then saveInfo posts the new URL. avatarKey is written in
 * setLocalImgV and read in the upload callback and in saveInfo, and it decides whether a result
 * counts as portrait or background.
 */
package mmr.mmq.com.frags.frags.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import libs.im.com.build.model.PayModel;
import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;

import making.mf.com.mmlib.R;

import mmr.mmq.com.dialog.dialog.OnPopupItemClickLis;
import mmr.mmq.com.dialog.dialog.PopupUtil;
import mmr.mmq.com.frags.frags.EventFragment;

import org.json.JSONObject;

import plugin.im.entity.entity.data.entity.UserEntity;
import plugin.im.entity.entity.data.struct.BaseResult;
import plugin.im.entity.entity.data.struct.LoginResult;

import quasator.android.acts.Acts.CheckPermissionsActivity;
import quasator.android.acts.Acts.InfoSafeActivity;
import quasator.android.acts.Acts.InfoTaskActivity;
import quasator.android.acts.Acts.PageActivity;
import quasator.android.acts.Acts.PayActivity;
import quasator.android.acts.Acts.RecentActivity;
import quasator.android.acts.Acts.SetInfoActivity;
import quasator.android.acts.Acts.WithdrawActivity;
import quasator.android.widget.widget.CircleImageView;
import quasator.android.widget.widget.GetLocalImage;
import quasator.android.widget.widget.ISetLocalLargeImgView;
import libs.im.com.build.nwork.RequestConfig;

public class UserFragment extends EventFragment implements View.OnClickListener, ISetLocalLargeImgView<Bitmap, String> {

    /**
     * Created in onCreateView with this fragment as its callback; onActivityResult feeds it, and
     * it hands the chosen image back to setLocalImgV.
     */
    private GetLocalImage localImage;
    private CircleImageView mAvatar;
    /**
     * mClickView holds whichever of mAvatar or mTopBg started the last pick; setLocalImgV compares
     * it by reference to choose portrait or background.
     */
    private ImageView mTopBg, mClickView;
    /**
     * mGift1 gets no click listener; showInfo only toggles its visibility.
     */
    private TextView mName, mId, mPic, mStatus, mFee, mAuth, mSet, mGift0,
            mCheck, mSafe, mGift, mGift1, mRecent;
    private View mMaskV, mMaskVip;

    private UpPicManager mUpManager;

    private UserModel mUserModel;

    /**
     * Starts true, so when the host is not a CheckPermissionsActivity the pickers open with no
     * check at all.
     */
    boolean hasPermission = true;

    /**
     * initView must run before showInfo, because showInfo writes into the views it looks up.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_userinfo, null);
        mUserModel = UserModel.getInstance();
        initView(view);
        localImage = new GetLocalImage(getActivity(), this);
        mUpManager = UpPicManager.getInstance();
        // When the cache is already filled, the page shows at once; onResume later redraws it
        // again.
        if (mUserModel.isInfoReady())
            showInfo();
        return view;
    }

    private void initView(View view) {
        mAvatar = (CircleImageView) view.findViewById(R.id.iv_user_avatar);
        mAvatar.setOnClickListener(this);
        mTopBg = (ImageView) view.findViewById(R.id.iv_user_bg);
        mTopBg.setOnClickListener(this);
        mName = (TextView) view.findViewById(R.id.tv_user_name);
        mId = (TextView) view.findViewById(R.id.tv_user_id);
        mMaskV = view.findViewById(R.id.iv_user_mask);
        mMaskVip = view.findViewById(R.id.iv_user_vip);
        mPic = (TextView) view.findViewById(R.id.tv_status_pic);
        mPic.setOnClickListener(this);
        mStatus = (TextView) view.findViewById(R.id.tv_status_view);
        // This count is never updated anywhere else in this class, so it keeps showing 0.
        mStatus.setText("0\n动态");
        mStatus.setOnClickListener(this);
        mFee = (TextView) view.findViewById(R.id.tv_status_value);
        mAuth = (TextView) view.findViewById(R.id.tv_status_auth);
        mAuth.setOnClickListener(this);
        mCheck = (TextView) view.findViewById(R.id.tv_status_check);
        // mCheck is the only lookup that is null-checked; showInfo still calls
        // mCheck.setVisibility without a check.
        if (mCheck != null)
            mCheck.setOnClickListener(this);
        mSet = (TextView) view.findViewById(R.id.tv_status_set);
        mSet.setOnClickListener(this);
        mSafe = (TextView) view.findViewById(R.id.tv_status_safe);
        mSafe.setOnClickListener(this);
        mGift = (TextView) view.findViewById(R.id.tv_status_gift);
        mGift.setOnClickListener(this);
        mGift0 = (TextView) view.findViewById(R.id.tv_status_gift_0);
        mGift0.setOnClickListener(this);
        mGift1 = (TextView) view.findViewById(R.id.tv_status_gift_1);
        mRecent = (TextView) view.findViewById(R.id.tv_status_recent);
        mRecent.setOnClickListener(this);
    }

    /**
     * Reads the cached UserEntity, so it expects getUserInfo() to be non-null. The avatar is
     * requested at 300 and the background at 600. The VIP marks are only ever made visible here
     * and are never hidden again.
     */
    private void showInfo() {
        UserEntity info = mUserModel.getUserInfo();
        loadImage(info.getPortrait(), R.drawable.chat_head_img_default, 300, mAvatar);
        loadImage(info.getBackground(), R.drawable.ic_page_default_0, 600, mTopBg);
        mName.setText(info.getName());
        mId.setText("ID:" + info.getId());
        mFee.setText(mUserModel.getLollipop() + "\n余额");
        mPic.setText(info.getTopic_num() + "\n照片");
        if (mUserModel.isVip()) {
            mMaskV.setVisibility(View.VISIBLE);
            mMaskVip.setVisibility(View.VISIBLE);
        }
        // Gender 0 shows mGift0 and hides mCheck and mGift. mGift1 is set to INVISIBLE here, so it
        // keeps its space, while any other gender sets it to GONE.
        if (info.getGender() == 0) {
            mCheck.setVisibility(View.GONE);
            mGift.setVisibility(View.GONE);
            mGift0.setVisibility(View.VISIBLE);
            mGift1.setVisibility(View.INVISIBLE);
        } else {
            mCheck.setVisibility(View.VISIBLE);
            mGift.setVisibility(View.VISIBLE);
            mGift0.setVisibility(View.GONE);
            mGift1.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_user_avatar) {
            // The permission is asked again on every tap, so the result of the last tap is what
            // decides.
            if (getActivity() instanceof CheckPermissionsActivity) {
                hasPermission = ((CheckPermissionsActivity) getActivity()).getCameraPermission();
            }
            if (hasPermission) {
                // mClickView is set before the popup opens, so the image that comes back is
                // matched to this view.
                mClickView = mAvatar;
                PopupUtil.showDialogDoPickPopup(getActivity(), mAvatar, new OnPopupItemClickLis() {
                    @Override
                    public void onPopupItemClick(View v, int position) {
                        // Position 1 opens the camera and position 2 the gallery; any other
                        // position does nothing.
                        switch (position) {
                            case 1:
                                localImage.doTakePhoto();
                                break;
                            case 2:
                                localImage.doPickPhotoFromGallery();
                                break;
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.iv_user_bg) {
            if (getActivity() instanceof CheckPermissionsActivity) {
                hasPermission = ((CheckPermissionsActivity) getActivity()).getCameraPermission();
            }
            if (hasPermission) {
                mClickView = mTopBg;
                PopupUtil.showDialogDoPickPopup(getActivity(), mTopBg, new OnPopupItemClickLis() {
                    @Override
                    public void onPopupItemClick(View v, int position) {
                        switch (position) {
                            case 1:
                                localImage.doTakePhoto();
                                break;
                            case 2:
                                localImage.doPickPhotoFromGallery();
                                break;
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.tv_status_pic) {
            PageActivity.openAlbum(getActivity());
        } else if (v.getId() == R.id.tv_status_view) {
            PageActivity.openMedia(getActivity());
        } else if (v.getId() == R.id.tv_status_check) {//充值
            PayActivity.open(getActivity(), 0, 0, "useract");
        } else if (v.getId() == R.id.tv_status_set) {
            // Request code 9000 is started here, but onActivityResult passes every result only to
            // localImage.
            startActivityForResult(new Intent(getActivity(), SetInfoActivity.class), 9000);
        } else if (v.getId() == R.id.tv_status_auth) {
            startActivity(new Intent(getActivity(), InfoTaskActivity.class));
        } else if (v.getId() == R.id.tv_status_safe) {
            startActivity(new Intent(getActivity(), InfoSafeActivity.class));
        } else if (v.getId() == R.id.tv_status_recent) {
            startActivity(new Intent(getActivity(), RecentActivity.class));
        } else if (v.getId() == R.id.tv_status_gift
                || v.getId() == R.id.tv_status_gift_0) {//提现
            startActivity(new Intent(getActivity(), WithdrawActivity.class));
        }
    }

    @Override
    public void onResume() {
        // Each time the page comes back, it either fetches the info or redraws from the cache, so
        // changes made on other screens show up here.
        super.onResume();
        //加载用户资料
        if (!mUserModel.isInfoReady())
            getUserInfo();
        else {
            // Message 0 makes mHandler call showInfo after 300 ms.
            mHandler.sendEmptyMessageDelayed(0, 300);
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. Only
     * message 0 is handled, and any other what value is ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showInfo();
                    break;
            }
        }
    };

    public void getUserInfo() {
        // The URL is the info endpoint with the user's uid appended; nothing marks the info as not
        // ready before this request.
        String url = RequestConfig.Url_Info_G + mUserModel.getUid();
        HttpUtils.get(url, new ResultCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult response) {
                // When the response is not OK or the screen is gone, nothing is stored and the info
                // stays not ready, so the next onResume fetches again.
                if (response.isRequestOk() && getActivity() != null) {
                    mUserModel.setUserInfo(getActivity(), response.getInfo());
                    // The ready flag is set only after the info is stored, so showInfo never reads
                    // an empty cache.
                    mUserModel.setInfoReady(true);
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    @Override
    public void error(int errStatus, String error) {

    }

    /**
     * super is not called, so every result, including code 9000, goes only to localImage, which is
     * null before onCreateView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (localImage != null) {
            localImage.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null or empty param map sends no request.
     */
    private void saveInfo(final HashMap<String, String> param) {
        String uploadUrl;
        if (param != null && !param.isEmpty()) {
            uploadUrl = RequestConfig.Url_Info_M;
            HttpUtils.post(uploadUrl, new ResultCallback<BaseResult>() {

                @Override
                public void onSuccess(BaseResult response) {
                    if (response.isRequestOk()) {
                        // After a successful save, the cached portrait changes from the local path
                        // to the remote URL of avatarKey. A background save leaves the cached
                        // background holding the local path.
                        if (!TextUtils.isEmpty(avatarKey))
                            mUserModel.getUserInfo().setPortrait(UpPicManager.getPicUrl(avatarKey));
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                    } else if (getActivity() != null)
                        Toast.makeText(getActivity(), response.getErr(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                }
            }, param);
        }
    }

    /**
     * An empty local path is ignored. Avatar and background uploads both take their key from
     * getAvatarKey(uid).
     */
    @Override
    public void setLocalImgV(Bitmap bitmap, String localPath) {
        if (!TextUtils.isEmpty(localPath)) {
            String key = mUpManager.getAvatarKey(mUserModel.getUid());
            UserEntity cache = mUserModel.getUserInfo();
            if (mClickView == mAvatar) {
                // avatarKey is set only on avatar picks and is never cleared, so it stays set
                // after the upload finishes.
                avatarKey = key;
                // The cache is pointed at the local file before the upload starts, so a redraw can
                // show the new picture while it is still uploading.
                cache.setPortrait(localPath);
            } else
                cache.setBackground(localPath);
            mUpManager.uploadImage(localPath, key, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    HashMap<String, String> param = new HashMap<>();
                    System.out.println(info.toString());
                    // Status 614 gets its own message and skips saveInfo, so nothing is posted to
                    // the info endpoint.
                    if (info.statusCode == 614) {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "此图片已设置成功", Toast.LENGTH_SHORT).show();
                    } else if (info.isOK()) {
                        // The key reported by the upload is compared with avatarKey. A match is
                        // saved as portrait and any other key as background, which saveInfo then
                        // posts.
                        if (TextUtils.equals(key, avatarKey)) {
                            param.put("portrait", UpPicManager.getPicUrl(key));
                        } else
                            param.put("background", UpPicManager.getPicUrl(key));
                        saveInfo(param);
                    } else {
                        // The failure is logged as an upAvatar event carrying the response text
                        // before the toast is shown.
                        MobclickAgent.onEvent(getActivity(), "upAvatar", info.toString());
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "图片上传失败，请确认网络已连接", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handler is removed from PayModel when the view goes away, but mHandler itself is not
        // cleared.
        PayModel.getmInstance().removeListener(mHandler);
    }

    /**
     * Holds the upload key of the last avatar pick; it is null until the first avatar is chosen.
     */
    private String avatarKey;
}
