/*
 * Shows three photo slots that the user fills by camera or gallery, uploads each picked image
 * through UpPicManager, and posts the three resulting URLs with real-name details. setRealInfo is
 * meant to run before onCreateView, because initView draws whatever URLs it has stored and
 * saveInfo reads mInfo. Tapping a slot records its index in mSelectImg and opens a pick popup.
 * Results from the camera or gallery are forwarded through onActivityResult to localImage, and the
 * picked image comes back through setLocalImgV. A successful upload writes that slot's URL, and
 * the save button posts only once all three slots hold one.
 */
package mmr.mmq.com.frags.frags.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.HashMap;

import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;

import making.mf.com.mmlib.R;

import mmr.mmq.com.dialog.dialog.OnPopupItemClickLis;
import mmr.mmq.com.dialog.dialog.PopupUtil;
import mmr.mmq.com.frags.frags.EventFragment;

import org.json.JSONObject;

import plugin.im.entity.entity.data.FragEvents;
import plugin.im.entity.entity.data.struct.BaseResult;
import plugin.im.entity.entity.data.struct.RealResult;

import quasator.android.acts.Acts.CheckPermissionsActivity;
import quasator.android.widget.widget.GetLocalImage;
import quasator.android.widget.widget.ISetLocalLargeImgView;
import libs.im.com.build.nwork.RequestConfig;

/**
 * 图片上传
 */

public class PhotoFragment extends EventFragment implements ISetLocalLargeImgView<Bitmap, String> {
    /**
     * images and imageUrls are parallel by slot index 0 to 2. A null or empty URL means the slot
     * has no uploaded photo yet.
     */
    private ImageView[] images=new ImageView[3];
    private String[] imageUrls=new String[3];
    private String mUid;
    private GetLocalImage localImage;
    private UpPicManager mUpManager;
    private RealResult.RealInfo mInfo;
    /**
     * Slot the current pick targets. showDialog sets it, and both setLocalImgV and the upload
     * callback read it later, so they use whichever slot was chosen last.
     */
    private int mSelectImg=0;
    private int mUpImg=0;

    /**
     * Copies only non-empty photo URLs, so a missing photo leaves its slot null. Keeps info for
     * the name, picture and age fields that saveInfo sends.
     */
    public void setRealInfo(RealResult.RealInfo info){
        mInfo=info;
        if(!TextUtils.isEmpty(info.getPhoto0())){
            imageUrls[0]=info.getPhoto0();
        }
        if(!TextUtils.isEmpty(info.getPhoto1())){
            imageUrls[1]=info.getPhoto1();
        }
        if(!TextUtils.isEmpty(info.getPhoto2())){
            imageUrls[2]=info.getPhoto2();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_user_photo,null);
        localImage=new GetLocalImage(getActivity(),this);
        mUpManager=UpPicManager.getInstance();
        mUid=UserModel.getInstance().getUid();
        initView(view,"照片上传");
        return view;
    }

