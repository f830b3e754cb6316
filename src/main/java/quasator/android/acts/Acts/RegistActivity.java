/*
 * Runs the sign-up screen: a header holds the avatar, nickname and gender toggle, and an
 * expandable list offers five optional profile rows whose chosen values go into mInfos. Taking or
 * picking a photo calls back into setLocalImgV, which uploads the image and stores its URL in the
 * sixth slot of mInfos. The register button posts the nickname, a random password, the gender,
 * device details and every non-empty mInfos slot. On a good reply it saves the password and the
 * user info, requests push settings, opens the main screen and closes itself.
 */
package quasator.android.acts.Acts;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;
import libs.im.com.build.utils.AddressReadUtils;

import making.mf.com.mmlib.R;

import mmr.mmq.com.dialog.dialog.OnPopupItemClickLis;
import mmr.mmq.com.dialog.dialog.PickDialog;
import mmr.mmq.com.dialog.dialog.PopupUtil;

import org.json.JSONObject;

import plugin.im.entity.entity.data.AddressJsonRoot;
import plugin.im.entity.entity.data.AddressJsonSub;
import plugin.im.entity.entity.data.struct.LoginResult;
import plugin.im.entity.entity.data.struct.PushResult;

import quasator.android.widget.widget.CircleImageView;
import quasator.android.widget.widget.GetLocalImage;
import quasator.android.widget.widget.ISetLocalLargeImgView;
import libs.im.com.build.nwork.RequestConfig;

public class RegistActivity extends NoIMCheckAct implements View.OnClickListener, ISetLocalLargeImgView<Bitmap, String>{

    private GetLocalImage localImage;
    private CircleImageView mAvatar;
    private TextView mName, mSelect0, mSelect1, mBtn, mRule;

    private ExpandableListView mList;
    private ExAdapter mAdapter;
    /**
     * Group-row caption; the gender toggle swaps it and the adapter redraws it.
     */
    private String mMoreInfo = "填写更多资料，女神主动来找";
    private PickDialog mDialog;
    private OptionsPickerView pvOptions;
    /**
     * Labels for the five child rows; index i matches mTabs[i] and mInfos[i].
     */
    private String[] mTitles = {"年龄", "城市", "职业", "收入", "身高"};
    /**
     * Form keys sent at registration; the sixth key, with no row, carries the uploaded avatar URL
     * held in mInfos[5].
     */
    private String[] mTabs = {"age", "city", "work", "salary", "height", "portrait"};
    /**
     * Values chosen so far; an empty string means the user has not set it, and registInfo leaves
     * that key out.
     */
    private String[] mInfos = {"", "", "", "", "", ""};
    private AlertDialog editDialog;
    private UpPicManager upPicManager;
    /**
     * Kept as the fallback when the package lookup below fails; it goes into the version parameter
     * and the push-config URL.
     */
    private String versionName = "1.0.0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_new);

