/*
 * Shows a user's photo album as a three-column grid and lets the owner add pictures by camera or
 * gallery and publish them. setData fills albumData, the list the adapter reads directly. A
 * picture returned through GetLocalImage arrives in setLocalImgV, goes to the head of the grid and
 * is previewed in a confirm dialog. Confirming uploads it through UpPicManager, whose completion
 * handler posts the resulting URL to the topic endpoint, and cancelling takes the entry out again.
 * On another user's album, cells after the first are plain or blurred by beVipStatus, and tapping
 * a locked cell offers membership or verification depending on gender.
 */
package mmr.mmq.com.frags.frags.info;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;

import making.mf.com.mmlib.R;

import mmr.mmq.com.dialog.dialog.AuthGuideDialog;
import mmr.mmq.com.dialog.dialog.OnPopupItemClickLis;
import mmr.mmq.com.dialog.dialog.PopupUtil;
import mmr.mmq.com.frags.frags.EventFragment;

import org.json.JSONObject;

import plugin.im.entity.entity.data.entity.UserEntity;
import plugin.im.entity.entity.data.struct.BaseResult;

import quasator.android.acts.Acts.CheckPermissionsActivity;
import quasator.android.acts.Acts.PayActivity;
import quasator.android.acts.Acts.PhotoActivity;
import quasator.android.widget.widget.GetLocalImage;
import quasator.android.widget.widget.ISetLocalLargeImgView;
import quasator.android.widget.widget.RoundImageView;
import libs.im.com.build.nwork.RequestConfig;

public class AlbumFragment extends EventFragment implements ISetLocalLargeImgView<Bitmap, String> {
    /**
     * Built once on first use in showUpDiaolg and reused for every later picture, with mUpPic as
     * its content view.
     */
    private AlertDialog mUpdialog;
    private ImageView mUpPic;
    private RecyclerView rAlbumList;

    /**
     * The same list instance is kept for the fragment's life because the adapter indexes it
     * directly, and a newly picked picture sits at index 0.
     */
    private List<String> albumData = new ArrayList<>();
    /**
     * Owner of the album, compared with the current user's id to tell the own album from someone
     * else's, and used to build the upload key.
     */
    private String uid;
    private UserEntity mInfo;
    /**
     * Placeholder for an empty album; the code here only ever hides it.
     */
    private View tEmpty;

    private AlbumAdapter mAdapter;
    /**
     * Created on the first locked tap and reused after that.
     */
    private AuthGuideDialog authDialog;

    // picture currently shown in the upload dialog
    private String pendingUrl;

