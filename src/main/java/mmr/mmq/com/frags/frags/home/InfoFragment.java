/*
 * Collects the real-name verification data (name, age and a photo) for a user and submits it. The
 * caller supplies the user and any existing verification info through setInfo and setRealInfo
 * before the view is built; initView reads both. Edits from the name dialog, the age picker and
 * the camera or gallery are written into the mInfos slots. Saving first uploads the chosen local
 * image, then hops to the main thread through mHandler to validate the slots and post them along
 * with the gender. On success it sends FragEvents.Action_Info and pops the fragment.
 */
package mmr.mmq.com.frags.frags.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.HashMap;

import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;

import making.mf.com.mmlib.R;

import mmr.mmq.com.dialog.dialog.OnPopupItemClickLis;
import mmr.mmq.com.dialog.dialog.PickDialog;
import mmr.mmq.com.dialog.dialog.PopupUtil;
import mmr.mmq.com.frags.frags.DialogFragment;

import org.json.JSONObject;

import plugin.im.entity.entity.data.FragEvents;
import plugin.im.entity.entity.data.entity.UserEntity;
import plugin.im.entity.entity.data.struct.BaseResult;
import plugin.im.entity.entity.data.struct.RealResult;

import quasator.android.acts.Acts.CheckPermissionsActivity;
import quasator.android.widget.widget.GetLocalImage;
import quasator.android.widget.widget.ISetLocalLargeImgView;
import libs.im.com.build.nwork.RequestConfig;

public class InfoFragment extends DialogFragment implements ISetLocalLargeImgView<Bitmap,String> {
    
    /**
     * Parallel arrays: the value in mInfos[i] is posted under the key mTabs[i], so 0 is the name,
     * 1 the age and 2 the photo URL. Nothing in this class writes indices 3 to 5, so those three
     * keys are posted as empty strings.
     */
    private String[] mTabs = {"real_name","age","pic","photo0","photo1","photo2"};
    private String[] mInfos = {"","","","","",""};

    private TextView tName;
    private TextView tGender;
    private TextView tAge;
    private ImageView mPhoto;

    /**
     * Age shown in tAge. Set by the picker, or taken from mRealInfo in initView when still empty.
     */
    private String mAge;

    private PickDialog mDialog;

    private UserEntity mInfo;
    private RealResult.RealInfo mRealInfo;

    private GetLocalImage localImage;

    private UpPicManager mUpManager;

