/*
 * Hosts one of three user screens in one container, chosen by launch extras: another user's
 * profile page, the current user's album, or the current user's media. Data comes from two HTTP
 * GETs, profile info then photos, whose callbacks post numbered messages to mHandler. The handler
 * builds text with getDes and getDes1 and pushes results into the fragment in use. The page and
 * album fragments also get the handler; codes 2017 and 2018 open the album or an image viewer over
 * the page. onDestroy nulls the handler, and every callback checks for null, so late replies are
 * dropped.
 */
package quasator.android.acts.Acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;
import libs.im.com.build.utils.MatchUtil;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.info.AlbumFragment;
import mmr.mmq.com.frags.frags.info.ImageScanFragment;
import mmr.mmq.com.frags.frags.info.MediaFragment;
import mmr.mmq.com.frags.frags.info.PageFragment;

import plugin.im.entity.entity.data.entity.UserEntity;
import plugin.im.entity.entity.data.struct.LoginResult;
import plugin.im.entity.entity.data.struct.PhotoResult;
import libs.im.com.build.nwork.RequestConfig;

import quasator.android.widget.widget.GetLocalImage;

public class PageActivity extends CheckPermissionsActivity {

    /**
     * Data_Info carries the profile list. Data_Album carries the mode: 1 for album, 2 for media,
     * and absent (read as 0) for the profile page.
     */
    private static final String Data_Info = "Data_Info";
    private static final String Data_Album = "Data_Album";
    private PageFragment pageFragment;
    private AlbumFragment albumFragment;
    private MediaFragment mediaFragment;
    private ImageScanFragment imageScanFragment;
    private UserModel userModel;
    /**
     * Stays null until a photo reply arrives, so album mode first hands albumFragment a null list.
     */
    private ArrayList<String> photoList = null;
    /**
     * The id whose info and photos are requested: the current user's id in album and media modes,
     * otherwise the first entry of Data_Info.
     */
    private String uid = "";
    /**
     * VIP state read at creation or at the last onResume that saw a change; it alone decides the
     * contact lines in getDes1.
     */
    private boolean beVipStatus = false;

    /**
     * 打开用户个人信息
     * info 0：id 1：name 2：imageUrl
     */
    public static void open(Context activity, String id, String name, String imageUrl) {
        ArrayList<String> infos = new ArrayList<>();
        infos.add(id);
        infos.add(name);
        infos.add(imageUrl);
        Intent intent = new Intent(activity, PageActivity.class);
        intent.putStringArrayListExtra(Data_Info, infos);
        activity.startActivity(intent);
    }

    /**
     * Opens the current user's album, mode 1.
     */
    public static void openAlbum(Context activity) {
        Intent intent = new Intent(activity, PageActivity.class);
        intent.putExtra(Data_Album, 1);
        activity.startActivity(intent);
    }

    /**
     * Opens the current user's media, mode 2.
     */
    public static void openMedia(Context activity) {
        Intent intent = new Intent(activity, PageActivity.class);
        intent.putExtra(Data_Album, 2);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_frags);
        pageFragment = new PageFragment();
        pageFragment.setListener(mHandler);
        albumFragment = new AlbumFragment();
        albumFragment.setListener(mHandler);
        imageScanFragment = new ImageScanFragment();
        mediaFragment = new MediaFragment();
        userModel = UserModel.getInstance();
        beVipStatus = userModel.isVip();
        int albumType = getIntent().getIntExtra(Data_Album, 0);
        if (albumType == 1) {
            uid = userModel.getUserInfo().getId();
            albumFragment.setData(photoList, uid);
            // Album mode requests photos with code 3 and media mode with code 4. The profile page
            // asks for photos only after its info arrives, through code 1 then code 2.
            getUserPics(3);
            getSupportFragmentManager().beginTransaction().add(R.id.ll_user_main, albumFragment).commit();
        } else if (albumType == 2) {
            uid = userModel.getUserInfo().getId();
            getUserPics(4);
            getSupportFragmentManager().beginTransaction().add(R.id.ll_user_main, mediaFragment).commit();
        } else {
            setData();
            getSupportFragmentManager().beginTransaction().add(R.id.ll_user_main, pageFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a VIP purchase made while this screen was paused, so later getDes1 text matches
        // it and the shown profile is redrawn.
        if (beVipStatus != userModel.isVip()) {
            beVipStatus = userModel.isVip();
            if (pageFragment.isAdded()) pageFragment.refreshVip();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        // Pending messages are removed first; the null then tells network callbacks still in
        // flight to post nothing.
        mHandler = null;
    }

    private void setData() {
        ArrayList<String> strings = getIntent().getStringArrayListExtra(Data_Info);
        // The list is expected to hold three entries, as open builds it, though only non-emptiness
        // is checked.
        if (strings != null && strings.size() > 0) {
            pageFragment.setInfo(strings.get(0), strings.get(1), strings.get(2));
            uid = strings.get(0);
            getUserInfo();
        }
    }

    /**
     * Example: id "123", age "0", no LOCALLIST match, location "X", height "170" gives "ID：123",
     * then "城市：X", then "身高：170cm"; the age line is skipped because the age is "0".
     */
    private String getDes(String id, String age, String location, String postion, String height) {
        StringBuilder builder = new StringBuilder();
        builder.append("ID：").append(id);
        if (!TextUtils.isEmpty(age) && !TextUtils.equals(age, "0")) {
            builder.append("\n").append("年龄：").append(age);
        }
        String localList = AbSharedUtil.getString(this, "LOCALLIST");
        // When the LOCALLIST string contains the id, the stored province replaces the user's own
        // city, and a missing province means no city line.
        if (localList.contains(id)) {
            String province = AbSharedUtil.getString(this, "province");
            if (!TextUtils.isEmpty(province)) {
                builder.append("\n").append("城市：").append(province);
            }
        } else if (!TextUtils.isEmpty(location)) {
            builder.append("\n").append("城市：").append(location);
        }
        if (!TextUtils.isEmpty(postion)) {
            builder.append("\n").append("职业：").append(postion);
        }
        if (!TextUtils.isEmpty(height) && !TextUtils.equals(height, "0")) {
            builder.append("\n").append("身高：").append(height);
            // A height of "保密" is shown without the cm unit.
            if (!TextUtils.equals(height, "保密"))
                builder.append("cm");
        }
        return builder.toString();
    }

    /**
     * Only intrest and gender shape the text. For gender 0 or 1 the signature passes through
     * MatchUtil.getWxBan first; other genders show it unchanged. The phone and WeChat lines always
     * appear, with wording taken from beVipStatus.
     */
    private String getDes1(int gender, String intrest, String phone, String wechat) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(intrest)) {
            if (gender == 0 || gender == 1) {
                MatchUtil matchUtil = new MatchUtil();
                builder.append("个性签名：").append(matchUtil.getWxBan(intrest));
            } else {
                builder.append("个性签名：").append(intrest);
            }
        }
        // The newline is added only after a signature, so without one the phone line comes first.
        if (builder.length() > 0) builder.append("\n");
        if (beVipStatus) {
            builder.append("手机：").append("保密");
        } else {
            builder.append("手机：").append("仅对VIP用户开放");
        }
        if (beVipStatus) {
            builder.append("\n").append("微信：").append("保密");
        } else {
            builder.append("\n").append("微信：").append("仅对VIP用户开放");
        }

        return builder.toString();
    }