        initView();
        localImage = new GetLocalImage(this, this);
        upPicManager = UpPicManager.getInstance();
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        getCameraPermission();
    }

    private void initView(){
        mList = (ExpandableListView) findViewById(R.id.elv_regist_new);

        //填充层次标题 个人详细信息的选择页面
        View head = LayoutInflater.from(this).inflate(R.layout.activity_regist_top, null);
        // Header and footer are added before setAdapter, which older platform versions require for
        // list headers.
        mList.addHeaderView(head);

        View footer = LayoutInflater.from(this).inflate(R.layout.activity_regist_btm, null);
        mList.addFooterView(footer);

        mAvatar = (CircleImageView) head.findViewById(R.id.iv_regist_avatar);
        mName = (TextView) head.findViewById(R.id.tv_regist_name);
        mSelect1 = (TextView) head.findViewById(R.id.tv_regist_1);
        // Gender "1" is the default: this matches the initial caption in mMoreInfo and the gender
        // that registInfo sends when mSelect0 is not selected.
        mSelect1.setSelected(true);
        mSelect0 = (TextView) head.findViewById(R.id.tv_regist_0);
        mBtn = (TextView) footer.findViewById(R.id.tv_regist_btn);
        mBtn.setOnClickListener(this);

        mRule = (TextView) footer.findViewById(R.id.tv_regist_rule);
        mRule.setOnClickListener(this);

        head.findViewById(R.id.ll_regist_name).setOnClickListener(this);
        mSelect0.setOnClickListener(this);
        mSelect1.setOnClickListener(this);

        mAvatar.setOnClickListener(this);
        head.findViewById(R.id.iv_top_back).setOnClickListener(this);

        mAdapter = new ExAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // Only one group exists, so childPosition alone picks the field, and it equals the
                // mInfos index the picker writes to; row 1 (city) uses the two-level address
                // picker, and the other rows share one single-column dialog keyed by the type
                // number.
                switch (childPosition){
                    case 1:
                        pvOptions.show();
                        break;
                    case 0:
                        mDialog.showPick(0, "");
                        break;
                    case 2:
                        mDialog.showPick(2, "");
                        break;
                    case 3:
                        mDialog.showPick(3, "");
                        break;
                    case 4:
                        mDialog.showPick(4, "");
                        break;
                }
                // Returning false leaves the list's default child-click handling in place.
                return false;
            }
        });

        // Both pickers must exist before any row can be tapped; they are built here, after the
        // adapter is set.
        getPickerView();
        makeSinglePick();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_top_back){
            finish();
        }else if (view.getId() == R.id.iv_regist_avatar){
            // The photo menu opens only when getCameraPermission returns true; menu positions
            // other than 1 and 2 do nothing.
            if (getCameraPermission()) {
                PopupUtil.showDialogDoPickPopup(this, mAvatar, new OnPopupItemClickLis() {
                    @Override
                    public void onPopupItemClick(View view, int position) {
                        switch (position) {
                            case 1: //拍照
                                localImage.doTakePhoto();
                                break;
                            case 2: //选择相册照片
                                localImage.doPickPhotoFromGallery();
                                break;
                        }
                    }
                });
            }
        }else if (view.getId() == R.id.tv_regist_1){
            // Selection state is the only record of gender: registInfo reads mSelect0.isSelected()
            // when it builds the request.
            mSelect0.setSelected(false);
            mSelect1.setSelected(true);
            mAvatar.setImageResource(R.drawable.ic_avatar_1);
            mMoreInfo = "填写更多资料，女神主动来找";
            mAdapter.notifyDataSetChanged();
        }else if (view.getId() == R.id.tv_regist_0){
            mSelect0.setSelected(true);
            mSelect1.setSelected(false);
            mAvatar.setImageResource(R.drawable.ic_avatar_0);
            mMoreInfo = "填写更多资料，男神主动来找";
            mAdapter.notifyDataSetChanged();
        }else if (view.getId() == R.id.ll_regist_name){
            alertEdit();
        }else if (view.getId() == R.id.tv_regist_btn){
            // A nickname is the only required field; everything else in mInfos may stay empty.
            if (TextUtils.isEmpty(mName.getText())){
                Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
            }else{
                registInfo();
            }
        }else if (view.getId() == R.id.tv_regist_rule){
            Intent intent = new Intent(this, SetInfoActivity.class);
            // SetInfoActivity checks this flag and then opens its message fragment in type 16
            // instead of the settings page.
            intent.putExtra("ShowRule", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onPermissionSelect(int type) {

    }

    @Override
    public void error(int status, String errortxt) {

    }

    @Override
    public void setLocalImgV(Bitmap bit, String path) {
        // An empty path is ignored, so neither the preview nor mInfos[5] changes.
        if (!TextUtils.isEmpty(path)){
            // The local file is shown at once, before the upload finishes.
            Glide.with(this).load(path).placeholder(R.drawable.chat_head_img_default).dontAnimate().into(mAvatar);
            // Six characters of a random UUID give the upload key a short unique part, for example
            // "3f2a9c".
            String tag = UUID.randomUUID().toString().substring(0, 6);
            UpCompletionHandler handler = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // The URL arrives asynchronously; if the user registers before this runs,
                    // mInfos[5] is still empty and no portrait is sent.
                    mInfos[5] = UpPicManager.getPicUrl(key);
                }
            };
            String key = upPicManager.getAvatarKey(tag);
            upPicManager.uploadImage(path, key, handler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results go to GetLocalImage, which then reports the chosen image
        // through setLocalImgV.
        if (localImage != null)
            localImage.onActivityResult(requestCode, resultCode, data);
    }

    private void makeSinglePick(){
        mDialog = new PickDialog(new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // One dialog serves rows 0, 2, 3 and 4, so the value goes into the mInfos slot
                // given by getCurrentType, and getSelect turns the picked index into its text.
                mInfos[mDialog.getCurrentType()] = mDialog.getSelect(options1);
                mAdapter.notifyDataSetChanged();
            }
        }).setCancelColor(ContextCompat.getColor(this, R.color.color_B6B6B6)));
    }

    private void getPickerView(){
        String s = AddressReadUtils.readAddressJson(this);
        Gson gson = new Gson();
        final List<AddressJsonRoot> addressJsonRootList = gson.fromJson(s, new TypeToken<List<AddressJsonRoot>>(){}.getType());
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                List<AddressJsonSub> subs = addressJsonRootList.get(options1).getSub();
                // Builds "Province-City", or only the province name when it has no sub list; for
                // example, if the first root is "A" with subs [B, C], choosing (0, 1) gives "A-C".
                mInfos[1] = addressJsonRootList.get(options1).getName() + (subs == null ? "" : "-" + subs.get(option2).getName());
                mAdapter.notifyDataSetChanged();
            }
        }).setCancelColor(ContextCompat.getColor(this, R.color.color_B6B6B6)).build();

        List<String> proString = new ArrayList<>();
        // Second-column data: one list of city names for each province, in the same order as
        // proString.
        List citylist = new ArrayList<>();
        for (AddressJsonRoot addressJsonRoot : addressJsonRootList) {
            proString.add(addressJsonRoot.getName());
            List<String> cityNames = new ArrayList<>();
            if (addressJsonRoot.getSub() != null) {
                for (AddressJsonSub addressJsonSub : addressJsonRoot.getSub()) {
                    cityNames.add(addressJsonSub.getName());
                }
            } else {
                // A province without subs still gets a single blank entry, so every province has a
                // second column and option2 stays in range.
                cityNames.add("");
            }
            citylist.add(cityNames);
        }
        pvOptions.setPicker(proString, citylist);
    }

    /** 弹出昵称输入框 输入昵称 */
    protected void alertEdit() {
        if (editDialog == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.layout_dialog_edit, null);
            final EditText etDialog = (EditText) layout.findViewById(R.id.et_dialog);
            etDialog.setHint("设置昵称");
            editDialog = new AlertDialog.Builder(this).setView(layout)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface textDialog, int whichButton) {
                            // The nickname is held only in mName; registInfo reads it from there.
                            mName.setText(etDialog.getText());
                        }
                    }).create();
        }
        editDialog.show();
    }

    /**
     * Describes one group with five fixed children; rows carry no data objects or ids, and every
     * value comes from the activity fields mMoreInfo, mTitles and mInfos.
     */
    private class ExAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int i) {
            return 5;
        }

        @Override
        public Object getGroup(int i) {
            return null;
        }

        @Override
        public Object getChild(int i, int i1) {
            return null;
        }

        @Override
        public long getGroupId(int i) {
            return 0;
        }

        @Override
        public long getChildId(int i, int i1) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            if (view == null){
                view = LayoutInflater.from(RegistActivity.this).inflate(R.layout.item_regist_more, null);
            }
            TextView info = (TextView) view.findViewById(R.id.tv_regist_more);
            info.setText(mMoreInfo);
            // The group row looks selected while it is expanded (the second argument), and
            // unselected while collapsed.
            info.setSelected(b);
            return view;
        }

        @Override
        public View getChildView(int i, int i1, boolean last, View view, ViewGroup viewGroup) {
            if (view == null){
                view = LayoutInflater.from(RegistActivity.this).inflate(R.layout.item_regist_select, null);
            }
            TextView label = (TextView) view.findViewById(R.id.tv_regist_label);
            label.setText(mTitles[i1]);
            TextView content = (TextView) view.findViewById(R.id.tv_regist_input);

            if (!TextUtils.isEmpty(mInfos[i1])){
                // Height (row 4) shows a "cm" suffix on screen only; the value sent at
                // registration has no unit.
                if (i1 == 4){
                    content.setText(mInfos[i1] + "cm");
                }else{
                    content.setText(mInfos[i1]);
                }
            }else{
                // The text is cleared so that a recycled row view shows no value left from an
                // earlier row.
                content.setText("");
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    private void registInfo(){
        showDialog("", "新用户注册中…");

        // The password is random and never shown, so it is saved locally after a successful reply.
        final String password = newPassword();
        HashMap<String, String> paramMaps = new HashMap<>();
        paramMaps.put("name", mName.getText().toString());
        paramMaps.put("password", password);
        paramMaps.put("gender", mSelect0.isSelected() ? "0" : "1");

        paramMaps.put("channel", getManChannel());
        // Joins app version, SDK level and manufacturer with colons, for example "1.0.0:28:"
        // followed by the maker name.
        paramMaps.put("version", versionName + ":" + android.os.Build.VERSION.SDK_INT + ":" + android.os.Build.MANUFACTURER);
        paramMaps.put("package", getApplicationInfo().packageName);

        paramMaps.put("province", AbSharedUtil.getString(this, "province"));
        paramMaps.put("real_city", AbSharedUtil.getString(this, "city"));

        // Sends only the slots the user filled, the portrait URL at index 5 included.
        for (int i = 0; i < mTabs.length; i++) {
            if (!TextUtils.isEmpty(mInfos[i])){
                paramMaps.put(mTabs[i], mInfos[i]);
            }
        }

        HttpUtils.post(RequestConfig.Url_Regist, new ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult response) {
                dismissDialog();
                // When the server rejects the request, the dialog closes and the user stays on
                // this screen with the form unchanged.
                if (response.isRequestOk()){
                    MobclickAgent.onEvent(RegistActivity.this, "regist", response.getUid());

                    AbSharedUtil.putString(RegistActivity.this, "InfoPwd", password);
                    AbSharedUtil.putLong(RegistActivity.this, "REGIST_TIME", System.currentTimeMillis());

                    UserModel.getInstance().setUserInfo(RegistActivity.this, response.getInfo());
                    getPushConfig();

                    Intent intent = new Intent(RegistActivity.this, MomoAct.class);
                    // FLAG_ACTIVITY_CLEAR_TOP, together with finish() below, stops Back from
                    // returning to sign-up.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    RegistActivity.this.finish();
                }
            }
            @Override
            public void onFailure(Exception e) {
                dismissDialog();
            }
        }, paramMaps);
    }

    /**
     * Makes 8 random bytes and turns them into a 16-character lowercase hex string.
     */
    private static String newPassword(){
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0..255 before formatting: byte -1
            // becomes "ff", and byte 5 becomes "05".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void getPushConfig(){
        // The request runs in the background and only stores push status when the reply is OK;
        // registInfo does not wait for it before finishing.
        String url = String.format(RequestConfig.Url_Config, getManChannel(), versionName);
        HttpUtils.get(url, new ResultCallback<PushResult>() {
            @Override
            public void onSuccess(PushResult response) {
                if (response.isRequestOk()){
                    UserModel.getInstance().setPushStatus(response);
                }
            }
        });
    }
}
