/*
 * Shows a user's profile page: avatar, header background, up to three photo thumbnails, two info
 * texts and a chat button. setInfo stores the chat id, name and avatar and marks the page as
 * loading, so onStart shows a spinner. updatData stores the full profile through setData and
 * redraws through initData. initData and refreshPhoto apply the same thumbnail rules: the first
 * photo loads plainly, the second and third are blurred unless the current user is VIP, and empty
 * later slots are cleared. Tapping the photos sends an album event; tapping chat finishes the host
 * activity when that chat is the current room, and otherwise opens ChatActivity.
 */
package mmr.mmq.com.frags.frags.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import libs.im.com.build.model.MessageModel;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.FragEvents;
import plugin.im.entity.entity.data.entity.UserEntity;

import quasator.android.acts.Acts.ChatActivity;
import quasator.android.widget.widget.CircleImageView;
import quasator.android.widget.widget.ScrollHeadView;

public class PageFragment extends EventFragment {
    private CircleImageView cAvatar;
    private ImageView mBgPage;
    private LinearLayout lPhotos;
    private TextView tNoPhoto;
    private TextView tInfo;
    private TextView tInfo1;

    private ScrollHeadView mScrollView;

    private String mChatId;
    private String mName;

    private String mAvatar;
    private String mPic;
    /**
     * Three fixed slots where "" means no photo; the writers below fill missing slots with ""
     * rather than null.
     */
    private String[] mPhotos = {"", "", ""};
    private String mInfo;
    private String mInfo1;

    /**
     * Set by setInfo, cleared by updatData and read in onStart.
     */
    private boolean needLoading = false;

    public void setInfo(String chatId, String name, String avatar) {
        this.mChatId = chatId;
        this.mName = name;
        // An empty avatar keeps whatever value was stored before.
        if (!TextUtils.isEmpty(avatar)) {
            this.mAvatar = avatar;
        }
        needLoading = true;
    }

    /**
     * initData touches the views, so this must run after the view is created.
     */
    public void updatData(String name, String avatar, String pic, List<String> photos, String info1, String info2, String id) {
        needLoading = false;
        setData(name, avatar, pic, photos, info1, info2, id);
        initData();
    }

    public void setData(String name, String avatar, String pic, List<String> photos, String info1, String info2, String id) {
        this.mName = name;
        this.mAvatar = avatar;
        this.mPic = pic;
        // Only the first three entries are kept, and a shorter list pads with "": one photo "a"
        // gives ["a", "", ""]. A null list keeps the previous slots.
        if (photos != null) {
            for (int i = 0; i < 3; i++) {
                mPhotos[i] = i < photos.size() ? photos.get(i) : "";
            }
        }
        this.mInfo = info1;
        this.mInfo1 = info2;
        this.mChatId = id;
    }

    public void refreshPhoto(List<String> photos) {
        if (photos != null) {
            for (int i = 0; i < 3; i++) {
                mPhotos[i] = i < photos.size() ? photos.get(i) : "";
            }
            // Same layout as initData but for photos only, and like it this needs the view to
            // exist.
            if (TextUtils.isEmpty(mPhotos[0]) && TextUtils.isEmpty(mPhotos[1]) && TextUtils.isEmpty(mPhotos[2])) {
                tNoPhoto.setVisibility(View.VISIBLE);
                lPhotos.setVisibility(View.GONE);
            } else {
                tNoPhoto.setVisibility(View.GONE);
                lPhotos.setVisibility(View.VISIBLE);
                lPhotos.setOnClickListener(this);

                UserEntity mUser = mUserModel.getUserInfo();
                if (!TextUtils.isEmpty(mPhotos[0])) {
                    loadImage(mPhotos[0], R.drawable.bg_default_photo, 200, (ImageView) lPhotos.getChildAt(0));
                }
                if(!TextUtils.isEmpty(mPhotos[1])) {
                    loadPhoto(mUser, mPhotos[1], (ImageView) lPhotos.getChildAt(1));
                } else {
                    // Clears any image from an earlier load so a slot that became empty does not
                    // keep showing it.
                    Glide.clear(lPhotos.getChildAt(1));
                }
                if(!TextUtils.isEmpty(mPhotos[2])) {
                    loadPhoto(mUser, mPhotos[2], (ImageView) lPhotos.getChildAt(2));
                } else {
                    Glide.clear(lPhotos.getChildAt(2));
                }
            }
        }
    }