    /**
     * Local path of the image picked in setLocalImgV. Saving is refused until it is set, even when
     * mInfos[2] already holds a URL from setRealInfo.
     */
    private String picCache;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_info,null);

        // Passing this as the callback makes GetLocalImage deliver the picked or captured image to
        // setLocalImgV.
        localImage = new GetLocalImage(getActivity(), this);

        mUpManager = UpPicManager.getInstance();

        initView(view,"认证信息");

        return view;
    }

    /**
     * Must be called before onCreateView, because initView reads the gender from mInfo without a
     * null check.
     */
    public void setInfo(UserEntity info){
        mInfo = info;
    }

    public void setRealInfo(RealResult.RealInfo realInfo){
        mRealInfo = realInfo;
        // Only non-empty fields overwrite a slot, so earlier values stay in place. realInfo itself
        // must be non-null and must also be set before the view is built.
        if(!TextUtils.isEmpty(realInfo.getRealName())) mInfos[0] = realInfo.getRealName();
        if(!TextUtils.isEmpty(realInfo.getPic())) mInfos[2] = realInfo.getPic();
        if(!TextUtils.isEmpty(realInfo.getAge())) mInfos[1] = realInfo.getAge();
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        saveShow();

        view.findViewById(R.id.ll_info_name).setOnClickListener(this);
        view.findViewById(R.id.ll_info_age).setOnClickListener(this);

        tName = (TextView) view.findViewById(R.id.tv_info_name);
        if(!TextUtils.isEmpty(mInfos[0])){
            tName.setText(mInfos[0]);
        }
        tGender = (TextView) view.findViewById(R.id.tv_info_gender);
        tGender.setText(mInfo.getGenderString());
        tAge = (TextView) view.findViewById(R.id.tv_info_age);
        // An age picked earlier keeps priority over the stored one.
        if(TextUtils.isEmpty(mAge)){
            mAge = mRealInfo.getAge();
        }
        tAge.setText(mAge);
        mPhoto = (ImageView) view.findViewById(R.id.iv_info_photo);
        mPhoto.setOnClickListener(this);
        if(!TextUtils.isEmpty(mInfos[2]))
            loadImage(mInfos[2],R.drawable.bg_pic_up,300,mPhoto);

        // The picker's first index is turned into a display string by mDialog.getSelect. That same
        // string becomes both the shown age and the value posted under "age".
        mDialog = new PickDialog(new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // 返回的分别是选中项索引
                tAge.setText(mDialog.getSelect(options1));
                mInfos[1] = mDialog.getSelect(options1);
                mAge = mInfos[1];
            }
        }).setCancelColor(ContextCompat.getColor(getActivity(),R.color.color_B6B6B6)));

    }

    @Override
    public void onClick(View view) {
        if(view.getId() ==  R.id.ll_info_name){
            showEdit((tName.getText().toString()),"填写姓名", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    tName.setText(getEditContent());
                    mInfos[0] = getEditContent();
                }
            });
        } else if(view.getId() ==  R.id.ll_info_age){
            // Opens the picker preselected on the current age. When mAge is null the concatenation
            // passes the text "null".
            mDialog.showPick(0,mAge+"");
        } else if(view.getId() == R.id.iv_info_photo){
            boolean canDo = true;
            // Only hosts that are a CheckPermissionsActivity can block this on camera permission.
            // Any other host goes straight to the picker.
            if(getActivity() instanceof CheckPermissionsActivity){
                canDo = ((CheckPermissionsActivity) getActivity()).getCameraPermission();
            }
            if(canDo)
                PopupUtil.showDialogDoPickPopup(getActivity(), mPhoto, new OnPopupItemClickLis() {
                    @Override
                    public void onPopupItemClick(View v, int position) {
                        // Position 1 takes a photo and position 2 picks from the gallery. Any
                        // other position does nothing.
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
        } else if(view.getId() == R.id.tv_title_save){
            if(TextUtils.isEmpty(picCache)){
                Toast.makeText(getActivity(),"请您上传照片",Toast.LENGTH_SHORT).show();
            } else {
                // The upload is asynchronous, so the loading indicator is shown right after it
                // starts. Every failure path later calls stopLoading.
                savePhoto();
                showLoading("资料上传中…");
            }
        }
    }

    private void savePhoto(){
        // The storage key is derived from the user id.
        mUpManager.uploadImage(picCache, mUpManager.getAvatarKey(mInfo.getId()), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if(info.isOK()){
                    mInfos[2] = UpPicManager.getPicUrl(key);
                    // The completion callback only records the URL here. Message 11 runs saveInfo
                    // through mHandler, which does the validation and the network post.
                    mHandler.sendEmptyMessage(11);
                } else {
                    if(getActivity()!=null) Toast.makeText(getActivity(),"提交失败，请确认网络连接或选择其他图片上传",Toast.LENGTH_SHORT).show();
                    stopLoading();
                }
            }
        });
    }

    private void saveInfo(){
        // Checked in order name, age, photo. Only the first missing one is reported, and loading
        // stops before the toast.
        if(TextUtils.isEmpty(mInfos[0])){
            stopLoading();
            Toast.makeText(getActivity(),"请您填写姓名",Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(mInfos[1])) {
            stopLoading();
            Toast.makeText(getActivity(),"请您选择年龄",Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(mInfos[2])) {
            stopLoading();
            Toast.makeText(getActivity(),"请您上传照片",Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String,String> infoData = new HashMap<>();
            for(int i=0;i<mTabs.length;i++){
                infoData.put(mTabs[i],mInfos[i]);
            }
            // Gender is not one of the editable slots, so it is always sent from mInfo.
            infoData.put("gender",mInfo.getGender()+"");
            HttpUtils.post(RequestConfig.Url_Real_B, new ResultCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult response) {
                    // The page is closed, and the toast shown, only if the user is still on it.
                    if(response.isRequestOk()){
                        if(getActivity()!=null) Toast.makeText(getActivity(),"设置成功",Toast.LENGTH_SHORT).show();
                        sendEvent(FragEvents.Action_Info);
                        if(getActivity()!=null) getFragmentManager().popBackStack();
                        stopLoading();
                    } else {
                        if(getActivity()!=null) Toast.makeText(getActivity(),"认证提交失败",Toast.LENGTH_SHORT).show();
                        stopLoading();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    if(getActivity()!=null) Toast.makeText(getActivity(),"认证提交失败",Toast.LENGTH_SHORT).show();
                    stopLoading();
                }
            },infoData);
        }
    }

    @Override
    public void error(int errStatus, String error) {

    }

    @Override
    public void setLocalImgV(Bitmap bitmap, String picPath) {
        if (!TextUtils.isEmpty(picPath)) {
            loadImage(picPath,R.drawable.bg_pic_up,300,mPhoto);
            picCache = picPath;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets GetLocalImage finish a camera or gallery request started from the popup.
        if (localImage != null) {
            localImage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeydown() {
        // Returns true only when it consumed the back press by closing an open age picker.
        boolean res = false;
        if(mDialog.isShowing()){
            mDialog.dismiss();
            res = true;
        }
        return res;
    }

    /**
     * Created when the fragment is constructed, so it runs messages on that thread's looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 10 redraws the name, photo and age from the stored state.
                case 10:
                    tName.setText(mInfos[0]);
                    if(!TextUtils.isEmpty(mInfos[2]))
                        loadImage(mInfos[2],R.drawable.bg_pic_up,300,mPhoto);
                    if(!TextUtils.isEmpty(mAge)){
                        tAge.setText(mAge);
                    }
                    break;
                case 11:
                    saveInfo();
                    break;
            }
        }
    };
}
