/*
 * Edits the user's profile. The caller supplies the current UserEntity through setInfo and may
 * turn on the gender row with setGenderShow, both before the view is built, since initView reads
 * them. Each edit is shown on screen and recorded in mInfoData under a request field key, and
 * nothing is sent until the save button is pressed. Saving first uploads a newly picked avatar, if
 * there is one, then goes through mHandler to saveInfo, which posts the collected fields, copies
 * them back into mInfo on success and closes the page. A PickDialog serves work, salary and
 * height, and a two-level province/city picker is built from the address JSON.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AddressReadUtils;

import making.mf.com.mmlib.R;

import mmr.mmq.com.dialog.dialog.OnPopupItemClickLis;
import mmr.mmq.com.dialog.dialog.PickDialog;
import mmr.mmq.com.dialog.dialog.PopupUtil;
import mmr.mmq.com.frags.frags.DialogFragment;

import org.json.JSONObject;

import plugin.im.entity.entity.data.AddressJsonRoot;
import plugin.im.entity.entity.data.AddressJsonSub;
import plugin.im.entity.entity.data.FragEvents;
import plugin.im.entity.entity.data.entity.UserEntity;
import plugin.im.entity.entity.data.struct.BaseResult;

import quasator.android.acts.Acts.CheckPermissionsActivity;
import quasator.android.widget.widget.CircleImageView;
import quasator.android.widget.widget.GetLocalImage;
import quasator.android.widget.widget.ISetLocalLargeImgView;
import libs.im.com.build.nwork.RequestConfig;

public class DataFragment extends DialogFragment implements ISetLocalLargeImgView<Bitmap, String> {
    private CircleImageView mPhoto;
    private TextView tId, tName, tGender, tSign, tSalary, tCity, tWork, tHeight;
    /**
     * Holds the profile shown when the view is built; saveInfo updates it after a successful save.
     * The work, salary and height branches of onClick read it directly, so it must be set before
     * those rows are tapped.
     */
    private UserEntity mInfo;

    public void setInfo(UserEntity info) {
        this.mInfo = info;
    }

    public void setGenderShow(boolean genderShow) {
        this.mGenderShow = genderShow;
    }

    private boolean mGenderShow = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_data, null);

        localImage = new GetLocalImage(getActivity(), this);
        mUpManager = UpPicManager.getInstance();
        initView(view, "编辑资料");

        return view;
    }

    /**
     * Holds only the fields changed in this view, keyed by the names the save request sends. It is
     * cleared whenever the view is built, so edits from an earlier view are not resent.
     */
    private HashMap<String, String> mInfoData = new HashMap<>();

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);

        saveShow();

        mInfoData.clear();

        view.findViewById(R.id.ll_data_photo).setOnClickListener(this);
        view.findViewById(R.id.ll_data_name).setOnClickListener(this);
        view.findViewById(R.id.ll_data_sign).setOnClickListener(this);
        view.findViewById(R.id.ll_data_salary).setOnClickListener(this);
        view.findViewById(R.id.ll_data_city).setOnClickListener(this);
        view.findViewById(R.id.ll_data_work).setOnClickListener(this);
        view.findViewById(R.id.ll_data_height).setOnClickListener(this);

        tId = (TextView) view.findViewById(R.id.tv_data_id);
        tName = (TextView) view.findViewById(R.id.tv_data_name);
        tGender = (TextView) view.findViewById(R.id.tv_data_gender);
        mPhoto = (CircleImageView) view.findViewById(R.id.civ_data_photo);
        tSign = (TextView) view.findViewById(R.id.tv_data_sign);
        tSalary = (TextView) view.findViewById(R.id.tv_data_salary);
        tCity = (TextView) view.findViewById(R.id.tv_data_city);
        tWork = (TextView) view.findViewById(R.id.tv_data_work);
        tHeight = (TextView) view.findViewById(R.id.tv_data_height);

        if (mGenderShow) {
            view.findViewById(R.id.ll_data_gender).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_data_gender).setVisibility(View.VISIBLE);
        }

        // Fills the rows from mInfo before getCityView runs, because the city picker takes its
        // preselection from the city text set here.
        setInfo();


        getCityView();

        // One picker serves three fields, and its current type tells which field a chosen option
        // belongs to: 2 is work, 3 is salary and 4 is height.
        mDialog = new PickDialog(
                new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        if (mDialog.getCurrentType() == 2) {
                            mInfoData.put("work", mDialog.getSelect(options1));
                            tWork.setText(mDialog.getSelect(options1));
                        }

                        if (mDialog.getCurrentType() == 3) {

                            mInfoData.put("salary", mDialog.getSelect(options1));
                            tSalary.setText(mDialog.getSelect(options1));
                        }

                        if (mDialog.getCurrentType() == 4) {
                            mInfoData.put("height", mDialog.getSelect(options1));
                            // Height is stored without the unit so that saveInfo can parse it with
                            // Integer.valueOf; only the label carries "cm". For example, picking
                            // 170 stores "170" and shows "170cm".
                            tHeight.setText(mDialog.getSelect(options1) + "cm");
                        }
                    }
                }).setCancelColor(ContextCompat.getColor(getActivity(), R.color.color_B6B6B6))
        );

    }

    private void setInfo() {
        if (mInfo != null) {
            tId.setText(mInfo.getId());
            tGender.setText(mInfo.getGenderString());
            tName.setText(mInfo.getName());
            loadImage(mInfo.getPortrait(), R.drawable.chat_head_img_default, 200, mPhoto);
            tSign.setText(mInfo.getInsterest());
            tSalary.setText(mInfo.getSalary());
            tCity.setText(mInfo.getCity());
            tWork.setText(mInfo.getWork());
            // A height of 0 or less leaves the label as the layout has it.
            if (mInfo.getHeight() > 0)
                tHeight.setText(mInfo.getHeight() + "cm");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_data_photo) {
            boolean hasPermission = true;
            // Only a CheckPermissionsActivity host is asked for camera permission, and any other
            // host counts as allowed. When the check returns false, no picker opens.
            if (getActivity() instanceof CheckPermissionsActivity) {
                hasPermission = ((CheckPermissionsActivity) getActivity()).getCameraPermission();
            }
            if (hasPermission) {
                PopupUtil.showDialogDoPickPopup(getActivity(), mPhoto, new OnPopupItemClickLis() {
                    @Override
                    public void onPopupItemClick(View v, int position) {
                        // Position 1 starts the camera and position 2 the gallery; any other
                        // position does nothing. The chosen image comes back through
                        // onActivityResult and setLocalImgV.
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
        } else if (view.getId() == R.id.ll_data_name) {
            showEdit(tName.getText().toString(), "设置昵称", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    tName.setText(getEditContent());
                    // The signature text is saved under "interest", the key that saveInfo later
                    // writes back with setInsterest.
                    mInfoData.put("name", getEditContent());
                }
            });
        } else if (view.getId() == R.id.ll_data_sign) {
            showEdit(tSign.getText().toString(), "设置签名", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    tSign.setText(getEditContent());
                    mInfoData.put("interest", getEditContent());
                }
            });
        } else if (view.getId() == R.id.ll_data_work) {
            // The picker opens on the value edited in this view if there is one, else on the
            // stored profile value.
            if (mInfoData.containsKey("work"))
                this.mDialog.showPick(2, mInfoData.get("work"));
            else
                this.mDialog.showPick(2, mInfo.getWork());
        } else if (view.getId() == R.id.ll_data_salary) {
            if (mInfoData.containsKey("salary"))
                this.mDialog.showPick(3, mInfoData.get("salary"));
            else
                this.mDialog.showPick(3, mInfo.getSalary());
        } else if (view.getId() == R.id.ll_data_city) {
            mCitySelect.show();
        } else if (view.getId() == R.id.ll_data_height) {
            if (mInfoData.containsKey("height"))
                this.mDialog.showPick(4, mInfoData.get("height"));
            else
                this.mDialog.showPick(4, "" + mInfo.getHeight());
        } else if (view.getId() == R.id.tv_title_save) {
            showLoading("提交中…");
            // With a new avatar path, the image is uploaded first and saveInfo runs afterwards;
            // without one, the fields are posted directly. Every branch of saveInfo stops the
            // loading indicator shown here.
            if (TextUtils.isEmpty(mAvtarPath))
                saveInfo();
            else
                savePhoto();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 10 continues the save after the avatar upload; message 11 only stops the
            // loading indicator.
            switch (msg.what) {
                case 10:
                    saveInfo();
                    break;
                case 11:
                    stopLoading();
                    break;
            }
        }
    };

    /**
     * Local path of the image picked in this view; when it is non-empty, the next save uploads it
     * first.
     */
    private String mAvtarPath;

    @Override
    public void error(int i, String s) {

    }

    private PickDialog mDialog;
    private OptionsPickerView mCitySelect;

    @Override
    public void setLocalImgV(Bitmap bitmap, String path) {
        // An empty path is ignored, which keeps any image picked earlier.
        if (!TextUtils.isEmpty(path)) {
            mAvtarPath = path;
            loadImage(path, R.drawable.chat_head_img_default, 200, mPhoto);
        }
    }

    private void savePhoto() {
        // Uploads the picked file under a key built from the user's id.
        mUpManager.uploadImage(mAvtarPath, mUpManager.getAvatarKey(mInfo.getId()), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A failed upload is reported in a toast and as an analytics event. The save still
                // goes on with the other edited fields, just without "portrait".
                if (info.isOK()) {
                    mInfoData.put("portrait", UpPicManager.getPicUrl(key));
                } else {
                    if (getActivity() != null) Toast.makeText(getActivity(), "头像上传失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                    MobclickAgent.onEvent(getActivity(), "upAvatar", info.toString());
                }
                // Hands control back through mHandler, so saveInfo runs on the thread that created
                // the handler.
                mHandler.sendEmptyMessage(10);
            }
        });
    }

    private void saveInfo() {
        // With no edited fields, nothing is posted and the loading indicator simply stops. For
        // example, opening the page and pressing save at once makes no request.
        if (!mInfoData.isEmpty()) {
            HttpUtils.post(RequestConfig.Url_Info_M, new ResultCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult response) {
                    if (response.isRequestOk()) {
                        // The page is closed, and the toast shown, only if the user is still on it.
                        if (getActivity() != null) Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                        stopLoading();
                        sendEvent(FragEvents.Action_Data);
                        if (getActivity() != null) getFragmentManager().popBackStack();
                        // Edited values are copied into the profile object key by key, with height
                        // parsed back to an int; keys left unedited keep their old values.
                        if (mInfoData.containsKey("name")) mInfo.setName(mInfoData.get("name"));
                        if (mInfoData.containsKey("interest"))
                            mInfo.setInsterest(mInfoData.get("interest"));
                        if (mInfoData.containsKey("salary")) mInfo.setSalary(mInfoData.get("salary"));
                        if (mInfoData.containsKey("city")) mInfo.setCity(mInfoData.get("city"));
                        if (mInfoData.containsKey("work")) mInfo.setWork(mInfoData.get("work"));
                        if (mInfoData.containsKey("height")) mInfo.setHeight(Integer.valueOf(mInfoData.get("height")));
                        if (mInfoData.containsKey("portrait"))
                            mInfo.setPortrait(mInfoData.get("portrait"));
                    } else {
                        if (getActivity() != null) Toast.makeText(getActivity(), response.getErr(), Toast.LENGTH_SHORT).show();
                        stopLoading();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    // Base failure handling runs first, then the loading indicator started by the
                    // save click is stopped.
                    stopLoading();
                }
            }, mInfoData);
        } else {
            stopLoading();
        }
    }

    /**
     * Reads the address JSON with Gson into provinces, each with an optional city list, and builds
     * the picker's two columns from it.
     */
    private void getCityView() {
        String address = AddressReadUtils.readAddressJson(getActivity());
        Gson gson = new Gson();

        //用Gson直接转List列表
        final List<AddressJsonRoot> addressJsonRootList = gson.fromJson(address, new TypeToken<List<AddressJsonRoot>>() {
        }.getType());

        mCitySelect = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes the province and option2 its city. A province without cities
                // gives just its name, otherwise the text is "province-city", and the same text is
                // stored as the "city" field.
                List<AddressJsonSub> subs = addressJsonRootList.get(options1).getSub();
                tCity.setText(addressJsonRootList.get(options1).getName() + (subs == null ? "" : "-" + subs.get(option2).getName()));
                mInfoData.put("city", tCity.getText().toString());
            }
        }).setCancelColor(ContextCompat.getColor(getActivity(), R.color.color_B6B6B6)).build();

        List<String> proString = new ArrayList<>();
        List<List<String>> citylist = new ArrayList<>();

        for (AddressJsonRoot adjr : addressJsonRootList) {
            proString.add(adjr.getName());
            List<String> cityString = new ArrayList<>();
            if (adjr.getSub() != null) {
                for (AddressJsonSub ajs : adjr.getSub()) {
                    cityString.add(ajs.getName());
                }
            } else {
                // A province without cities still gets a one-entry list holding an empty string,
                // so citylist stays index-aligned with proString.
                cityString.add("");
            }
            citylist.add(cityString);
        }

        String oldCity = tCity.getText().toString();
        int provinceIndex = 0, cityIndex = 0;
        if (!TextUtils.isEmpty(oldCity)) {
            // Splits the current "province-city" text to find the province and city indexes to
            // preselect; a city is looked up only in a province of the list.
            String[] datas = oldCity.split("-");
            // For example, "A-B" sets provinceIndex to the position of "A" in proString and
            // cityIndex to the position of "B" in that province's list; a name that isn't found
            // gives -1 from indexOf.
            if (datas.length > 0) {
                provinceIndex = proString.indexOf(datas[0]);
            }
            if (datas.length > 1 && provinceIndex >= 0) {
                cityIndex = citylist.get(provinceIndex).indexOf(datas[1]);
            }
        }

        mCitySelect.setSelectOptions(provinceIndex, cityIndex);
        // 设置二级联动效果
        mCitySelect.setPicker(proString, citylist);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards camera and gallery results to localImage, which was created with this fragment
        // as its image callback.
        if (localImage != null) {
            localImage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeydown() {
        // A back press closes an open picker first and reports the key as handled. With no picker
        // showing, it returns false, so the key goes on to normal handling.
        if (mDialog.isShowing())
            mDialog.dismiss();
        else if (mCitySelect.isShowing())
            mCitySelect.dismiss();
        else
            return false;
        return true;
    }
}
