package com.velrorix.ui.dialogs;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ShareUtil;

import org.json.JSONObject;

import mmr.mmq.com.dialog.dialog.SimpleDialog;

public class RecommendDialog extends SimpleDialog implements View.OnClickListener{

    private String sTitle;
    private String sContent;
    private String sImgUrl;
    private String sUrl;
    private String sGroupid;
    private String sStoryid;

    private String shareSina = "#群宣# 欢迎加入《%s》剧组，剧情简介：%s。点击查看详情：这里是链接";

    private ShareUtil helper;

    public RecommendDialog(Activity act) {
        super(act, R.layout.layout_story_recommend);
        helper = new ShareUtil(act);
        setDialogData(SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.DATA_SHARE));

        mDialog.findViewById(R.id.tv_recommend_friend).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_recommend_qq).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_recommend_zone).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_recommend_wb).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_recommend_wx).setOnClickListener(this);
        mDialog.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recommend_friend:// 朋友
                IMUIHelper.openInvitedGroupMembersActivity(mDialog.getContext(), sGroupid, sStoryid, "");
                break;

            case R.id.tv_recommend_qq:    // qq
                helper.shareQQorZone(true, "邀请你参加" +sTitle + "剧组", sContent, sImgUrl, sUrl);
                break;

            case R.id.tv_recommend_zone:    // qzone
                helper.shareQQorZone(false, "邀请你参加" +sTitle + "剧组", sContent, sImgUrl, sUrl);
                break;

            case R.id.tv_recommend_wb:
                helper.shareWeixin(true, "邀请你参加" +sTitle + "剧组", sContent, sImgUrl, sUrl);
                break;

            case R.id.tv_recommend_wx:    // 好友
                helper.shareWeixin(false, "邀请你参加" +sTitle + "剧组", sContent, sImgUrl, sUrl);
                break;

            case R.id.iv_close:

                break;
        }
        mDialog.dismiss();
    }

    public void setShareData(String ShareTitleStr, String ShareContentStr, String ShareImgUrl,
                             String ShareUrlStr, String GroupId, String storyid) {
        sTitle = "《" + ShareTitleStr + "》";
        sContent = ShareContentStr;
        sImgUrl = ShareImgUrl;
        sUrl = ShareUrlStr;
        sGroupid = GroupId;
        sStoryid = storyid;
        helper.mCurentStoryId = storyid;
    }

    public void setDialogData (String data) {

        String inviteTitle = "";
        String inviteIntro = "";
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jo = (JSONObject) new JSONObject(data).get("result");
                shareSina = jo.optString("invite_share", shareSina);
                inviteTitle = jo.optString("invite_title");
                inviteIntro = jo.optString("invite_intro");
            } catch (Exception e) {
            }

            TextView title = (TextView) mDialog.findViewById(R.id.tv_share_title);
            title.setText(inviteTitle);

            if (!TextUtils.isEmpty(inviteIntro)) {
                TextView word0 = (TextView) mDialog.findViewById(R.id.tv_share_word0);
                TextView word1 = (TextView) mDialog.findViewById(R.id.tv_share_word1);
                TextView word2 = (TextView) mDialog.findViewById(R.id.tv_share_word2);
                String[] l = inviteIntro.split("\n");
                if (l.length > 2) {
                    word0.setText(l[0]);
                    word1.setText(l[1]);
                    word2.setText(l[2]);
                } else if (l.length == 2) {
                    word0.setText(l[0]);
                    word1.setText(l[1]);
                    word2.setVisibility(View.GONE);
                } else if (l.length == 1) {
                    word0.setText(l[0]);
                    word1.setVisibility(View.GONE);
                    word2.setVisibility(View.GONE);
                } else {
                    word0.setVisibility(View.GONE);
                    word1.setVisibility(View.GONE);
                    word2.setVisibility(View.GONE);
                }
            }
        }
    }

    public static void getShareData () {

        String url = "http://star.app.example/api/v2/share/text";
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {}

            @Override
            public void onResponse(String response) {
                SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.DATA_SHARE, response);
            }
        });

    }
}