    /**
     * Message codes: 1 profile loaded, 2 profile photos, 3 album photos, 4 media photos, 10 error toast then stop
     * loading, 11 stop loading, 2017 show album, 2018 show the image whose URL is in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        UserEntity userEntity = (UserEntity) msg.obj;
                        // Info is applied, and photos requested, only while the page fragment is
                        // attached.
                        if (pageFragment.isAdded()) {
                            pageFragment.updatData(userEntity.getName(), userEntity.getPortrait(),
                                    userEntity.getBackground(), photoList, getDes(userEntity.getId(), userEntity.getAge(),
                                            userEntity.getCity(), userEntity.getWork(), userEntity.getHeight() + ""),
                                    getDes1(userEntity.getGender(), userEntity.getInsterest(),
                                            userEntity.getPhone(), userEntity.getWechat()), userEntity.getId());
                            getUserPics(2);
                        }
                    }
                    break;
                case 2:
                    if (pageFragment.isAdded()) {
                        if (msg.obj != null) {
                            // The list is kept so that code 2017 can later hand it to the album.
                            photoList = (ArrayList<String>) msg.obj;
                            pageFragment.refreshPhoto(photoList);
                        }
                        pageFragment.stopLoading();
                    }
                    break;
                case 3:
                    if (msg.obj != null) {
                        photoList = (ArrayList<String>) msg.obj;
                        albumFragment.setData(photoList, uid);
                    }
                    pageFragment.stopLoading();
                    break;
                case 4:
                    if (msg.obj != null) {
                        // The media fragment takes an array; a null obj leaves it unchanged.
                        mediaFragment.setData(((ArrayList<String>) msg.obj).toArray(new String[0]), uid);
                    }
                    break;
                case 10:
                    Toast.makeText(PageActivity.this, "获取信息异常！", Toast.LENGTH_SHORT).show();
                    // falls through to stop loading
                case 11:
                    pageFragment.stopLoading();
                    break;
                case 2017:
                    // Refreshes the album with the latest list before showing it over the page.
                    albumFragment.setData(photoList, uid);
                    albumFragment.show(getSupportFragmentManager(), R.id.ll_user_main, "20");
                    break;
                case 2018:
                    if (msg.obj != null) {
                        imageScanFragment.setImageUrl(msg.obj.toString());
                        imageScanFragment.show(getSupportFragmentManager(), R.id.ll_user_main, "21");
                    }
                    break;
            }
        }
    };

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // Replies are posted after 300 ms; a non-OK reply and a network failure both go to code
        // 10, which toasts and stops loading.
        HttpUtils.get(RequestConfig.Url_Info_G + uid, new ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult response) {
                if (mHandler != null) {
                    if (response.isRequestOk()) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1, response.getInfo()), 300);
                    } else {
                        mHandler.sendEmptyMessageDelayed(10, 300);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(10, 300);
                }
            }
        });
    }

    /**
     * msg is the handler code the photo list arrives with: 2 for the profile page, 3 for the
     * album, 4 for media.
     */
    public void getUserPics(final int msg) {
        // A non-OK reply or a failure posts code 11, which stops loading without a toast.
        HttpUtils.get(RequestConfig.Url_Photos_G + uid, new ResultCallback<PhotoResult>() {
            @Override
            public void onSuccess(PhotoResult response) {
                if (mHandler != null) {
                    if (response.isRequestOk()) {
                        mHandler.obtainMessage(msg, response.getPhotos()).sendToTarget();
                    } else {
                        mHandler.sendEmptyMessage(11);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(11);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GetLocalImage.PHOTO_CAMERA || requestCode == GetLocalImage.PHOTO_PICK
                || requestCode == GetLocalImage.PHOTO_FILE) {
            // Image results from the camera, picker or file chooser go to the album fragment.
            albumFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
