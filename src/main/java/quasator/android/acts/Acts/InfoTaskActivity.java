/*
 * Hosts the user-profile task screen: TaskFragment is added first, and codes 2001–2003 on mHandler
 * open the data, info and photo fragments in the same container. onCreate also fetches the "real
 * info" record. On success it posts code 0 after 300 ms, and that message passes the record to the
 * task, info and photo fragments. Code 2103 reloads the user record, which then triggers code 100
 * to refresh the task fragment, and code 2100 fetches the real info again. The back key goes first
 * to whichever data or info fragment is visible.
 */
package quasator.android.acts.Acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import java.util.List;

import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;
import mmr.mmq.com.frags.frags.home.DataFragment;
import mmr.mmq.com.frags.frags.home.InfoFragment;
import mmr.mmq.com.frags.frags.home.PhotoFragment;
import mmr.mmq.com.frags.frags.home.TaskFragment;

import plugin.im.entity.entity.data.struct.LoginResult;
import plugin.im.entity.entity.data.struct.RealResult;
import libs.im.com.build.nwork.RequestConfig;

public class InfoTaskActivity extends CheckPermissionsActivity{

    private DataFragment dataFragment;
    private InfoFragment infoFragment;
    private PhotoFragment photoFragment;
    private TaskFragment taskFragment;
    private RealResult.RealInfo mRealInfo;

    private FragmentManager mManager;

    private UserModel mModel;

    /**
     * Message codes come from the fragments given this handler and from the two network callbacks
     * below. Codes 2001, 2002 and 2003 show pages with tags "1", "2" and "3".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                    dataFragment.show(mManager,R.id.ll_user_main,"1");
                    break;
                case 2002:
                    infoFragment.show(mManager,R.id.ll_user_main,"2");
                    break;
                case 2003:
                    photoFragment.show(mManager,R.id.ll_user_main,"3");
                    break;
                case 2103:
                    getUserInfo();
                    break;
                // Posted by getUserInfo after the stored user record has been replaced. It pushes
                // the new record into the task page and redraws its button.
                case 100:
                    taskFragment.setInfo(mModel.getUserInfo());
                    taskFragment.refreshBtn();
                    break;
                // Posted 300 ms after getRealInfo stores mRealInfo, so the field is set by the
                // time this runs.
                case 0://设置详细信息
                    taskFragment.setRealInfo(mRealInfo);
                    infoFragment.setRealInfo(mRealInfo);
                    photoFragment.setRealInfo(mRealInfo);
                    break;
                case 2100://获取资料信息
                    getRealInfo();
                    break;


            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_frags);

        mModel = UserModel.getInstance();

        initFrags();

        // On a new instance the field is still null here, since initFrags does not assign it. The
        // real info is therefore requested on every creation.
        if (mRealInfo == null)
        getRealInfo();
    }

    private void initFrags() {
        mManager = getSupportFragmentManager();

        taskFragment = new TaskFragment();
        taskFragment.setListener(mHandler);
        // Task, data and info pages all start with the same stored user record. The photo page
        // receives only the later real info.
        taskFragment.setInfo(mModel.getUserInfo());

        dataFragment = new DataFragment();
        dataFragment.setListener(mHandler);
        dataFragment.setInfo(mModel.getUserInfo());

        infoFragment = new InfoFragment();
        infoFragment.setListener(mHandler);
        infoFragment.setInfo(mModel.getUserInfo());

        photoFragment = new PhotoFragment();
        photoFragment.setListener(mHandler);

        mManager.beginTransaction().add(R.id.ll_user_main,taskFragment).commit();
    }

    /**
     * Only a response with isRequestOk changes anything. Failures are left to the default
     * ResultCallback handling, and mRealInfo stays as it was.
     */
    private void getRealInfo() {
        HttpUtils.get(RequestConfig.Url_Real_B, new ResultCallback<RealResult>() {
            @Override
            public void onSuccess(RealResult response) {
                if (response.isRequestOk()) {
                    mRealInfo = response.getRealInfo();
                    // When the server returns no record, a default one is built from the stored
                    // user's age, so code 0 never hands null to the fragments.
                    if (mRealInfo == null) mRealInfo = new RealResult.RealInfo(mModel.getUserInfo().getAge());
                    if (mHandler != null) mHandler.sendEmptyMessageDelayed(0, 300);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = mManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof EventFragment) {
                fragments.get(i).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void getUserInfo() {
        // The user id is appended directly to the info URL. A successful response replaces the
        // record held in the shared UserModel and clears its ready flag before code 100 is sent.
        HttpUtils.get(RequestConfig.Url_Info_G +mModel.getUid(), new ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult response) {
                if (response.isRequestOk()) {
                    mModel.setUserInfo(InfoTaskActivity.this, response.getInfo());
                    mModel.setInfoReady(false);
                    if (mHandler != null) mHandler.sendEmptyMessage(100);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The data fragment is asked first. The info fragment is asked only if the data fragment
        // did not consume the key. Returning true stops default back handling, and otherwise the
        // key falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((dataFragment.isVisible() && dataFragment.onKeydown())
                    || (infoFragment.isVisible() && infoFragment.onKeydown()))
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also cancels a pending delayed code 0 or code 100 that would otherwise reach the
        // fragments after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

}