    @Override
    protected void initView(View view, String text) {
        super.initView(view, text);
        saveShow();
        images[0]=(ImageView)view.findViewById(R.id.iv_photo_0);
        images[0].setOnClickListener(this);
        images[1]=(ImageView)view.findViewById(R.id.iv_photo_1);
        images[1].setOnClickListener(this);
        images[2]=(ImageView)view.findViewById(R.id.iv_photo_2);
        images[2].setOnClickListener(this);
        // Only slots that already have a URL get an image loaded. The others keep what the layout
        // shows.
        for(int i=0;i<3;i++){
            if(!TextUtils.isEmpty(imageUrls[i])){
                loadImage(imageUrls[i],R.drawable.bg_pic_up,300,images[i]);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.iv_photo_0){
            showDialog(0);
        }else if(view.getId()==R.id.iv_photo_1){
            showDialog(1);
        }else if(view.getId()==R.id.iv_photo_2){
            showDialog(2);
        }else if(view.getId()==R.id.tv_title_save){
            // All three slots must be filled before saving. If any one is empty, a toast asks for
            // three photos and nothing is sent.
            if(TextUtils.isEmpty(imageUrls[0])||TextUtils.isEmpty(imageUrls[1])||TextUtils.isEmpty(imageUrls[2])){
                Toast.makeText(getActivity(),"请提交三张照片",Toast.LENGTH_SHORT).show();
            }else{
                saveInfo();
            }
        }
    }

    private void showDialog(int image) {
        // Defaults to true, so the camera permission is checked only when the host is a
        // CheckPermissionsActivity.
        boolean hasPermission=true;
        if(getActivity() instanceof CheckPermissionsActivity) {
            hasPermission=((CheckPermissionsActivity) getActivity()).getCameraPermission();
        }
        if (hasPermission) {
            mSelectImg=image;
            // The popup is always anchored at the first image, whichever slot was tapped. Position
            // 1 takes a photo, position 2 picks from the gallery, and any other position does
            // nothing.
            PopupUtil.showDialogDoPickPopup(getActivity(), images[0],
                    new OnPopupItemClickLis() {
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
    }


    @Override
    public void error(int code, String str) {

    }

    @Override
    public void setLocalImgV(Bitmap bitmap, String path) {
        // An empty path is ignored. With no bitmap the preview loads from the path. The preview is
        // set before the upload, so a failed upload still shows the new picture while the slot's
        // URL stays unchanged.
        if (!TextUtils.isEmpty(path)) {
            if(bitmap==null){
                loadImage(path,R.drawable.bg_pic_up,300,images[mSelectImg]);
            }else {
                images[mSelectImg].setImageBitmap(bitmap);
            }
            showLoading("图片上传中…");
            mUpManager.uploadImage(path, mUpManager.getAvatarKey(mUid),
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info,
                                             JSONObject response) {
                            // On success the slot's URL is built from the returned key. The
                            // loading indicator is stopped on both outcomes.
                            if (info.isOK()) {
                                imageUrls[mSelectImg]=UpPicManager.getPicUrl(key);
                                Toast.makeText(getActivity(),"上传成功",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getActivity(),"图片上传失败，请重试",Toast.LENGTH_SHORT).show();
                            }
                            stopLoading();
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding is needed so camera and gallery results reach localImage. localImage is null
        // until onCreateView has run.
        super.onActivityResult(requestCode, resultCode, data);
        if(localImage!=null) {
            localImage.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void saveInfo(){
        // Each photo is added only when present. Since onClick calls this only with all three set,
        // params is non-empty on that path.
        HashMap<String,String> params=new HashMap<>();
        if(!TextUtils.isEmpty(imageUrls[0])){
            params.put("photo0",imageUrls[0]);
        }
        if(!TextUtils.isEmpty(imageUrls[1])){
            params.put("photo1",imageUrls[1]);
        }
        if(!TextUtils.isEmpty(imageUrls[2])){
            params.put("photo2",imageUrls[2]);
        }
        if(!params.isEmpty()){
            // Needs mInfo from setRealInfo. Gender is turned into a string by appending an empty
            // string.
            params.put("real_name",mInfo.getRealName());
            params.put("gender",UserModel.getInstance().getGender()+"");
            params.put("pic",mInfo.getPic());
            params.put("age",mInfo.getAge());
            HttpUtils.post(RequestConfig.Url_Real_B,new ResultCallback<BaseResult>(){
                @Override
                public void onSuccess(BaseResult response) {
                    // On an OK result an Action_Info event is sent. The fragment pops itself and
                    // stops loading only while visible. A rejected request shows the server's
                    // error text instead.
                    if(response.isRequestOk()){
                        sendEvent(FragEvents.Action_Info);
                        Toast.makeText(getActivity(),"提交成功",Toast.LENGTH_SHORT).show();
                        if(isVisible()) {
                            getFragmentManager().popBackStack();
                            stopLoading();
                        }
                    }else{
                        Toast.makeText(getActivity(),response.getErr(),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                }
            },params);
        }
    }
}