    /**
     * For a VIP, the phrase saying a field is open to VIP users only becomes the "secret" wording
     * and the page is redrawn; for others nothing happens. mInfo1 must be non-null here.
     */
    public void refreshVip() {
        if (mUserModel.isVip()) {
            mInfo1 = mInfo1.replace("仅对VIP用户开放", "保密");
            initData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_page, null);
        // The title comes from mName at inflate time, so setInfo or setData has to run before the
        // view is created.
        initView(view, mName);

        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);

        cAvatar = (CircleImageView) view.findViewById(R.id.iv_page_avatar);
        mBgPage = (ImageView) view.findViewById(R.id.iv_page_bg);
        lPhotos = (LinearLayout) view.findViewById(R.id.ll_page_photos);
        tNoPhoto = (TextView) view.findViewById(R.id.tv_page_nophoto);
        mScrollView = (ScrollHeadView) view.findViewById(R.id.shv_page_list);
        // Registers the header background as the image the scroll view zooms.
        mScrollView.setZoomImageView(mBgPage);
        tInfo = (TextView) view.findViewById(R.id.tv_page_info);
        tInfo1 = (TextView) view.findViewById(R.id.tv_page_info_1);

        view.findViewById(R.id.iv_page_chat).setOnClickListener(this);

        initData();
    }

    private void initData() {
        // The avatar is requested at 300 and the header at 600, each with its own default
        // drawable.
        loadImage(mAvatar, R.drawable.chat_head_img_default, 300, cAvatar);
        loadImage(mPic, R.drawable.ic_page_default_0, 600, mBgPage);

        if(TextUtils.isEmpty(mPhotos[0]) && TextUtils.isEmpty(mPhotos[1]) && TextUtils.isEmpty(mPhotos[2])) {
            tNoPhoto.setVisibility(View.VISIBLE);
            lPhotos.setVisibility(View.GONE);
        } else {
            tNoPhoto.setVisibility(View.GONE);
            lPhotos.setVisibility(View.VISIBLE);
            lPhotos.setOnClickListener(this);

            UserEntity mUser = mUserModel.getUserInfo();
            if (!TextUtils.isEmpty(mPhotos[0])) {
                loadImage(mPhotos[0], R.drawable.bg_default_photo, 200, (ImageView) lPhotos.getChildAt(0));
            }
            if(!TextUtils.isEmpty(mPhotos[1])) {
                loadPhoto(mUser, mPhotos[1], (ImageView) lPhotos.getChildAt(1));
            } else {
                Glide.clear(lPhotos.getChildAt(1));
            }
            if(!TextUtils.isEmpty(mPhotos[2])) {
                loadPhoto(mUser, mPhotos[2], (ImageView) lPhotos.getChildAt(2));
            } else {
                Glide.clear(lPhotos.getChildAt(2));
            }
        }

        tInfo.setText(mInfo);

        tInfo1.setText(mInfo1);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The spinner is shown on every start while needLoading is still set.
        if(needLoading) showLoading("用户数据加载中…");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_page_photos) {
            sendEvent(FragEvents.Flag_Album);
        } else if(view.getId() == R.id.iv_page_chat) {
            // If this chat is already the open room, the host activity is finished instead of
            // opening a second chat screen.
            if(TextUtils.equals(MessageModel.getInstance().getCurrentRoom(), mChatId)) {
                getActivity().finish();
            } else {
                ChatActivity.open(getActivity(), mChatId, mName, mAvatar, true);
            }
        }
    }

    /**
     * The blur follows the model's VIP status at call time; both paths load at size 200 with the
     * same placeholder.
     */
    private void loadPhoto (UserEntity mUser, String url, ImageView imgV) {
        if (mUserModel.isVip()) {
            loadImage(url, R.drawable.bg_default_photo, 200, imgV);
        } else {
            loadBlurImage(url, R.drawable.bg_default_photo, 200, imgV);
        }
    }
}