    /**
     * Replaces the contents in place rather than the list itself, so the adapter keeps reading the
     * right object. A null list leaves the pictures unchanged but still updates uid. When called
     * before the view exists, mAdapter is null, so only the data is stored and initView applies
     * the visibility later.
     */
    public void setData(List<String> datas, String uid) {
        this.uid = uid;
        if (datas != null) {
            albumData.clear();
            albumData.addAll(datas);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();

                // This branch only switches from the empty state to the filled one; an empty list
                // leaves the current visibility as it is.
                if (albumData != null && albumData.size() > 0) {
                    rAlbumList.setVisibility(View.VISIBLE);
                    tEmpty.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created before the view so that camera and gallery results, forwarded in
        // onActivityResult, have a receiver.
        localImage = new GetLocalImage(getActivity(), this);
        mUpManager = UpPicManager.getInstance();

        View view = inflater.inflate(R.layout.activity_user_album, null);
        // initView compares uid with the current user, so setData must run before the view is
        // created for the own-album title and the owner behaviour to apply.
        initView(view, "照片");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluates only when the stored flag differs from the model's VIP status. The flag
        // then becomes true for a VIP or for a uid starting with the given prefix, so uid must
        // already be set. For example, a user who just became VIP goes from false to true, and the
        // rebind lets every holder see picVip differ and reload unblurred.
        if (beVipStatus != mUserModel.isVip()) {
            beVipStatus = mUserModel.isVip() || this.uid.startsWith("2022");
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView(View view, String title) {
        // mInfo is taken once here and later read for the owner check, the auth status and the
        // topic count.
        mUserModel = UserModel.getInstance();
        mInfo = mUserModel.getUserInfo();
        if (TextUtils.equals(uid, mInfo.getId())) {
            super.initView(view, "我的" + title);
            addShow();
        } else {
            super.initView(view, title);
        }

        rAlbumList = (RecyclerView) view.findViewById(R.id.rv_album_list);

        rAlbumList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rAlbumList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Positions 0 to 2 form the first row, so only later rows get a 6dp top gap;
                // position 3, for example, starts row two and gets it.
                if (parent.getChildAdapterPosition(view) > 2) {
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                }
                // Cells in the first column (0, 3, 6 …) also get a left gap, and every cell gets a
                // right gap, giving four 6dp gutters across each row.
                if (parent.getChildAdapterPosition(view) % 3 == 0) {
                    outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                }
                outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            }
        });

        // The adapter survives view recreation and is reattached to the new RecyclerView.
        if(mAdapter == null) {
            mAdapter = new AlbumAdapter();
        }
        rAlbumList.setAdapter(mAdapter);

        tEmpty = view.findViewById(R.id.tv_media_empty);
        if (albumData != null && albumData.size() > 0) {
            tEmpty.setVisibility(View.INVISIBLE);
            rAlbumList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_title_save) {
            // Only an auth status of exactly 1 may upload; any other value shows a notice with its
            // title at 90% text size.
            if (mInfo.getAuth_status() != 1) {
                String text = "完成认证的用户才能上传照片，请先认证";
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.setSpan(new RelativeSizeSpan(0.9f), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                new AlertDialog.Builder(getActivity())
                        .setTitle(style)
                        .setPositiveButton("知道了", null)
                        .show();
            } else {
                // Hosts that are not a CheckPermissionsActivity skip the check. Otherwise the
                // popup opens only when getCameraPermission returns true.
                boolean perOk = true;
                if(getActivity() instanceof CheckPermissionsActivity) {
                    perOk = ((CheckPermissionsActivity) getActivity()).getCameraPermission();
                }
                if (perOk) {
                    PopupUtil.showDialogDoPickPopup(getActivity(), tEmpty, new OnPopupItemClickLis() {
                        @Override
                        public void onPopupItemClick(View view, int position) {
                            // Popup position 1 takes a photo and position 2 picks from the
                            // gallery; any other position does nothing.
                            switch (position) {
                                case 1:// 照相
                                    localImage.doTakePhoto();
                                    break;
                                case 2:// 从相册选取
                                    localImage.doPickPhotoFromGallery();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void error(int i, String s) {

    }

    //从图库选择后回调
    @Override
    public void setLocalImgV(Bitmap obj, String url) {
        // The picture is inserted at index 0 before any upload so it shows at once; the dialog
        // that follows either publishes it or removes it.
        if (!TextUtils.isEmpty(url) && albumData != null) {
            albumData.add(0, url);
            mAdapter.notifyDataSetChanged();

            showUpDiaolg(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (localImage != null) {
            localImage.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showUpDiaolg(String url) {
        // The dialog's buttons are built only once, so they read pendingUrl, which is refreshed on
        // every call, rather than the url of the first call.
        pendingUrl = url;
        if (mUpdialog == null) {
            mUpPic = new ImageView(getActivity());

            mUpdialog = new AlertDialog.Builder(getActivity())
                    .setView(mUpPic)
                    .setTitle("发布照片")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            showLoading("发布中…");

                            // The loading indicator stays up until upCompletionHandler or upPhoto
                            // stops it.
                            mUpManager.uploadImage(pendingUrl, mUpManager.getPhotoKey(uid), upCompletionHandler);//完成回调
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // remove(Object) drops the first equal entry, which is the one
                            // setLocalImgV put at index 0 for this picture.
                            albumData.remove(pendingUrl);
                            mAdapter.notifyDataSetChanged();
                        }
                    }).create();
        }
        // The preview is reloaded into the shared ImageView each time, capped at 400×400.
        Glide.with(getActivity()).load(url).override(400, 400).into(mUpPic);
        mUpdialog.show();
    }

    private UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            // A successful upload turns the returned key into a public URL and posts it. On
            // failure the loading ends, and the toast appears only while the fragment is still
            // attached.
            if (info.isOK()) {
                upPhoto(mUpManager.getPicUrl(key));
            } else {
                stopLoading();
                if (getActivity() != null) Toast.makeText(getActivity(), "图片上传失败，请确认网络已连接", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void upPhoto(String url) {
        final HashMap<String, String> params = new HashMap<>();

        // The post carries the picture URL and a type of "1".
        params.put("url", url);
        params.put("type", 1 + "");

        HttpUtils.post(RequestConfig.Url_Topic_New, new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                if (response.isRequestOk()) {
                    if (getActivity() != null) Toast.makeText(getActivity(), "照片发布成功", Toast.LENGTH_SHORT).show();
                    // The local topic count goes up only when the server reports success.
                    mInfo.setTopic_num(mInfo.getTopic_num() + 1);
                    stopLoading();
                } else {
                    if (getActivity() != null) Toast.makeText(getActivity(), response.getErr(), Toast.LENGTH_SHORT).show();
                    stopLoading();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Runs the callback's default failure handling first, then ends the loading
                // indicator.
                super.onFailure(e);
                stopLoading();
            }
        }, params);
    }

    /**
     * Holds no data of its own; it reads albumData at each call, so every change to that list
     * needs a notify.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {

        @Override
        public int getItemCount() {
            return (albumData != null) ? albumData.size(): 0;
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            holder.setUrl(albumData.get(position), position);
        }

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored and each holder creates its own RoundImageView.
            return new AlbumHolder();
        }

        class AlbumHolder extends RecyclerView.ViewHolder {
            private String picUrl;
            private boolean picVip; // beVipStatus when the picture was loaded

            public AlbumHolder() {
                // Each cell fills its grid column's width and takes its height from the album grid
                // dimension.
                super(new RoundImageView(getActivity()));
                ((ImageView) itemView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.height_album_grid)));
            }

            public void setUrl(String url, final int position) {
                // Skips the reload when both the URL and the VIP flag match the last bind, so
                // scrolling a cell back in does not refetch; a VIP change alone forces a reload.
                if (!TextUtils.equals(url, picUrl) || picVip != beVipStatus) {
                    this.picUrl = url;
                    this.picVip = beVipStatus;
                    // The first cell and every cell of the own album load plainly, while later
                    // cells of another user's album go through loadPhoto.
                    if (position > 0 && !TextUtils.equals(uid, mInfo.getId())) {
                        loadPhoto(url, (ImageView) itemView);
                    } else {
                        loadImage(url, R.drawable.bg_default_photo, 300, (ImageView) itemView);
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // beVipStatus is read at tap time, so a status change opens locked
                            // cells even before they are rebound.
                            if (beVipStatus || position == 0) {
                                PhotoActivity.open(getActivity(), picUrl);
                            } else {
                                // Gender 1 is offered membership, and any other value gets the
                                // verification guide.
                                if (UserModel.getInstance().getGender() == 1) {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("开通会员查看所有照片")
                                            .setPositiveButton("去开通", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    PayActivity.open(getActivity(), 1, 0, "albumact");
                                                }
                                            })
                                            .setNegativeButton("舍不得", null)
                                            .show();
                                } else {
                                    if (authDialog == null) {
                                        authDialog = new AuthGuideDialog(getActivity());
                                    }
                                    authDialog.showMsg("完成认证任务无限制浏览用户动态！");
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Same placeholder and 300 size either way; only the blur depends on beVipStatus.
     */
    private void loadPhoto (String url, ImageView imgV) {
        if (beVipStatus) {
            loadImage(url, R.drawable.bg_default_photo, 300, imgV);
        } else {
            loadBlurImage(url, R.drawable.bg_default_photo, 300, imgV);
        }
    }
}
